/*
 * Checkout screen that lists the cart items with their total, takes a payment choice and submits
 * the order. The items come from the same cart endpoint as the cart screen, shown through a
 * separate adapter. Tapping the online option sets code to "money"; confirming without a choice
 * only shows a prompt. commitOrder posts uid, the order id from the launching Intent and code; a
 * 200 reply stores log_id, and for "money" payOrder then sends that log_id in a second request. So
 * payOrder only runs after a successful commit, since it reads the log_id that reply sets.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.WaiMaiCartJieSuanAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.ShopShangjiaProductEntity;
import com.galteria.entity.WaiMaiShangJiaEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品结算Activity
 */
public class WaiMaiJieSuanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Own Volley queue, built the same way as the cart screen's, with a cookie store persisted in
     * preferences.
     */
    private RequestQueue queue;
    private Dialog dialog;

    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    @ViewInject(R.id.mlv_content)
    private MListView mlv_content;

    @ViewInject(R.id.tv_order_sure)
    private TextView tv_order_sure;

    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;

    @ViewInject(R.id.rb_online)
    private RadioButton rb_online;

    @ViewInject(R.id.tv_sum_money)
    private TextView tv_sum_money;

    @ViewInject(R.id.tv_sina_money)
    private TextView tv_sina_money;

    @ViewInject(R.id.tv_full_money)
    private TextView tv_full_money;


    private WaiMaiCartJieSuanAdapter adapter;
    private List<ShopShangjiaProductEntity> listDatas;
    /**
     * Payment choice sent to the server; empty means none picked yet and blocks submitting the
     * order.
     */
    private String code = "";
    /**
     * Shop data read from preferences in onCreate, before the views are set up.
     */
    private WaiMaiShangJiaEntity entity;
    /**
     * Set from a successful commitOrder reply and read when payOrder builds its body.
     */
    private Integer log_id;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wai_mai_jie_suan);
        ViewUtils.inject(this);
        entity = SharedPreferenceUtils.getShopInfo(this);
        initView();
        initListener();

        getDatas();
    }

    @Override
    public void initView() {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        CookieStore cookieStore = new PreferencesCookieStore(this);
        httpclient.setCookieStore(cookieStore);
        HttpStack httpStack = new HttpClientStack(httpclient);
        queue = Volley.newRequestQueue(this, httpStack);
        dialog = Loading.getLoding(this);




        tv_name_share.setText("商品结算");
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        rb_online.setOnClickListener(this);
        tv_order_sure.setOnClickListener(this);
    }

    /**
     * Unlike the cart screen, a non-200 status is ignored silently and there is no empty-list
     * branch.
     */
    private void getDatas() {
        dialog.show();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, Constant.WAIMAI_CATE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log("string", "dd  == " + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 200) {
                                if (listDatas != null) {
                                    listDatas.clear();
                                }
                                JSONArray array = object.getJSONArray("list");
                                // The adapter is set before the total is read, so a reply without
                                // "total" still shows its items and only the sum is left blank.
                                listDatas = JSON.parseArray(array.toString(), ShopShangjiaProductEntity.class);
                                adapter = new WaiMaiCartJieSuanAdapter(listDatas, WaiMaiJieSuanActivity.this);
                                mlv_content.setAdapter(adapter);

                                //算钱 算總共數
                                JSONObject totalObject = object.getJSONObject("total");
                                tv_sum_money.setText("￥" + totalObject.getString("money"));

                            }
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
                show(getResources().getString(R.string.wait_moment));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiJieSuanActivity.this));
                return header;
            }
        };
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            // The only choice this screen offers; checking the button explicitly keeps it visibly
            // selected after the tap.
            case R.id.rb_online:
                code = "money";
                rb_online.setChecked(true);
                break;

            case R.id.tv_order_sure:
                // Submits only once a payment choice has set code.
                if (!code.equals("")) {
                    commitOrder();
                } else {
                    show("请选择送货方式");
                }

                break;

        }
    }

    /**
     * Creates the order on the server and, for online payment, chains straight into payOrder.
     */
    private void commitOrder() {
        dialog.show();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, Constant.WAIMAI_COMIT_ORDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log("string", "order  == " + s);
                        boolean paying = false;
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 200) {
                                // Kept in the field because payOrder's getParams reads it later on
                                // Volley's thread.
                                log_id = object.getInt("log_id");
                                if (code.equals("money")) {
                                    // payOrder shows the same dialog and dismisses it when the
                                    // payment answers, so the finally below leaves it up.
                                    paying = true;
                                    payOrder();
                                } else if (code.equals("wait")) {
                                    show("下单成功");
                                }

                            } else {
                                show(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (!paying) {
                                dialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The uid here comes from SharedPreferenceUtils.getUid, not from the saved user
                // info used by the cart screen.
                String uid = SharedPreferenceUtils.getUid(WaiMaiJieSuanActivity.this);
                map.put("uid", uid);
                // Read from the launching Intent as a String extra named "order_id", which the
                // cart screen puts there as text.
                map.put("order_id", getIntent().getStringExtra("order_id"));
                map.put("code", code);
                // The address id is always sent as the constant "1".
                map.put("addr_id", "1");

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiJieSuanActivity.this));
                return header;
            }
        };
        queue.add(request);
    }

    /**
     * Completes payment for the log returned by commitOrder; it sends no Cookie header of its own,
     * so only the HTTP client's cookie store supplies cookies.
     */
    private void payOrder() {
        dialog.show();
        SharedPreferenceUtils.getUid(this);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, Constant.WAIMAI_COMIT_ORDER_LAST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log("string", "log  == " + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 200) {
                                // Success is only announced; the screen stays open and nothing is
                                // refreshed.
                                show("下单成功");
                            } else {
                                show(object.getString("msg"));
                            }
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
                show(getResources().getString(R.string.wait_moment));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String uid = SharedPreferenceUtils.getUid(WaiMaiJieSuanActivity.this);
                map.put("uid", uid);
                // Sent under the key "logs_id", built from the Integer, e.g. 88 becomes "88".
                map.put("logs_id", log_id + "");

                return map;
            }
        };
        queue.add(request);
    }
}
