/*
 * Shows the user's flash-sale orders as a paged list, split into unpaid (status 0) and paid
 * (status 1) tabs. setData loads one page. A first load replaces the list and adapter, and later
 * loads append to it, with page and isFirst tracking which case applies. A tab change, a
 * pull-down, a successful cancel, and a "success" broadcast all reset to page 1 and reload. A
 * pull-up loads the next page. The order adapter triggers cancelling through the Handler field,
 * whose message carries the order id into cancleOrder.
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
import com.galteria.adapter.TuanGouOrdersAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.TuanGouOrdersEntity;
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
 * Description:我的闪购Activity
 */
public class MyShanGouActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.rb_tuangou_orders)
    private RadioGroup rb_tuangou_orders;
    /**
     * This value is sent as the status query parameter. It is changed only by the radio group
     * before a reload.
     */
    private int status = 0;// 0是未付款 1 已付款
    @ViewInject(R.id.lv_list_orders)
    private PullToRefreshListView lv_list_orders;
    private TuanGouOrdersAdapter adapter;
    private List<TuanGouOrdersEntity> listDatas;
    /**
     * page is the next page to request. isFirst decides whether the next successful reply replaces
     * listDatas or is appended to it.
     */
    private int page = 1;
    private boolean isFirst = true;
    private Dialog dialog;
    private HttpUtils httpUtils;
    @ViewInject(R.id.rb_wait_pay)
    private RadioButton rb_wait_pay;
    @ViewInject(R.id.rb_had_pay)
    private RadioButton rb_had_pay;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    private MyReceiver myReceiver;
    private int order_id;
    /**
     * The Handler is given to the order adapter. A message's what field is taken as the id of the
     * order to cancel and is stored in order_id before cancleOrder reads it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            order_id = msg.what;
            Log.e("shan", "order_id = " + order_id);
            cancleOrder();
        }
    };
    private String lat = "";
    private String lng = "";

    /**
     * Sends a delete request for order_id and the current uid while the loading dialog is shown.
     * On status 200 it reloads the list from page 1 so the cancelled order drops out.
     */
    private void cancleOrder() {
        dialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, "http://api.shop.example/index.php?g=app&m=city&a=delete&order_id=" + order_id + "&uid=" + getUid(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("cancle", response);
                try {
                    JSONObject objecty = new JSONObject(response);
                    if (objecty.getInt("status") == 200) {
                        show(getResources().getString(R.string.cancle_success));
                        resetPage();
                        setData();
                    } else {
                        show(objecty.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
            }
        });

        requestQueue.add(sr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuan_gou_orders);
        ViewUtils.inject(this);
        // initView must come before setData, because setData uses the dialog and httpUtils created
        // there.
        initView();
        initListener();
        setData();
    }

    /**
     * Loads one page for the current status. For example, a first call requests page 1 with
     * isFirst true, so the list is replaced and page becomes 2. A pull-up then requests page 2,
     * appends its rows and moves page to 3.
     */
    private void setData() {
        dialog.show();
        // A cache expiry of 0 makes xUtils fetch every GET from the network instead of reusing a
        // cached reply for the same URL.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Constant.SHAN_ORDER2 + getUid() + "&status=" + status + "&page=" + page, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject objecty = new JSONObject(json);
                    if (objecty.getInt("status") == 200) {
                        JSONArray listArray = objecty.getJSONArray("list");
                        // On a first load a new adapter is created over the parsed list. Later
                        // pages add to the same listDatas so the adapter keeps its reference.
                        if (isFirst) {
                            listDatas = JSON.parseArray(listArray.toString(), TuanGouOrdersEntity.class);
                            adapter = new TuanGouOrdersAdapter(listDatas, getApplicationContext(),handler);
                            lv_list_orders.getRefreshableView().setAdapter(adapter);
                        } else {
                            List<TuanGouOrdersEntity> listData = JSON.parseArray(listArray.toString(), TuanGouOrdersEntity.class);
                            listDatas.addAll(listData);
                            adapter.notifyDataSetChanged();
                        }
                        // page only advances after a status-200 reply. A failed or rejected load
                        // retries the same page on the next pull-up.
                        page++;
                        isFirst = false;
                        overLoad();
                    } else {
                        show(getResources().getString(R.string.wait_moment));
                        Log.e("tuangou", objecty.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    overLoad();
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                overLoad();
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
            }
        });
    }

    @Override
    public void initView() {
        // The receiver registered here is unregistered in onDestroy. It listens only for the
        // "success" action.
        myReceiver = new MyReceiver();
        registerReceiver(myReceiver, new IntentFilter("success"));
        ib_shouye.setVisibility(View.INVISIBLE);
        String[] strings = SharedPreferenceUtils.getLngLat(this);
        lat = strings[0];
        lng = strings[1];

        // The constructor argument is the connection timeout in milliseconds.
        httpUtils = new HttpUtils(3000);
        tv_name_share.setText("闪购订单");
        listDatas = new ArrayList<>();
        dialog = Loading.getLoding(this);

    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        rb_tuangou_orders.setOnCheckedChangeListener(this);
        lv_list_orders.getRefreshableView().setOnItemClickListener(this);
        // A pull-down resets to page 1 and replaces the list. A pull-up keeps the current page
        // counter and appends to the list.
        lv_list_orders.setPullLoadEnabled(true);
        lv_list_orders.setPullRefreshEnabled(true);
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

    /**
     * Both indicators are completed because the class does not record which pull direction started
     * the load.
     */
    private void overLoad() {
        lv_list_orders.onPullUpRefreshComplete();
        lv_list_orders.onPullDownRefreshComplete();
    }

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
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab sets status, swaps the white and black text colours between the two buttons,
        // and reloads from page 1. resetPage does not touch status, so the order of the two calls
        // in each case does not change the request.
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
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the listDatas index. The activity's stored coordinates
        // are passed, not the order's.
        String tuan_id = listDatas.get(position).getTuan_id();
        Intent intent = new Intent(this, ShanGouDetailsActivity.class);
        intent.putExtra("tuan_id", tuan_id);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        Log.e("de",tuan_id+"   "+lat+"   "+ lng);
        startActivity(intent);
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("action", intent.getAction());
            // A "success" broadcast reloads the current tab from page 1.
            if (intent.getAction().equals("success")) {
                resetPage();
                setData();
            }
        }
    }
}
