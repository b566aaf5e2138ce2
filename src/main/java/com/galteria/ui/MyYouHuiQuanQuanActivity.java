/*
 * Shows the user's discount coupons in a pull-to-refresh list, filtered by a status value chosen
 * in a two-button radio group. onCreate injects the views, then initView creates the Volley queue,
 * the loading dialog and the refresh listeners before loadContent requests page p from the
 * Constant.MY_YOUHUIQUAN URL. Each successful response either builds a new adapter, when isFirst
 * is set, or appends to the existing list, and then advances p. Switching the radio button or
 * pulling down calls resetPage first, so the next response replaces the list.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.YouHuiQuanAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.YouHuiQuanEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MyYouHuiQuanQuanActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.rb_had_use)
    private RadioButton rb_had_use;
    @ViewInject(R.id.rb_has_use)
    private RadioButton rb_has_use;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.rb_guwu_orders)
    private RadioGroup rb_guwu_orders;
    @ViewInject(R.id.rl_listview)
    private PullToRefreshListView rl_listview;
    private RequestQueue queue;
    private Dialog dialog;
    private String uid;
    /**
     * Page sent in the request. It is incremented only after a status 200 response.
     */
    private Integer p = 1;
    private List<YouHuiQuanEntity> listData;
    private YouHuiQuanAdapter adapter;
    /**
     * Status filter sent as the status parameter. It starts at "1", matching the rb_has_use branch
     * of onCheckedChanged, and becomes "2" for rb_had_use.
     */
    private String already = "1";
    private boolean isFirst = true;
    private int code_id;
    /**
     * Passed to the adapter. A message only records its what value in code_id; no request is sent
     * from here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int statud = msg.arg1;
            code_id = msg.what;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tuan_gou_quan2);
        ViewUtils.inject(this);
        initView();
        initListener();
        loadContent();
    }

    private void loadContent() {
        dialog.show();
        // The uid, the already filter and p are read when the URL is built, so later changes to
        // them do not affect a request already queued.
        StringRequest stringRequest = new StringRequest(Method.GET, Constant.MY_YOUHUIQUAN + "&uid=" + getUid() + "&status=" + already + "&p=" + p, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("quan", s);
                Log.e("quan", Constant.MY_YOUHUIQUAN + "&uid=227status=" + already + "&p=" + p);
                JSONObject object = null;
                JSONArray array = null;
                try {
                    object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        // Example: with already "1" and p = 1, a non-empty res array becomes the
                        // new adapter's data and p becomes 2. An empty array hides the list,
                        // advances p and leaves isFirst true, so the next page is also treated as
                        // a first page.
                        array = object.getJSONArray("res");

                        if (isFirst) {
                            if (array.length() == 0) {
                                rl_listview.setVisibility(View.GONE);
                            } else {
                                rl_listview.setVisibility(View.VISIBLE);
                                listData = JSON.parseArray(array.toString(),
                                        YouHuiQuanEntity.class);
                                adapter = new YouHuiQuanAdapter(listData, MyYouHuiQuanQuanActivity.this, handler);
                                rl_listview.getRefreshableView().setAdapter(adapter);
                                isFirst = false;
                            }

                        } else {
                            List<YouHuiQuanEntity> listDatas = JSON.parseArray(array.toString(),
                                    YouHuiQuanEntity.class);
                            listData.addAll(listDatas);
                            adapter.notifyDataSetChanged();
                        }
                        Log.e("p", String.valueOf(p) + "");
                        p++;

                    } else {
                        // A non-200 status logs the server message but shows the generic
                        // wait_moment string to the user.
                        Log.e("quan", object.getString("msg"));
                        show(getResources().getString(R.string.wait_moment));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    loadOver();
                    dialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                // On a network error p and isFirst are unchanged, so a retry asks for the same
                // page.
                show(getResources().getString(R.string.wait_moment));
            }
        });
        queue.add(stringRequest);

        // Called straight after queuing as well as in the callback, so the pull indicators close
        // before the response arrives.
        loadOver();
    }

    @Override
    public void initView() {
        ib_shouye.setVisibility(View.INVISIBLE);
        queue = Volley.newRequestQueue(this);
        dialog = Loading.getLoding(this);
        listData = new ArrayList<>();
        tv_name_share.setText("我的优惠券");
        rl_listview.setPullLoadEnabled(true);
        rl_listview.setPullRefreshEnabled(true);
        rl_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page one. Pull-up requests the current p, which is the
                // page after the last one loaded.
                resetPage();
                loadContent();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadContent();
            }
        });
    }

    /**
     * Leaves listData and the adapter in place until the next successful non-empty response
     * replaces them.
     */
    private void resetPage() {
        isFirst = true;
        p = 1;
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        rb_guwu_orders.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
        }
    }

    private void loadOver() {
        rl_listview.onPullUpRefreshComplete();
        rl_listview.onPullDownRefreshComplete();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_has_use:
                rb_has_use.setTextColor(Color.WHITE);
                rb_had_use.setTextColor(Color.BLACK);
                already = "1";
                resetPage();
                loadContent();
                break;
            case R.id.rb_had_use:
                rb_has_use.setTextColor(Color.BLACK);
                rb_had_use.setTextColor(Color.WHITE);
                already = "2";
                resetPage();

                loadContent();
                break;
        }
    }
}
