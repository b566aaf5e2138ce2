/*
 * Shows a shop's comments in a pull-to-refresh list with a header, loading pages over HTTP with
 * Volley. setShop_id must be called before the view is created, because onCreateView fires the
 * first request with whatever shop_id holds at that moment. Each response is parsed into
 * WaiMaiCommentsEntity items. The first page replaces listDatas and installs a new adapter, while
 * later pages are appended and the adapter is notified. Pull-down and a "say" broadcast both reset
 * to page 1 and reload; pull-up fetches the next page. page and isFirst are shared state, and each
 * fully parsed response advances them.
 */
package com.galteria.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.FragmentCommentAdapter;
import com.galteria.entity.WaiMaiCommentsEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 */

public class FragmentComment extends Fragment {
    /**
     * Scratch list for one appended page. It is recreated on each non-first response and then
     * copied into listDatas.
     */
    private List<WaiMaiCommentsEntity> listData;
    private TextView tv_good_score;
    private MyBroadCastReceiver myBroadCastReceiver;
    /**
     * Next page number to request. It starts at 1 and rises by one only after a response is fully
     * parsed.
     */
    private int page = 1;
    /**
     * True when the next response should replace the list and set a new adapter, false when it
     * should append.
     */
    private boolean isFirst = true;
    private PullToRefreshListView ppl_listview;
    private FragmentCommentAdapter listAdapter;
    /**
     * Backing list handed to the adapter, so it is the one the list view shows.
     */
    private List<WaiMaiCommentsEntity> listDatas;
    private TextView tv_count;
    private View view;
    private RequestQueue queue;
    private Dialog dialog;
    private View view_header;
    private RatingBar rb_tast_widao;
    private RatingBar rb_service_taidu;
    private String shop_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comment, null);
        view_header = inflater.inflate(R.layout.fragment_comment_header, null);
        myBroadCastReceiver = new MyBroadCastReceiver();
        // Paired with unregisterReceiver in onDestroyView. Removing either one leaves the receiver
        // registered or makes unregister throw.
        getActivity().registerReceiver(myBroadCastReceiver, new IntentFilter("say"));
        initView();
        initHeadView();
        // The header is added before any adapter exists. On older Android versions ListView
        // requires addHeaderView to come before setAdapter.
        ppl_listview.getRefreshableView().addHeaderView(view_header);
        // Sets page 1 and isFirst, so the first response installs the adapter.
        resetPage();
        getDatas();
        return view;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    private void initView() {
        // The loading dialog is shown at the start of each request and dismissed on both the
        // success and error paths.
        dialog = Loading.getLoding(getActivity());
        queue = Volley.newRequestQueue(getActivity());
        ppl_listview = ((PullToRefreshListView) view.findViewById(R.id.ppl_listview));
        tv_count = ((TextView) view.findViewById(R.id.tv_count));
        listDatas = new ArrayList<>();
        ppl_listview.setPullRefreshEnabled(true);
        ppl_listview.setPullLoadEnabled(true);
        ppl_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetPage();
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once a load has succeeded isFirst is false, so this appends the next page. If
                // none has succeeded yet, it reloads page 1 as a replacement.
                getDatas();
            }
        });
    }

    private void initHeadView() {
        tv_good_score = ((TextView) view_header.findViewById(R.id.tv_good_score));
        rb_tast_widao = ((RatingBar) view_header.findViewById(R.id.rb_tast_widao));
        rb_service_taidu = ((RatingBar) view_header.findViewById(R.id.rb_service_taidu));

    }

    private void getDatas() {
        dialog.show();
        Log.e("shopid", "shopid  " + shop_id);
        // shop_id goes directly after the WAIMAI_COMMENT base, then &pagecu= and the page number;
        // for page 2 the URL ends in &pagecu=2. A null shop_id is sent as the text null.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.WAIMAI_COMMENT + shop_id + "&pagecu=" + page, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("shopid", "shopid  " + s);
                try {
                    // A body without a "list" array throws here and jumps to the finally block, so
                    // page and isFirst stay as they were.
                    JSONArray arraylist = new JSONObject(s).getJSONArray("list");
                    if (!isFirst) {
                        listData = new ArrayList<>();
                        if (listData != null) {
                            listData.clear();
                        }
                    } else {
                        // For the first page, clears the shown list in place so the adapter
                        // created below wraps this same object.
                        listDatas.clear();
                    }
                    for (int i = 0; i < arraylist.length(); i++) {
                        JSONObject objectSon = arraylist.getJSONObject(i);
                        WaiMaiCommentsEntity entity = new WaiMaiCommentsEntity();
                        // A missing key in any item throws and ends parsing of the whole page,
                        // leaving page and isFirst unchanged.
                        entity.setShop_id(objectSon.getString("shop_id"));
                        entity.setContents(objectSon.getString("contents"));
                        entity.setFace(objectSon.getString("face"));
                        entity.setNickname(objectSon.getString("nickname"));
                        entity.setOrder_id(objectSon.getString("order_id"));
                        entity.setReply(objectSon.getString("reply"));
                        entity.setScore(objectSon.getString("score"));
                        entity.setShow_date(objectSon.getString("show_date"));
                        List<String> strings = new ArrayList<>();
                        // A missing or malformed pic array leaves the entity with an empty or
                        // partial image list instead of dropping the comment.
                        try {
                            JSONArray jsonArray = objectSon.getJSONArray("pic");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                strings.add(jsonArray.get(j).toString());
                            }
                        } catch (Exception e) {
                        }
                        entity.setPic(strings);
                        if (isFirst) {
                            listDatas.add(entity);
                        } else {
                            listData.add(entity);
                        }
                    }
                    if (isFirst) {
                        listAdapter = new FragmentCommentAdapter(listDatas, getActivity());
                        ppl_listview.getRefreshableView().setAdapter(listAdapter);
                    } else {
                        // Appends the page to the list the adapter already holds. For example,
                        // after pages 1 and 2 of ten items each, listDatas holds twenty.
                        listDatas.addAll(listData);
                        listAdapter.notifyDataSetChanged();
                    }
                    isFirst = false;
                    // Advanced only after a full parse, so a page that failed is requested again
                    // on the next pull-up.
                    page++;
                } catch (Exception Ex) {
                } finally {
                    // Runs after both success and parse failure, so the pull indicators and the
                    // dialog close after any response.
                    overLoade();
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                overLoade();
                dialog.dismiss();
                // The fragment may already be detached when the error arrives. getResources would
                // then throw, so the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.wait_moment), Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.add(stringRequest);
    }

    private void resetPage() {
        isFirst = true;
        page = 1;
    }

    private void overLoade() {
        // Ends both pull states, because the caller does not record which direction started the
        // load.
        ppl_listview.onPullUpRefreshComplete();
        ppl_listview.onPullDownRefreshComplete();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(myBroadCastReceiver);
        super.onDestroyView();
    }

    /**
     * Reloads from page 1 whenever an Intent with action "say" arrives while the view is
     * registered.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("say")) {
                resetPage();
                getDatas();
            }
        }
    }

}
