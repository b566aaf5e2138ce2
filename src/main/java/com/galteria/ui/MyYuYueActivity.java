/*
 * Shows, in pages, the list returned for the current uid and status, and lets an entry be
 * cancelled. setData fetches one page over xUtils. While isFirst is set, the response builds a
 * fresh adapter; otherwise its rows are appended to listDatas. Pull-down and a tab switch first
 * call isFrist to go back to page 1, while pull-up just asks for the next page. The adapter
 * reports a cancel by sending the handler a message whose what is the entry id, which delYuYue
 * posts with Volley before reloading page 1.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.MyYueAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.MyYueEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYuYueActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Advances only after a response with status 200, so it always points at the next page not yet
     * loaded.
     */
    private int page = 1; //页码
    /**
     * Sent as the "used" path segment; the two tabs set it to 1 or 0.
     */
    private int statue = 1;  //订单状态

    @ViewInject(R.id.lv_list_orders)
    private PullToRefreshListView lv_list_orders;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.rb_tuangou_orders)
    private RadioGroup rb_tuangou_orders;

    @ViewInject(R.id.rb_wait_pay)
    private RadioButton rb_wait_pay;

    @ViewInject(R.id.rb_had_pay)
    private RadioButton rb_had_pay;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;

    private List<MyYueEntity> listDatas;
    private MyYueAdapter adapter;
    /**
     * True while the next response should replace the list rather than append to it; isFrist sets
     * it back.
     */
    private boolean isFirst = true;
    /**
     * Loading dialog, shown only while a cancel request is in flight.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yu_yue);
        // Fills the @ViewInject fields; it must run before initView, which dereferences them.
        ViewUtils.inject(this);
        // initView creates httpUtils, so it has to run before setData.
        initView();
        initListener();
        setData();
    }

    private void setData() {
        // Expiry 0 keeps xUtils from answering this GET from its cache, so a reload after a cancel
        // or a tab change gets current server data.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://shop.example/app/person/yuyue/uid/" + getUid() + "/used/" + statue + "/page/" + page, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log("yue",""+json);
                try {
                    JSONObject object = new JSONObject(json);
                    // Any other status leaves page and isFirst unchanged, so the next pull asks
                    // for the same page again.
                    if (object.getInt("status") == 200) {
                        JSONArray listArray = object.getJSONArray("list");
                        if (isFirst) {
                            // An empty first page hides the list view and builds no adapter.
                            if (listArray.length() == 0) {
                                lv_list_orders.setVisibility(View.GONE);
                            } else {
                                lv_list_orders.setVisibility(View.VISIBLE);
                                // Replaces listDatas with a new list, so a first-page reload drops
                                // every page appended before it.
                                listDatas = JSON.parseArray(listArray.toString(), MyYueEntity.class);
                                adapter = new MyYueAdapter(listDatas, getApplicationContext(),handler);
                                ListView lv = lv_list_orders.getRefreshableView();
                                lv.setAdapter(adapter);
                            }
                        } else {
                            // Example: page 1 returned 10 rows and page became 2; a pull-up
                            // fetches page 2 and its rows are added after those 10.
                            List<MyYueEntity> listData = new ArrayList<MyYueEntity>();
                            listData = JSON.parseArray(listArray.toString(), MyYueEntity.class);
                            listDatas.addAll(listData);
                            adapter.notifyDataSetChanged();
                        }
                        page++;
                        isFirst = false;
                    }
                    // Ends both pull indicators; the finally block repeats this so they also stop
                    // when parsing throws.
                    ovderLoad();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ovderLoad();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void initView() {
        dialog = Loading.getLoding(MyYuYueActivity.this);
        lv_list_orders.setPullRefreshEnabled(true);
        lv_list_orders.setPullLoadEnabled(true);
        // Pull-down restarts from page 1; pull-up reuses the page counter, which already points
        // past the last loaded page.
        lv_list_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFrist();
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setData();
            }
        });
        ib_shouye.setVisibility(View.INVISIBLE);
        tv_name_share.setText("我的预约");
        listDatas = new ArrayList<MyYueEntity>();
        // The constructor argument is the connection timeout in milliseconds.
        httpUtils = new HttpUtils(3000);
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        rb_tuangou_orders.setOnCheckedChangeListener(this);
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_wait_pay:
                rb_wait_pay.setTextColor(getResources().getColor(R.color.white));
                rb_had_pay.setTextColor(getResources().getColor(R.color.black));
                statue = 1;
                ovderLoad();
                isFrist();
                setData();
                break;
            case R.id.rb_had_pay:
                rb_wait_pay.setTextColor(getResources().getColor(R.color.black));
                rb_had_pay.setTextColor(getResources().getColor(R.color.white));
                statue = 0;
                ovderLoad();
                isFrist();
                setData();
                break;
        }
    }

    /**
     * 加载完毕
     */
    private void ovderLoad() {
        lv_list_orders.onPullUpRefreshComplete();
        lv_list_orders.onPullDownRefreshComplete();

    }

    /**
     * 加载第一页
     */
    private void isFrist() {
        page = 1;
        isFirst = true;
    }

    /**
     * The id chosen in the adapter arrives as Message.what and is stored in yuyue_id, because
     * getParams reads the field when Volley builds the request body.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            yuyue_id = msg.what;
            delYuYue();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    private int yuyue_id;
    private HttpUtils httpUtils;

    /**
     * Posts uid and yuyue_id as form fields. On status 200 it calls show with a confirmation text
     * and reloads page 1. The dialog is dismissed after a response, even a malformed one, and
     * after a network error.
     */
    private void delYuYue() {
        dialog.show();
        // A new Volley queue is created for each cancel.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.DELETE_YUYUE, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log("yuyue", "yuyue  ==  " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        show("取消成功");
                        isFrist();
                        setData();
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
                show("请稍后再试");
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", getUid());
                map.put("yuyue_id", yuyue_id + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
