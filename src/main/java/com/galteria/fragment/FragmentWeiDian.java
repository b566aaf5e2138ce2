/*
 * Shows one shop as two lists, categories on one side and goods on the other, fetched with Volley
 * GET requests, and keeps a cart counter in step with the server. onCreateView builds the views,
 * takes the shop id from SharedPreferenceUtils, and registers a receiver for "weidian" broadcasts,
 * each of which reloads the data. Clicking a category stores its cate_id and fetches again;
 * clicking a good opens its details. The goods adapter receives the handler, and each message's
 * what value is sent as an add-to-cart request. The cart buttons open the cart only for a
 * logged-in user whose counter is not "0".
 */
package com.galteria.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.ShangJiaWeiDianAdapter;
import com.galteria.adapter.ShangJiaWeiDianChilderAdapter;
import com.galteria.entity.WeiDianChildEntity;
import com.galteria.entity.WeiDianEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.GouWuCheActivity;
import com.galteria.ui.ShoppingDetails;
import com.galteria.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWeiDian extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private String id = "";
    private TextView tv_buy_count;
    private TextView tv_buy;
    private ListView lv_liebiao;
    private List<WeiDianEntity> listDatas;
    private ListView lv_content;
    private List<WeiDianChildEntity> list;
    private Dialog dialog;
    private RequestQueue queue;
    private ShangJiaWeiDianAdapter adapter;
    private ShangJiaWeiDianChilderAdapter childerAdapter;
    /**
     * Receives messages on the main thread. It copies msg.what into goods_id before calling
     * addGouwuche, because that method reads the field when it builds the URL. getData passes this
     * handler to every goods adapter it creates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            goods_id = msg.what;
            addGouwuche();
        }
    };
    /**
     * Holds the id of the last good sent for adding to the cart. It is boxed and concatenated
     * directly into the cartadd URL.
     */
    private Integer goods_id;
    /**
     * Mirrors the number shown in tv_buy_count. Each successful load replaces it with the server's
     * "cartnum", and each successful add raises it by one locally.
     */
    private int count = 0;
    /**
     * Sent as cate_id on every list request. It stays empty until a category row is clicked.
     */
    private String cat_id = "";
    private ImageView iv_nouse;
    private String p = "";
    private MyReceive myReceive;
    /**
     * Ensures the category list and its adapter are built only once, so later reloads keep the
     * highlighted position.
     */
    private boolean isFirst = true;
    private List<String> liebiaos;
    private View view_header;
    private String shop_name;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_shang_jia_wei_dian2, null);
        initView();
        initListener();
        // Runs after any earlier setCanshu call, so the stored preference value replaces an id set
        // before the view existed.
        id = SharedPreferenceUtils.getWeidian_id(getActivity());
        Log.e("wei", "weidian   ==canshu  d " + id);
        myReceive = new MyReceive();
        // Each view creation registers a new receiver, and onDestroyView unregisters it. This ties
        // broadcast reloads to the view's lifetime.
        getActivity().registerReceiver(myReceive, new IntentFilter("weidian"));
        getData();
        return view;
    }

    class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("action", "dd  ===dd  " + intent.getAction());
            // Reloads with the current id and cat_id. A category chosen earlier therefore stays
            // applied.
            if (intent.getAction().equals("weidian")) {
                getData();
            }

        }
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(myReceive);
        super.onDestroyView();
    }
    /**
     * Stores only the id, which the next getData uses.
     */
    public void setCanshu(String shop_name, String id) {

        Log.e("wei", "weidian   ==canshu  ");
        this.id = id;
    }

    public void initView() {
        tv_buy_count = (TextView) view.findViewById(R.id.tv_buy_count);
        tv_buy = (TextView) view.findViewById(R.id.tv_buy);
        iv_nouse = (ImageView) view.findViewById(R.id.iv_nouse);
        lv_liebiao = (ListView) view.findViewById(R.id.lv_liebiao);
        lv_content = (ListView) view.findViewById(R.id.lv_content);
        // The dialog and request queue are created here. getData and addGouwuche both need them,
        // so initView must run before either.
        dialog = Loading.getLoding(getActivity());
        queue = Volley.newRequestQueue(getActivity());
        liebiaos = new ArrayList<>();
        listDatas = new ArrayList<>();


    }

    public void initListener() {
        iv_nouse.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        lv_liebiao.setOnItemClickListener(this);
        lv_content.setOnItemClickListener(this);
    }


    private void getData() {
        dialog.show();
        Log.e("wei", "weidian   dddd== ");
        // The query is built from id, cat_id and p as they are when the request is created. A
        // later change affects only the next call.
        StringRequest quest = new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=city&a=lists&id=" + id + "&cate_id=" + cat_id + "&p=" + p, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("wei", "weidian  " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // The counter and lists change only when status is 200. Any other status only
                    // reaches the "msg" log below.
                    if (object.getInt("status") == 200) {
                        count = object.getInt("cartnum");
                        tv_buy_count.setText(count + "");
                        JSONObject objectList = object.getJSONObject("list");
                        // On the first successful response, "gscate" fills the category list.
                        // Later responses, such as one after clicking a category, leave that
                        // adapter untouched.
                        if (isFirst) {
                            JSONArray array = objectList.getJSONArray("gscate");
                            listDatas = JSON.parseArray(array.toString(), WeiDianEntity.class);
                            adapter = new ShangJiaWeiDianAdapter(listDatas, getActivity());
                            lv_liebiao.setAdapter(adapter);
                        }
                        // A missing "gslist" or a failed parse hides the goods list instead of
                        // aborting the response, so isFirst is still cleared below.
                        try {
                            if (list!=null) {
                                list.clear();
                            }
                            JSONArray arraygslist = objectList.getJSONArray("gslist");
                            // An empty "gslist" hides the goods list, while a non-empty one shows
                            // it again. This matters because an earlier category may have hidden
                            // it.
                            if (arraygslist.length() == 0) {
                                lv_content.setVisibility(View.GONE);
                            } else {
                                lv_content.setVisibility(View.VISIBLE);
                            }
                            list = JSON.parseArray(arraygslist.toString(), WeiDianChildEntity.class);
                            childerAdapter = new ShangJiaWeiDianChilderAdapter(list, getActivity(), handler);
                            lv_content.setAdapter(childerAdapter);
                        } catch (Exception e) {
                            lv_content.setVisibility(View.GONE);
                        }

                        // Cleared only after a status-200 response. A first load that fails or
                        // returns another status builds the categories on the next attempt.
                        isFirst = false;

                    }

                    // This runs for every status, so a response without "msg" lands in the
                    // JSONException branch.
                    Log.e("wei", object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the dialog after parse errors too. The error
                    // listener covers network failures.
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();

            }
        });
        queue.add(quest);
    }

    /**
     * Sends goods_id together with the uid from preferences. The request carries the stored
     * cookie, and the response may replace it.
     */
    private void addGouwuche() {
        dialog.show();
        Log.e("wei", "goods==" + goods_id);
        StringRequest quest = new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=person&a=cartadd&goods_id=" + goods_id + "&uid=" + SharedPreferenceUtils.getUid(getActivity()), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("wei", s);

                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                        // Increments locally instead of reloading, so a counter of 3 shows 4 after
                        // the toast.
                        count++;
                        tv_buy_count.setText(count + "");
                    } else {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    Log.e("wei", object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        }) {
            // Volley calls this before delivering the response. Only the first header whose name
            // contains "Set-Cookie" is saved, and the loop then stops.
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                for (String s : response.headers.keySet()) {
                    //cookies
                    if (s.contains("Set-Cookie")) {
                        String cookies = response.headers.get(s);
                        SharedPreferenceUtils.setCookie(cookies, getActivity());
                        break;
                    }
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String cookies = SharedPreferenceUtils.getCookie(getActivity());
                headers.put("Cookie", cookies);
                return headers;
            }
        };


        queue.add(quest);
    }

    @Override
    public void onClick(View v) {
        // Both the cart icon and the buy button run the same checks and open the same cart screen.
        switch (v.getId()) {
            //点击车进入购物车页面
            case R.id.iv_nouse:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    // The counter text stands in for the cart size. If it shows "0", a toast
                    // appears and no screen is opened.
                    if (tv_buy_count.getText().equals("0")) {
                        Toast.makeText(getActivity(), "您还没有选购商品", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), GouWuCheActivity.class);

                        startActivity(intent);
                    }
                } else {

                    Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
                }


                break;
            //点击立即购买按钮进入购物车
            case R.id.tv_buy:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    if (tv_buy_count.getText().equals("0")) {
                        Toast.makeText(getActivity(), "您还没有选购商品", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), GouWuCheActivity.class);

                        startActivity(intent);
                    }
                } else {

                    Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the parent view decides which action runs.
        if (parent == lv_liebiao) {
            if (listDatas != null) {
                // Marks the clicked row in the category adapter, then reloads goods for its
                // cate_id. Since isFirst is already false, the category list itself is not
                // rebuilt.
                adapter.setPostion(position);
                adapter.notifyDataSetChanged();
                Log.e("success", "  " + list);
                this.cat_id = listDatas.get(position).getCate_id();
                getData();

            }
        } else if (parent == lv_content) {
            // Reads from list, the goods list that getData last placed in lv_content's adapter.
            // Position therefore maps to the row that was tapped.
            String goods_id = list.get(position).getGoods_id();
            Intent intent = new Intent(getActivity(), ShoppingDetails.class);
            intent.putExtra("goods_id", goods_id);
            startActivity(intent);
        }

    }


}
