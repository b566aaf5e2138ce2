/*
 * Shows the user's takeaway orders, filtered by status, in a pull-to-refresh list that pages
 * through a server endpoint with Volley POST requests. The requests share a cookie store kept in
 * preferences. onCreate builds the request queue, wires the views and listeners, registers a
 * receiver for the "say" action and loads the first page. The status radio group, pull-down, the
 * receiver and a successful cancel each call resetPage before getDatas, so the next response
 * replaces the list; pull-up skips the reset, so its response is appended. Cancel requests come
 * from the adapter through the Handler, post the order id with the uid, and reload the list on
 * status 200.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.WaiMaiOrderListAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.OrderSonListEtity;
import com.galteria.entity.OrdersListEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaiMaiOrdersListActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private ImageView iv_fini;
	private RadioButton rb_wait_handle,rb_had_down,rb_had_over,rb_sending;
	/**
	 * Status filter sent as the "status" parameter; it starts as "0", the same value
	 * onCheckedChanged assigns for rb_wait_handle.
	 */
	private String statue = "0";
	private RadioGroup rb_order_orders;
	private PullToRefreshListView pull_listview;
	private TextView tv_go_waimai;
	private HttpUtils httpUtils;
	/**
	 * The list the adapter is built on; later pages are added to it in place so the adapter sees
	 * them.
	 */
	private List<OrdersListEntity> listDatas;
	private List<OrderSonListEtity> sonDatas;
	/**
	 * Holds only the page just received while appending, before it is added to listDatas.
	 */
	private List<OrdersListEntity> listDatas2;
	private WaiMaiOrderListAdapter adapter;
	/**
	 * Next page number to request; it is 1 after resetPage and goes up by one after each
	 * successful response.
	 */
	private int page = 1;
	/**
	 * True means the next successful response replaces listDatas and sets a new adapter; false
	 * means it appends.
	 */
	private boolean isFirst = true;
	private RequestQueue queue;
	private Dialog dialog;
	/**
	 * Written by the handler just before cancelOrder, and read when the cancel request builds its
	 * parameters.
	 */
	private String order_id ="";
	private LinearLayout ll_nodata_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout_order);
		// Volley runs over this HttpClient, so its requests send and keep cookies through the
		// PreferencesCookieStore.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new PreferencesCookieStore(this);
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		queue = Volley.newRequestQueue(this, httpStack);
		httpUtils = new HttpUtils(3000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		initView();
		initListener();
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, new IntentFilter("say"));
		getDatas();
	}
	// The adapter sends the id of the order to cancel as msg.what
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			order_id = "" + msg.what;
			WaiMaiOrdersListActivity.this.cancelOrder();
		};
		
	};
	
	/**
	 * Shows the loading dialog and posts the cancel. Both the success path (in finally) and the
	 * error listener dismiss the dialog.
	 */
	private void cancelOrder() {
		dialog.show();
			StringRequest string = new StringRequest(Request.Method.POST,
					Constant.WAIMAI_ORDERS_CANCLE,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							Log("cancle", s);
							try {
								JSONObject object = new JSONObject(s);
								Log("cancle", object.getString("msg"));
								if (object.getInt("status") == 200) {
									show(object.getString("msg"));
									// On status 200 the list reloads from page 1, so it reflects
									// the cancelled order.
									resetPage();
									getDatas();
								} else {
									show(object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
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
					// Volley calls getParams when it builds the body, so it sends whatever
					// order_id holds at that moment.
					String uid = getUid();
					Map<String, String> map = new HashMap<String, String>();
					map.put("order_id", order_id);
					map.put("uid", uid);
					return map;
				}
			};
			queue.add(string);
		
	}

	@Override
	public void initView() {
		listDatas = new ArrayList<OrdersListEntity>();
		dialog = Loading.getLoding(this);
		iv_fini = (ImageView) findViewById(R.id.iv_fini);
		rb_wait_handle = (RadioButton) findViewById(R.id.rb_wait_handle);
		rb_had_down = (RadioButton) findViewById(R.id.rb_had_down);
		rb_had_over = (RadioButton) findViewById(R.id.rb_had_over);
		rb_sending = (RadioButton) findViewById(R.id.rb_sending);
		rb_order_orders = (RadioGroup) findViewById(R.id.rb_order_orders);
		pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
		ll_nodata_layout = (LinearLayout) findViewById(R.id.ll_nodata_layout);
		tv_go_waimai = (TextView) findViewById(R.id.tv_go_waimai);
		pull_listview.setPullLoadEnabled(true);
		pull_listview.setPullRefreshEnabled(true);
	}

	@Override
	public void initListener() {
		tv_go_waimai.setOnClickListener(this);
		iv_fini.setOnClickListener(this);
		rb_order_orders.setOnCheckedChangeListener(this);
		pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPage();
				getDatas();
				overLoad();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDatas();
				overLoad();

			}

		});
	}

	/**
	 * Posts uid, status and page, then parses the "list" array into OrdersListEntity objects. Each
	 * one carries its "product" array as child entries. Any status other than 200 only shows the
	 * wait_moment text.
	 */
	private void getDatas() {
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST,
				Constant.WAIMAI_ORDERS_LIST_NEW,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.e("order", "dd  == "+statue);
						Log.e("order", "dd  == "+s);
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								JSONArray array = object.getJSONArray("list");
								//切换列表数据，先移除原有数据
								if(!isFirst){
									listDatas2=new ArrayList<OrdersListEntity>();
								}else{
									if(listDatas!=null){
										listDatas.clear();									
									}
								}
								// An empty first page hides the list and shows the no-data layout.
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject listObject = array
												.getJSONObject(i);
										OrdersListEntity listEntit = new OrdersListEntity();
										// getString throws JSONException for a missing key, which
										// ends the parse in the catch. The entities built so far
										// then stay in their list, but the adapter is not set or
										// notified.
										listEntit.setOrder_id(listObject.getString("order_id"));
										listEntit.setIsping(listObject.getString("isping"));
										listEntit.setShop_id(listObject.getString("shop_id"));
										listEntit.setUser_id(listObject.getString("user_id"));
										listEntit.setStatus(listObject.getString("status"));
										listEntit.setAddr_id(listObject.getString("addr_id"));
										listEntit.setTotal_price(listObject.getString("total_price"));
										listEntit.setLogistics(listObject.getString("logistics"));
										listEntit.setNeed_pay(listObject.getString("need_pay"));
										listEntit.setNum(listObject.getString("num"));
										listEntit.setNew_money(listObject.getString("new_money"));
										listEntit.setFan_money(listObject.getString("fan_money"));
										listEntit.setSettlement_price(listObject.getString("settlement_price"));
										listEntit.setIs_pay(listObject.getString("is_pay"));
										listEntit.setCreate_time(listObject.getString("create_time"));
										listEntit.setCreate_ip(listObject.getString("create_ip"));
										listEntit.setAudit_time(listObject.getString("audit_time"));
										listEntit.setDelivery_name(listObject.getString("delivery_name"));
										listEntit.setDelivery_mobile(listObject.getString("delivery_mobile"));
										listEntit.setClosed(listObject.getString("closed"));
										listEntit.setMonth(listObject.getString("month"));
										// fastjson parses the product array straight into
										// OrderSonListEtity objects, which become the order's
										// child list.
										JSONArray sonListArray = listObject.getJSONArray("product");
										sonDatas = new ArrayList<OrderSonListEtity>();
										sonDatas = JSON.parseArray(sonListArray.toString(), OrderSonListEtity.class);
										listEntit.setList(sonDatas);
										if(isFirst){
											listDatas.add(listEntit);
										}else{
											listDatas2.add(listEntit);
										}

									}
									pull_listview.setVisibility(View.VISIBLE);
									ll_nodata_layout.setVisibility(View.GONE);
								} else if (isFirst) {
									pull_listview.setVisibility(View.GONE);
									ll_nodata_layout.setVisibility(View.VISIBLE);
								}
								if(isFirst){
									// A new adapter gets the handler so its rows can send cancel
									// requests back to this activity.
									adapter = new WaiMaiOrderListAdapter(
											listDatas,
											WaiMaiOrdersListActivity.this,handler);
									pull_listview.getRefreshableView()
											.setAdapter(adapter);
								}else{
									// Appends this page and refreshes the existing adapter; a page
									// with no orders adds nothing.
									listDatas.addAll(listDatas2);
									adapter.notifyDataSetChanged();
								}
								
								// Example: the first load sends page 1 and leaves page at 2, so
								// the next pull-up requests page 2.
								page++;
								isFirst = false;
							} else {
								show(getResources().getString(
										R.string.wait_moment));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						show(getResources().getString(R.string.wait_moment));

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				String uid = SharedPreferenceUtils.getUid(WaiMaiOrdersListActivity.this);
				map.put("uid", uid);
				// Reads statue and page when the request is sent, not when it is created.
				map.put("status", statue);
				map.put("page", "" + page);
				return map;
			}
		};
		queue.add(request);
		dialog.dismiss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each tab to a server status code: rb_wait_handle is 0, rb_had_down is 1, rb_sending
		// is 2 and rb_had_over is 8. Any other id leaves statue unchanged.
		switch (checkedId) {
		case R.id.rb_wait_handle:
			statue = "0";
			break;
		case R.id.rb_had_down:
			statue = "1";
			break;
		case R.id.rb_sending:
			statue = "2";
			break;
		case R.id.rb_had_over:
			statue = "8";
			break;
		}
		// A new filter starts from page 1, so the response replaces the orders of the previous
		// tab.
		resetPage();
		getDatas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fini:
			finish();
			break;
		case R.id.tv_go_waimai:
			Intent intent = new Intent(this, WaiMaiMainActivity.class);
			// Opens the takeaway main screen with city_id "1" and an empty cat_id.
			intent.putExtra("city_id", "1");
			intent.putExtra("cat_id", "");
			startActivity(intent);
			break;
		}

	}

	/**
	 * Stops both the pull-up and the pull-down indicators of the list.
	 */
	private void overLoad() {
		pull_listview.onPullUpRefreshComplete();
		pull_listview.onPullDownRefreshComplete();
	}
	
	/**
	 * Makes the next getDatas request page 1 and replace the list instead of appending to it.
	 */
	private void resetPage() {
		page = 1;
		isFirst = true;
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	class MyReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only lets "say" through, so this check passes for every broadcast this
			// receiver gets.
			if(intent .getAction().equals("say")){
				// Reloads from page 1 with the current status.
				resetPage();
				WaiMaiOrdersListActivity.this.getDatas();
			}
		}
	}
	
	/**
	 * Created and registered in onCreate, and released in onDestroy.
	 */
	private MyReceiver receiver;
}
