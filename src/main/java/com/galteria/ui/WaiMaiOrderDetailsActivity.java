/*
 * Shows one takeout order: the order number, price, time, discounts and status come from the
 * OrdersListEntity passed as the "entity" extra, and the receiver's name, phone and address come
 * from a POST to WAIMAI_ORDERS_DETAIL with uid and order_id. onCreate has to read the entity
 * before initView, because initView fills views from it. initView also creates the queue and the
 * dialog that getData uses, so getData runs last. Requests go through an HttpClient whose cookie
 * store is kept in preferences.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.entity.OrdersListEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *外卖订单详情
 */
public class WaiMaiOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	
	/**订单详情*/
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	/**
	 * 添加时间
	 */
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	/**
	 * 订单状态 
	 */
	@ViewInject(R.id.tv_statue)
	private TextView tv_statue;
	
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	/**
	 *订单编号 
	 */
	@ViewInject(R.id.tv_bianhao)
	private TextView tv_bianhao;
	/**
	 * 新用户优惠
	 */
	@ViewInject(R.id.tv_new_money)
	private TextView tv_new_money;
	/**
	 * 分享收益
	 */
	@ViewInject(R.id.tv_fan_money)
	private TextView tv_fan_money;
	
	@ViewInject(R.id.rl_mew_money)
	private RelativeLayout rl_mew_money;
	@ViewInject(R.id.rl_fan_money)
	private RelativeLayout rl_fan_money;
	
	/**
	 * 收货人姓名
	 */
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_addr)
	private TextView tv_addr;
	
	private Dialog dialog;
	/**
	 * A queue built in initView with its own cookie-carrying HTTP stack, rather than a shared pool
	 * queue.
	 */
	private RequestQueue queue;
	
	private OrdersListEntity entity;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wai_mai_order_details);
		ViewUtils.inject(this);
		
		// The screen depends on this extra; order_id for the request is taken from it.
		entity = (OrdersListEntity) getIntent().getSerializableExtra("entity");
 		order_id = entity.getOrder_id();
		initView();
		initListener();
		getData();
	}
	
	private void getData(){
		dialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST,
				Constant.WAIMAI_ORDERS_DETAIL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.e("details", "dd  == " + s);
						try {
							JSONObject object = new JSONObject(s);
							int status = object.getInt("status");
							if (status == 200) {
								// Here "list" is a single object holding the receiver's details.
								JSONObject listObject = object.getJSONObject("list");
								
								String name = listObject.getString("adname");
								String addr = listObject.getString("addr");
								
								// A name equal to the text "null" is shown as blank; otherwise the
								// view shows "name (mobile)".
								if (name.equals(null) || name.equals("null") || name == null) {
									tv_name.setText("");
								}else {
									tv_name.setText(name + "(" + listObject.getString("mobile") + ")");
								}
								
								if (addr.equals(null)) {
									tv_addr.setText("");
								}else {
									tv_addr.setText(addr);
								}
								
							} else {
								// On a non-200 status the server's msg text is shown, and the name
								// and address views keep their layout text.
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
				Map<String, String> map = new HashMap<String, String>();
				// The uid is read from preferences when Volley builds the body, not when the
				// request is created.
				String uid = SharedPreferenceUtils.getUid(WaiMaiOrderDetailsActivity.this);
				
				map.put("uid", uid);
				map.put("order_id", order_id);
				return map;
			}
		};
		queue.add(stringRequest);
	}

	@Override
	public void initView() {
		// Cookies are kept in preferences, so cookies set by earlier responses go out with this
		// request.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new PreferencesCookieStore(this);
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		queue = Volley.newRequestQueue(this,httpStack);
		
		dialog = Loading.getLoding(this);
		
		
		tv_name_share.setText("订单详情");
		tv_bianhao.setText(entity.getOrder_id());
		tv_price.setText(entity.getNeed_pay());
		tv_time.setText(entity.getCreate_time());
		
		String new_money = entity.getNew_money();
		String fan_money = entity.getFan_money();
		// A discount row is hidden only when its value is exactly "0"; a value such as "0.00"
		// still shows.
		if (new_money.equals("0")) {
			rl_mew_money.setVisibility(View.GONE);
		}
		if (fan_money.equals("0")) {
			rl_fan_money.setVisibility(View.GONE);
		}
		
		tv_new_money.setText(new_money);
		tv_fan_money.setText(fan_money);
		
		String statue = entity.getStatus();
		
		// Status codes 0, 1, 2 and 8 map to labels; any other code leaves tv_statue with its
		// layout text.
		switch (statue) {
		case "0":
			tv_statue.setText("待付款");
			break;
		case "1":
			tv_statue.setText("待确认");
			break;
		case "2":
			tv_statue.setText("配送中");
			break;
		case "8":
			tv_statue.setText("已完成");
			break;
		default:
			break;
		}
		
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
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

}
