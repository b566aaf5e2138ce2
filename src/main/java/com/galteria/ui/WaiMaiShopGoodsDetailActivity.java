/*
 * Shows one takeaway product's details and lets a logged-in user change its cart quantity, open
 * the cart or start checkout. onCreate reads product_id from the intent, builds a Volley queue
 * whose cookies persist in preferences, and calls getData, which fills the views and the cartnum
 * field from the server. The plus and minus buttons store an endpoint in url and call num, whose
 * success reruns getData, so every count on screen comes from the server. Leaving with back
 * reports RESULT_OK once this product's count has been seen above zero.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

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
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WaiMaiShopGoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.iv_sub)
	private ImageView iv_sub;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.iv_add)
	private ImageView iv_add;
	@ViewInject(R.id.tv_go_jeisuan)
	private TextView tv_go_jeisuan;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_sum_price)
	private TextView tv_sum_price;
	@ViewInject(R.id.tv_soldnum)
	private TextView tv_soldnum;
	@ViewInject(R.id.ff_nouse)
	private FrameLayout ff_nouse;
	@ViewInject(R.id.rb_car_num)
	private RadioButton rb_car_num;
	/**
	 * Built in initView over an HttpClient whose cookie store is PreferencesCookieStore; each
	 * request also sends a Cookie header read from SharedPreferenceUtils.
	 */
	private RequestQueue queue;
	private String product_id;
	private Dialog dialog;
	/**
	 * Null until getData first succeeds, which is why the cart and checkout clicks test for null
	 * before parsing it.
	 */
	private String cartnum;
	private String cookies;
	/**
	 * Sticky: setResult() only ever sets it to true, so once the count was above zero the result
	 * stays RESULT_OK even if it later drops to 0.
	 */
	private boolean isGetValue = false;
	/**
	 * Endpoint for the next num() call; onClick writes the add or subtract URL here just before
	 * calling num.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wai_mai_shop_goods_detail);
		ViewUtils.inject(this);
		product_id = getIntent().getStringExtra("product_id");
		initView();
		initListener();
		getData();

	}

	@Override
	public void initView() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new PreferencesCookieStore(this);
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		queue = Volley.newRequestQueue(this, httpStack);

		tv_name_share.setText("菜品详情");
		dialog = Loading.getLoding(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Width is used for both sides, so the image is a square as wide as the screen, e.g. a
		// 1080-pixel-wide display gives 1080×1080.
		iv_head.setLayoutParams(new LinearLayout.LayoutParams(width, width));
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		iv_sub.setOnClickListener(this);
		ff_nouse.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		tv_go_jeisuan.setOnClickListener(this);
	}

	/**
	 * Posts product_id and, on status 200, fills every detail view, both cart counts and the
	 * image. Any other status leaves the views unchanged and a JSON error is only printed; finally
	 * dismisses the dialog either way.
	 */
	private void getData() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.WAIMAI_SHANGJIA_GOODS_DETAIL
				, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log("string", "dd  == " + response);
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("status") == 200) {
						JSONObject ob = object.getJSONObject("list");
						tv_name.setText(ob.getString("product_name"));
						tv_soldnum.setText("月销量" + ob.getString("sold_num"));
						tv_price.setText("￥" + ob.getString("price"));
						// cartnum and cart_num are different keys: cartnum feeds the field and
						// rb_car_num, cart_num feeds tv_num, which setResult() later parses.
						cartnum = ob.getString("cartnum");
						tv_num.setText(ob.getString("cart_num"));
						tv_content.setText("商品介绍：" + ob.getString("desc"));
						rb_car_num.setText(cartnum);
						tv_sum_price.setText(ob.getString("cartmoney"));
						ImageLoader.getInstance().displayImage(
								"http://images.example/attachs/"
										+ ob.getString("photo"), iv_head);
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
		}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", product_id);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiShopGoodsDetailActivity.this));
				return map;
			}

		};

		queue.add(stringRequest);
	}
	/**
	 * Parses the count shown in tv_num, i.e. the last getData result; Integer.parseInt throws
	 * NumberFormatException if that text is not a whole number.
	 */
	private boolean setResult() {
		if (Integer.parseInt(tv_num.getText().toString()) > 0) {
			isGetValue = true;
		}
		return isGetValue;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_sub:
				// Cart changes need a login; otherwise Login() is called and no request is sent.
				if (SharedPreferenceUtils.isLogin(this)) {
					url = Constant.WAIMAI_SHANGJIA_CART_SUB;
					num();
				} else {
					Login();
				}

				break;
			case R.id.tv_back:
				if (setResult()) {
					setResult(RESULT_OK);
				} else
					setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.ff_nouse:
				// A cartnum of "0" shows the empty-cart message instead of opening
				// WaiMaiCartActivity.
				if (cartnum != null && Integer.parseInt(cartnum) > 0) {
					Intent intent = new Intent(this, WaiMaiCartActivity.class);
					startActivityForResult(intent, 200);
				} else {
					show("您还没有商品");
				}
				break;
			case R.id.iv_add:
				if (SharedPreferenceUtils.isLogin(this)) {
					url = Constant.WAIMAI_SHANGJIA_CART_ADD;
					num();
				} else {
					Login();
				}

				break;
			case R.id.tv_go_jeisuan:
				if (cartnum != null && Integer.parseInt(cartnum) > 0) {
					goJieSuan();
				} else {
					show("您还没有商品");
				}

				break;

		}
	}

	/**
	 * Posts the user's uid to the checkout endpoint. On status 200 it records order_id and
	 * need_pay (narrowed to float) through setOrderInfo, then opens PayOrderSetActivity with
	 * order_id as a string; otherwise it shows the server's msg.
	 */
	private void goJieSuan() {
		dialog.show();
		StringRequest string = new StringRequest(Request.Method.POST, Constant.WAIMAI_JIESUAN, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("menu", "num  url== " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 200) {
						Intent intent = new Intent(WaiMaiShopGoodsDetailActivity.this, PayOrderSetActivity.class);
						intent.putExtra("order_id", jsonObject.getInt("order_id") + "");
						String order_id = jsonObject.getInt("order_id") + "";
						Log.e("menu", "num  orderid== " + order_id);
						SharedPreferenceUtils.setOrderInfo(order_id, (float) jsonObject.getDouble("need_pay"), 0, 1, WaiMaiShopGoodsDetailActivity.this);
						startActivityForResult(intent, 200);
					} else {
						show(jsonObject.getString("msg"));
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
		}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				String uid = SharedPreferenceUtils.getUserInfoINfo(WaiMaiShopGoodsDetailActivity.this).getUid();
				map.put("uid", uid);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Cookie", SharedPreferenceUtils.getCookie(WaiMaiShopGoodsDetailActivity.this));
				return map;
			}
		};
		queue.add(string);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (setResult()) {
				setResult(RESULT_OK);
			} else
				setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Posts product_id to whatever endpoint is in url, so the caller must set url first. Status
	 * 200 changes nothing locally; it calls getData, which shows its own dialog and rewrites the
	 * counts and totals.
	 */
	private void num() {
		Log.e("menu", "num  url== " + url);
		dialog.show();
		StringRequest string = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("menu", "num  url== " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 200) {
						getData();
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
		}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", product_id);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				cookies = SharedPreferenceUtils.getCookie(WaiMaiShopGoodsDetailActivity.this);
				map.put("Cookie", cookies);
				return map;
			}
		};
		queue.add(string);
	}
}
