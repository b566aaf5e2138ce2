/*
 * Lists the user's orders for one of two payment states (status 0 or 1, picked with a RadioGroup)
 * as a paged pull-to-refresh list fetched with xUtils and parsed with fastjson. page and isFirst
 * are shared by every load: resetPage sets them so the next response replaces the list, and later
 * pages are appended. The adapter's Handler message carries an order id that starts a cancel
 * request, which reloads page 1 on success, and a "success" broadcast also reloads page 1. Tapping
 * a row opens ShanGouDetailsActivity with the row's tuan_id and the stored lat/lng.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.TuanGouOrdersAdapter2;
import com.galteria.base.BaseActivity;
import com.galteria.entity.TuanGouOrders2Entity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购
 *
 */
public class MyTuanAcHuoDongActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)//title
    private TextView tv_name_share;
    @ViewInject(R.id.rb_tuangou_orders)//RadioGroup
    private RadioGroup rb_tuangou_orders;
    @ViewInject(R.id.rb_wait_pay)//待付款
    private RadioButton rb_wait_pay;
    @ViewInject(R.id.rb_had_pay)//已付款
    private RadioButton rb_had_pay;

    /**
     * Sent as the status query parameter; each change in onCheckedChanged also resets paging so
     * the other tab's rows are replaced, not appended.
     */
    private int status = 0;// 0.待付款,1.已付款
    private HttpUtils httpUtils;
    @ViewInject(R.id.lv_list_orders)
    private PullToRefreshListView lv_list_orders;
    private TuanGouOrdersAdapter2 adapter;
    private List<TuanGouOrders2Entity> listDatas;
    private Dialog dialog;
    private MyReceiver myReceiver;
    /**
     * Holds msg.what, which the adapter must set to an order id, not a row position, because it is
     * sent directly as order_id.
     */
    private int order_id;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    /**
     * Next page to request; reset to 1 by resetPage and increased after each 200 response.
     */
    private int page = 1;
    /**
     * True makes the next 200 response replace listDatas and rebind the adapter; it is cleared
     * after any 200 response.
     */
    private boolean isFirst = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            order_id = msg.what;
            Log.e("shan", "order_id = " + order_id);
            cancleOrder();
        }

    };
    /**
     * Empty until initView fills them from stored location; they are only forwarded to the detail
     * screen.
     */
    private String lat = "";
    private String lng = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_huo_dong_orders);
        ViewUtils.inject(this);
        // initView must precede setData, since setData uses the dialog and httpUtils it creates.
        initView();
        initListener();
        setData();
    }

    /**
     * Cancels one order on the server through a queue created for this call; 200 shows a toast and
     * reloads page 1, any other status shows the server's "msg".
     */
    private void cancleOrder() {
        dialog.show();
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=city&a=delete&order_id=" + order_id + "&uid=" + getUid(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("cancle", s);

                try {
                    JSONObject objecty = new JSONObject(s);
                    int status_code = objecty.getInt("status");
                    if (status_code == 200) {
                        show(getResources().getString(R.string.cancle_success));
                        resetPage();
                        setData();
                    } else {
                        show(objecty.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    dialog.dismiss();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
            }
        });
        queue.add(request);
    }

    /**
     * Loads one page of orders for the current status; a cache expiry of 0 makes xUtils fetch from
     * the network instead of reusing a cached GET.
     */
    private void setData() {
        dialog.show();

        httpUtils.configCurrentHttpCacheExpiry(0);
        Log.e("tuangou", Constant.HUODONG_ONE + "&uid=" + getUid() + "&ptype=1&status=" + status + "&page=" + page);
        // Request URL is Constant.HUODONG_ONE followed by uid, a fixed ptype=1, status and page.
        httpUtils.send(HttpRequest.HttpMethod.GET,
                Constant.HUODONG_ONE + "&uid=" + getUid() + "&ptype=1&status=" + status + "&page=" + page,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("tuangou", responseInfo.result);
                        String json = responseInfo.result;

                        try {
                            JSONObject object = new JSONObject(json);
                            int status_code = object.getInt("status");
                            if (status_code == 200) {
                                JSONArray array = object.getJSONArray("list");

                                if (isFirst) {
                                    // An empty first page only hides the list view; listDatas and
                                    // the old adapter are left as they were.
                                    if (array.length() == 0) {
                                        lv_list_orders.setVisibility(View.GONE);
                                    } else {
                                        lv_list_orders.setVisibility(View.VISIBLE);
                                        // listDatas is replaced by a new list here, so a new
                                        // adapter must be bound to follow it; onItemClick reads
                                        // this same field.
                                        listDatas = JSON.parseArray(array.toString(),
                                                TuanGouOrders2Entity.class);

                                        adapter = new TuanGouOrdersAdapter2(listDatas,
                                                getApplicationContext(), handler);
                                        lv_list_orders.getRefreshableView()
                                                .setAdapter(adapter);
                                    }

                                } else {
                                    // Later pages are appended to the list the current adapter
                                    // already holds, then one notify refreshes the view.
                                    List<TuanGouOrders2Entity> listData = JSON.parseArray(array.toString(),
                                            TuanGouOrders2Entity.class);

                                    listDatas.addAll(listData);
                                    adapter.notifyDataSetChanged();
                                }
                                // page and isFirst move on even when the first page was empty, so
                                // after a tab switch that returns no rows the next pull-up asks
                                // for page 2.
                                page = page + 1;
                                isFirst = false;
                                overLoad();
                            } else {
                                show(getResources().getString(R.string.wait_moment));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        } finally {
                            overLoad();
                            dialog.dismiss();
                        }

                    }

                    // Network failure: paging state is kept, indicators stop and a toast is shown.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        overLoad();
                        dialog.dismiss();
                        show(getResources().getString(R.string.wait_moment));

                    }
                });

    }

    @Override
    public void initView() {
        myReceiver = new MyReceiver();
        registerReceiver(myReceiver, new IntentFilter("success"));
        ib_shouye.setVisibility(View.INVISIBLE);
        // The stored pair is read as lat at index 0 and lng at index 1.
        String[] strings = SharedPreferenceUtils.getLngLat(this);
        lat = strings[0];
        lng = strings[1];
        // xUtils client with a 3000 ms connection timeout, reused for every page load.
        httpUtils = new HttpUtils(3000);
        tv_name_share.setText("活动团购订单");
        listDatas = new ArrayList<TuanGouOrders2Entity>();
        dialog = Loading.getLoding(this);//加载时动画显示
        lv_list_orders.setPullLoadEnabled(true);
        lv_list_orders.setPullRefreshEnabled(true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }


    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        rb_tuangou_orders.setOnCheckedChangeListener(this);
        lv_list_orders.getRefreshableView().setOnItemClickListener(this);
        lv_list_orders.setPullLoadEnabled(true);
        lv_list_orders.setPullRefreshEnabled(true);
        // Pull-down restarts at page 1; pull-up loads the next page for the current status.
        lv_list_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetPage();
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setData();
            }
        });

    }

    private void overLoad() {
        lv_list_orders.onPullUpRefreshComplete();
        lv_list_orders.onPullDownRefreshComplete();
    }

    /**
     * Makes the next successful load start over at page 1 and replace the list.
     */
    private void resetPage() {
        isFirst = true;
        page = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Reloads page 1 of the current status when a "success" broadcast arrives, as registered in
     * initView.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("action", intent.getAction());
            if (intent.getAction().equals("success")) {
                resetPage();
                setData();
            }
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab sets status, swaps the two buttons' text colors between white and black, and
        // reloads from page 1; resetPage and the status assignment both happen before setData, so
        // their order within a case does not matter.
        switch (checkedId) {
            case R.id.rb_wait_pay:
                status = 0;
                rb_wait_pay.setTextColor(getResources().getColor(R.color.white));
                rb_had_pay.setTextColor(getResources().getColor(R.color.black));
                resetPage();
                setData();
                break;
            case R.id.rb_had_pay:
                resetPage();
                status = 1;
                rb_wait_pay.setTextColor(getResources().getColor(R.color.black));
                rb_had_pay.setTextColor(getResources().getColor(R.color.white));
                setData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes listDatas directly, so the list must match what the adapter is showing.
        String tuan_id = listDatas.get(position).getTuan_id();
        Intent intent = new Intent(this, ShanGouDetailsActivity.class);
        intent.putExtra("tuan_id", tuan_id);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        Log.e("de", tuan_id + "   " + lat + "   " + lng);
        startActivity(intent);
    }
}
