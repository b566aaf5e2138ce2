/*
 * Lists the signed-in user's shopping orders in a pull-to-refresh list, loaded page by page over
 * Volley and filtered by the status tab chosen in a radio group. All loads go through setData,
 * which is called by onCreate, both pull gestures, each tab change and a successful cancel; its
 * response handler extends listDatas and bumps page. Callers that want a fresh list run resetPage
 * first, because isFirst and page decide whether a reply creates the adapter or appends to it.
 * Cancellation flows from the adapter through handler, which saves the order id and calls
 * cancleOrder.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.graphics.Color;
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
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.GuWuOrdersAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.GlistEntity;
import com.galteria.entity.GoWuOrdersEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTuanGouOrdersActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.rb_guwu_orders)
    private RadioGroup rb_guwu_orders;
    @ViewInject(R.id.rb_wait_pay)
    private RadioButton rb_wait_pay;
    @ViewInject(R.id.rb_had_pay)
    private RadioButton rb_had_pay;
    @ViewInject(R.id.rb_had_over)
    private RadioButton rb_had_over;
    @ViewInject(R.id.rb_had_send)
    private RadioButton rb_had_send;
    @ViewInject(R.id.lv_list_orders)
    private PullToRefreshListView lv_list_orders;

    /**
     * Holds the rows parsed from a later page until they are appended to listDatas in one step.
     */
    private List<GoWuOrdersEntity> listData;
    /**
     * Backing list handed to the adapter; resetPage empties it.
     */
    private List<GoWuOrdersEntity> listDatas;
    private RequestQueue queue;
    private String uid;
    private Dialog dialog;
    private GuWuOrdersAdapter adapter;
    /**
     * Incremented after every status-200 reply that parses, even an empty one, so each further
     * pull-up past the last page asks for the next number.
     */
    private Integer page = 1; //第几页
    private Integer status = 0;  //0:待付款，1：已付款，2：已发货
    /**
     * True from a reset until the next status-200 reply that parses, whether or not that reply had
     * rows.
     */
    private boolean isFirst = true;
    /**
     * Set from a handler message just before cancleOrder runs.
     */
    private int order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gu_wu_orders);
        // Injection fills the @ViewInject fields, which initView then configures; setData needs
        // the queue, dialog and lists that initView creates.
        ViewUtils.inject(this);
        initView();
        initListener();
        setData();
    }

    /**
     * Fetches page number page for the current status and merges the reply. Example: after a
     * reset, a reply of 8 orders fills listDatas, sets a new adapter and makes page 2. A pull-up
     * reply of 0 orders appends nothing but still makes page 3.
     */
    private void setData() {
        dialog.show();
        // The URL carries uid from getUid(), status and page, with no ptype parameter, and the
        // entities get no ptype value.
        StringRequest reuest = new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=city&a=goodsorder&uid=" + getUid() + "&status=" + status + "&page=" + page, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    Log.e("tuan", s);
                    if (object.getInt("status") == 200) {
                        JSONArray array = object.getJSONArray("list");
                        // There is no empty check: an empty first page still creates an adapter
                        // over an empty list, and visibility is never changed here.
                        for (int i = 0; i < array.length(); i++) {
                            GoWuOrdersEntity entity = new GoWuOrdersEntity();
                            JSONObject obj = array.getJSONObject(i);
                            // A missing or non-numeric field makes getString or getInt throw
                            // JSONException, which abandons the remaining items and skips the
                            // adapter step and the page increment.
                            entity.setOrder_id(obj.getString("order_id"));
                            entity.setTotal_price(obj.getInt("total_price"));
                            entity.setTotal_express(obj.getInt("total_express"));
                            entity.setStatus(obj.getString("status"));
                            entity.setUse_integral(obj.getString("use_integral"));
                            entity.setCreate_time(obj.getString("create_time"));
                            entity.setName(obj.getString("name"));
                            entity.setMobile(obj.getString("mobile"));
                            entity.setAddr(obj.getString("addr"));
                            JSONArray arr = obj.getJSONArray("glist");
                            entity.setGlist(JSON.parseArray(arr.toString(), GlistEntity.class));
                            // First-page rows go straight into the adapter's list; later rows are
                            // staged.
                            if (isFirst) {
                                listDatas.add(entity);
                            } else {
                                listData.add(entity);
                            }
                        }
                        // A first page gets a new adapter; otherwise the staged rows are merged
                        // and the existing adapter is notified.
                        if (isFirst) {
                            adapter = new GuWuOrdersAdapter(listDatas, MyTuanGouOrdersActivity.this, handler);
                            lv_list_orders.getRefreshableView().setAdapter(adapter);
                        } else {
                            listDatas.addAll(listData);
                            listData.clear();
                            adapter.notifyDataSetChanged();
                        }
                        page++;
                        isFirst = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Covers a successful reply, a non-200 status and a parse error, clearing the
                    // dialog and both refresh indicators.
                    dialog.dismiss();
                    overLoad();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure leaves page untouched, so a retry requests the same page again.
                overLoad();
                dialog.dismiss();
            }
        });
        queue.add(reuest);

    }


    @Override
    public void initView() {
        // Stored for the cancel request only; the list URL uses getUid().
        uid = SharedPreferenceUtils.getUid(this);
        ib_shouye.setVisibility(View.INVISIBLE);
        queue = Volley.newRequestQueue(this);
        dialog = Loading.getLoding(this);
        tv_name_share.setText("购物订单");
        listDatas = new ArrayList<>();
        listData = new ArrayList<>();
        lv_list_orders.setPullLoadEnabled(true);
        lv_list_orders.setPullRefreshEnabled(true);
        // Pull-down reloads from page 1; pull-up continues with the current page value.
        lv_list_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                resetPage();
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                setData();
            }
        });
    }

    /**
     * Completes both pull directions, because either gesture may have triggered the load.
     */
    private void overLoad() {
        lv_list_orders.onPullUpRefreshComplete();
        lv_list_orders.onPullDownRefreshComplete();
    }

    /**
     * Returns to the first-page state and notifies the current adapter so the old rows disappear
     * before the reload answers.
     */
    private void resetPage() {
        isFirst = true;
        page = 1;
        listDatas.clear();
        listData.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        rb_guwu_orders.setOnCheckedChangeListener(this);
        lv_list_orders.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Highlights the chosen tab in white and the rest in black, sets the status query value,
        // and reloads from page 1; rb_had_over sends 8 here.
        switch (i) {
            case R.id.rb_wait_pay:
                rb_wait_pay.setTextColor(Color.WHITE);
                rb_had_pay.setTextColor(Color.BLACK);
                rb_had_over.setTextColor(Color.BLACK);
                rb_had_send.setTextColor(Color.BLACK);
                status = 0;

                resetPage();
                setData();
                break;
            case R.id.rb_had_pay:
                rb_wait_pay.setTextColor(Color.BLACK);
                rb_had_pay.setTextColor(Color.WHITE);
                rb_had_over.setTextColor(Color.BLACK);
                rb_had_send.setTextColor(Color.BLACK);
                status = 1;

                resetPage();
                setData();
                break;
            case R.id.rb_had_send:
                rb_wait_pay.setTextColor(Color.BLACK);
                rb_had_pay.setTextColor(Color.BLACK);
                rb_had_over.setTextColor(Color.BLACK);
                rb_had_send.setTextColor(Color.WHITE);
                status = 2;

                resetPage();
                setData();
                break;
            case R.id.rb_had_over:
                rb_wait_pay.setTextColor(Color.BLACK);
                rb_had_pay.setTextColor(Color.BLACK);
                rb_had_over.setTextColor(Color.WHITE);
                rb_had_send.setTextColor(Color.BLACK);
                status = 8;

                resetPage();
                setData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is ignored, so the detail screen receives no order.
        startIntent(getApplicationContext(), TuanGuOrdersDetailActivity.class);
    }

    /**
     * POSTs uid and order_id to cancel an order. Status 200 shows a confirmation and reloads from
     * page 1, any other status shows msg from the reply, and a network error only closes the
     * dialog.
     */
    private void cancleOrder() {
        dialog.show();
        StringRequest reuest = new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=app&m=city&a=orderdel", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        show("取消成功");
                        resetPage();
                        setData();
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
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built when Volley sends the request, using the order_id that handler stored.
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("order_id", order_id + "");
                return map;
            }
        };
        queue.add(reuest);
    }

    /**
     * Initialized along with the activity object before onCreate, so the adapter receives a
     * non-null handler; its messages run on the thread that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The adapter encodes the order id in msg.what.
            order_id = msg.what;
            cancleOrder();
        }
    };
}
