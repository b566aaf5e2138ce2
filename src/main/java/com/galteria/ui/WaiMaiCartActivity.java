/*
 * Shows the user's cart as a list loaded from the server and keeps it in step with server-side
 * changes. The cart adapter is handed the Handler, whose messages pick an add, subtract or delete
 * endpoint and call num() with a product id. Every successful change, and clearing the cart, ends
 * in getDatas(), which replaces the list, adapter and totals. All requests share one Volley queue
 * built on an HttpClient with a persistent cookie store, and each also sends a Cookie header read
 * from SharedPreferenceUtils. Checkout posts the uid, stores the returned order data and opens
 * PayOrderSetActivity for a result.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.WaiMaiCartAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.ShopShangjiaProductEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车Activity
 */
public class WaiMaiCartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created once in initView and reused by every request this screen sends.
     */
    private RequestQueue queue;
    /**
     * Loading dialog shown when a request starts and dismissed in its response or error callback.
     */
    private Dialog dialog;

    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    @ViewInject(R.id.tv_clear)
    private TextView tv_clear;

    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;

    @ViewInject(R.id.lv_content)
    private ListView lv_content;

    @ViewInject(R.id.tv_sum_price)
    private TextView tv_sum_price;

    @ViewInject(R.id.tv_go_jeisuan)
    private TextView tv_go_jeisuan;

    @ViewInject(R.id.rb_car_num)
    private RadioButton rb_car_num;

    @ViewInject(R.id.rl_set)
    private RelativeLayout rl_set;

    /**
     * Replaced by a new adapter on each successful load rather than updated in place.
     */
    private WaiMaiCartAdapter adatper;
    private List<ShopShangjiaProductEntity> listDatas;
    /**
     * Shared state between the Handler and num(): the Handler writes it and num's getParams reads
     * it when the request body is built.
     */
    private String product_id;
    /**
     * Endpoint for the next num() call, chosen by the Handler from msg.what.
     */
    private String url;

    /**
     * Receives the adapter's item actions on the main thread; the message bundle must carry a
     * "product_id" string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            product_id = msg.getData().getString("product_id");
            // A what value other than 1, 2 or 3 leaves url as it was, and num() still runs with
            // it.
            switch (msg.what) {
                case 1://+
                    url = Constant.WAIMAI_SHANGJIA_CART_ADD;
                    break;
                case 2://-
                    url = Constant.WAIMAI_SHANGJIA_CART_SUB;
                    break;
                case 3://delete
                    url = Constant.WAIMAI_CAT_DELETE;
                    break;
            }
            num();
        }
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wai_mai_cart);
        // Injection must precede initView and initListener, because both dereference the
        // @ViewInject fields.
        ViewUtils.inject(this);
        initView();
        initListener();

        getDatas();
    }

    @Override
    public void initView() {
        // The cookie store comes from xUtils and keeps cookies in app preferences, so the session
        // survives between requests and screens.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        CookieStore cookieStore = new PreferencesCookieStore(this);
        httpclient.setCookieStore(cookieStore);
        HttpStack httpStack = new HttpClientStack(httpclient);
        queue = Volley.newRequestQueue(this, httpStack);
        dialog = Loading.getLoding(this);
        // Starts empty so the null check in getDatas always finds a list before the first
        // response.
        listDatas = new ArrayList<>();

        tv_name_share.setText("购物车");
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        tv_go_jeisuan.setOnClickListener(this);
    }

    /**
     * Posts to the cart endpoint with no body parameters; the session cookie identifies the cart.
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
                            // Any status other than 200 only shows the server's msg and leaves the
                            // current list and totals untouched.
                            if (object.getInt("status") == 200) {
                                if (listDatas != null) {
                                    listDatas.clear();
                                }
                                JSONArray array = object.getJSONArray("list");
                                // fastjson maps each element of "list" onto
                                // ShopShangjiaProductEntity, replacing the cleared list with a new
                                // object.
                                listDatas = JSON.parseArray(array.toString(), ShopShangjiaProductEntity.class);
                                adatper = new WaiMaiCartAdapter(listDatas, WaiMaiCartActivity.this, handler);
                                lv_content.setAdapter(adatper);

                                // Totals are read only for a non-empty cart, so an empty cart
                                // needs no "total" object; for a non-empty one a missing "total"
                                // throws JSONException after the list is already shown.
                                if (listDatas.size() > 0) {
                                    //算钱 算總共數
                                    JSONObject totalObject = object.getJSONObject("total");
                                    // Shown as sent, so a money of 12.5 shows as ￥12.5.
                                    tv_sum_price.setText("￥" + totalObject.getString("money"));
                                    // The item count is shown as text on the radio button, e.g. a
                                    // num of 3 shows "3".
                                    rb_car_num.setText(totalObject.getInt("num") + "");
                                    rl_set.setVisibility(View.VISIBLE);
                                } else {
                                    // Hides the totals and checkout bar when the cart has no
                                    // items.
                                    rl_set.setVisibility(View.GONE);
                                }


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
                // Network and server errors all show the same generic wait_moment string.
                show(getResources().getString(R.string.wait_moment));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread before delivery; the first header whose name
                // contains "Set-Cookie" is saved and later ones are ignored.
                for (String key : response.headers.keySet()) {
                    if (key.contains("Set-Cookie")) {
                        String cookie = response.headers.get(key);
                        SharedPreferenceUtils.setCookie(cookie, WaiMaiCartActivity.this);
                        break;
                    }
                }
                // Parsing itself is left to StringRequest; this override only captures the cookie.
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // Sent on every request from this screen alongside the client's own cookie store.
                header.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiCartActivity.this));
                return header;
            }
        };
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Reports RESULT_OK to the starting activity, just as the hardware back key does
                // in onKeyDown.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.tv_clear:
                clearDatas();
                break;

            case R.id.tv_go_jeisuan:
                goJieSuan();
                break;
        }
    }

    private void clearDatas() {
        dialog.show();
        // GET with no parameters, so the whole cart of the session is cleared.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, Constant.CLEAR_CAT_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log("menu", "num  url== " + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 200) {

                                //更新数据
                                getDatas();
                            }

                            // The server's msg is shown whatever the status, after the reload has
                            // been queued on success.
                            show(object.getString("msg"));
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
                header.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiCartActivity.this));
                return header;
            }
        };

        queue.add(request);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The result has to be set before super handles the key and finishes the activity, or the
        // caller would not receive it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends one item action to the url set by the Handler; on success the whole cart is fetched
     * again rather than patched locally.
     */
    private void num() {
        Log("menu", "num  url== " + url);
        dialog.show();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log("menu", "num  url== " + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 200) {
                                show(object.getString("msg"));
                                getDatas();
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
                // product_id is read when Volley builds the body, not when num() is called.
                map.put("product_id", product_id);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiCartActivity.this));
                return header;
            }
        };

        queue.add(request);
    }

    /**
     * Turns the current cart into an order for the user in SharedPreferenceUtils' saved user info.
     */
    private void goJieSuan() {
        dialog.show();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, Constant.WAIMAI_JIESUAN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log("menu", "num  url== " + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 200) {
                                //去付钱
                                Intent intent = new Intent(WaiMaiCartActivity.this, PayOrderSetActivity.class);
                                // order_id arrives as a JSON number and is passed on as a string
                                // extra, e.g. 1057 becomes "1057".
                                intent.putExtra("order_id", object.getInt("order_id") + "");

                                String out_trade_no = object.getInt("order_id") + "";
                                Log.e("menu", "num  orderid== " + out_trade_no);
                                //存储订单数据
                                SharedPreferenceUtils.setOrderInfo(out_trade_no, (float) object.getDouble("need_pay"), 0, 1, WaiMaiCartActivity.this);
                                // Request code 200 identifies the payment screen's result; this
                                // class does not override onActivityResult.
                                startActivityForResult(intent, 200);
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
                String uid = SharedPreferenceUtils.getUserInfoINfo(WaiMaiCartActivity.this).getUid();
                map.put("uid", uid);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiCartActivity.this));
                return header;
            }
        };

        queue.add(request);
    }
}
