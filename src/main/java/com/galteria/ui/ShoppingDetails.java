/*
 * Shows the detail page for one goods item and handles the cart, checkout, map and share actions
 * that start from it. onCreate reads goods_id from the launching intent, and getDatas then loads
 * an embedded web page and posts goods_id to a detail endpoint. The detail response fills the
 * views and stores title, photo, coordinates and shop fields, which the map and share actions read
 * later. The cart and checkout actions need a login; they send GET requests carrying the cookie
 * kept in shared preferences, and on success they call getDatas again so the cart count refreshes.
 * Every request goes through one Volley queue that is built in initView and stopped in onDestroy.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情界面
 *
 */
public class ShoppingDetails extends BaseActivity implements
		OnClickListener {

	/**
	 * Created lazily by initPopWindow; it is reset to null when a touch on its content dismisses
	 * it.
	 */
	private PopupWindow popupWindow;
	private View popupWindow_view;
	/**
	 * These views live in the inflated shopdetail_popwindow layout, not the activity layout, so
	 * they are looked up on popupWindow_view.
	 */
	private TextView tv_qqpriend, tv_weixin, tv_xweibo, tv_tweibo, tv_kaixin,
			tv_renren, tv_close, tv_qqzong;
	/**
	 * Shared by every request on this page.
	 */
	private RequestQueue queue;
	private Dialog dialog;
	/**
	 * cookies is overwritten every time a request builds its headers; title and photo come from
	 * the detail response and are reused by share.
	 */
	private String cookies,title,photo;
	private ImageView iv_share;
	/**
	 * Apart from goods_id, these stay null until a detail response with status 200 arrives, so the
	 * map or share actions used before then pass nulls.
	 */
	private String goods_id = "",lat,lng,shop_id,shop_name,addr;
	private TextView btn_back, tv_shopdetail_share, tv_map_go, tv_buy,
			tv_buy_count, tv_add_count;
	/**
	 * Fields marked ViewInject are filled by ViewUtils.inject in onCreate; the unannotated views
	 * are assigned by hand in initView.
	 */
	@ViewInject(R.id.rb_score)
	private RatingBar rb_score;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.wv_jieshao)
	private WebView wv_jieshao;
	private ImageView iv_shopdetail_icon;
	private LinearLayout ll_pop;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_detail)
	private TextView tv_detail;
	@ViewInject(R.id.tv_no_price)
	private TextView tv_no_price;
	@ViewInject(R.id.iv_shop_logo)
	private ImageView iv_shop_logo;
	@ViewInject(R.id.tv_sale_count)
	private TextView tv_sale_count;
	@ViewInject(R.id.iv_nouse)
	private ImageView iv_nouse;
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_details);
		// Injection must run before initView, which already uses the injected tv_no_price.
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);
		initView();
		initListener();
		// goods_id must be read before getDatas, which puts it in both the web view URL and the
		// POST parameters.
		goods_id = getIntent().getStringExtra("goods_id");
		getDatas();
	}

	/**
	 * Sends the detail request asynchronously; the views are updated later in onResponse, not by
	 * the time this method returns.
	 */
	private void getDatas() {
		wv_jieshao.loadUrl(Constant.ERWEIMA + goods_id);
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://shop.example/index.php?g=app&m=person&a=good_detail",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Log.e("url", "url   == "+response);
							JSONObject object = new JSONObject(response);
							// Only status 200 fills the page; any other status shows the server's
							// msg text and leaves the views unchanged.
							if (object.getInt("status") == 200) {
								JSONObject obj = object.getJSONObject("list");
								photo = obj.getString("gphoto");
								ImageLoader.getInstance().displayImage(
										"http://shop.example/attachs/"
												+ photo,
										iv_shopdetail_icon);
								ImageLoader.getInstance().displayImage(
										"http://shop.example/attachs/"
												+ obj.getString("slogo"),
										iv_shop_logo);
								title = obj.getString("title");
								tv_title.setText(title);
								tv_price.setText("￥"+obj.getString("mall_price"));
								// The zhe value is shown inside a sentence that states the
								// discount applied to the original price.
								tv_detail.setText("已经在原价基础上打"+obj.getString("zhe")+"折");
								// This is the original price, drawn struck through because of the
								// paint flag set in initView.
								tv_no_price.setText("￥"+obj.getString("price"));
								lat = obj.getString("lat");
								lng = obj.getString("lng");
								shop_id = obj.getString("shop_id");
								shop_name = obj.getString("shop_name");
								addr = obj.getString("addr");
									
								tv_sale_count.setText("销量："+obj.getString("sold_num"));
								tv_phone.setText(obj.getString("tel"));
								// The score is parsed as a double, truncated to an int and
								// defaults to 0 when missing; for example 4.7 sets progress 4.
								rb_score.setProgress((int) obj.optDouble("score", 0));
								// The server's cart count goes into tv_buy_count, which is why
								// addGouWuChe and buy call getDatas again after they succeed.
								tv_buy_count.setText(obj.getString("cartnum"));
							} else {
								show(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("goods_id", goods_id);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The cookie is read from preferences each time the headers are built, so a cookie
				// saved by buy is picked up by later requests.
				HashMap<String, String> headers = new HashMap<String, String>();
				cookies = SharedPreferenceUtils
						.getCookie(ShoppingDetails.this);
				headers.put("Cookie", cookies);
				return headers;
			};
		};
		queue.add(request);
	}

	@Override
	public void initView() {
		// Volley runs on an Apache HttpClient whose cookie store is backed by preferences, so
		// cookies set by the server persist across requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new PreferencesCookieStore(this);
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		queue = Volley.newRequestQueue(this, httpStack);

		dialog = Loading.getLoding(this);
		tv_no_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
		tv_no_price.getPaint().setAntiAlias(true);//抗锯齿 
		// Inflated once here and reused by every popup instance that initPopWindow creates.
		popupWindow_view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.shopdetail_popwindow, null);
		tv_xweibo = (TextView) popupWindow_view.findViewById(R.id.tv_xweibo);
		tv_tweibo = (TextView) popupWindow_view.findViewById(R.id.tv_tweibo);
		tv_kaixin = (TextView) popupWindow_view.findViewById(R.id.tv_kaixin);
		tv_renren = (TextView) popupWindow_view.findViewById(R.id.tv_renren);
		tv_qqzong = (TextView) popupWindow_view.findViewById(R.id.tv_qqzone);
		tv_qqpriend = (TextView) popupWindow_view.findViewById(R.id.tv_qqfriend);
		tv_weixin = (TextView) popupWindow_view.findViewById(R.id.tv_weixin);
		tv_close = (TextView) popupWindow_view.findViewById(R.id.tv_close);
		
		iv_shopdetail_icon = (ImageView) findViewById(R.id.iv_shopdetail_icon);
		ll_pop = (LinearLayout) findViewById(R.id.ll_pop);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		btn_back = (TextView) findViewById(R.id.btn_back);
		tv_shopdetail_share = (TextView) findViewById(R.id.tv_shopdetail_share);
		tv_map_go = (TextView) findViewById(R.id.tv_map_go);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
		tv_add_count = (TextView) findViewById(R.id.tv_add_count);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// height / 10 * 5 uses integer division; for example 1920 gives 960 and 1005 gives 500, so
		// the image is the full screen width and roughly half its height.
		LayoutParams layoutParamsIcon = new LayoutParams(width,
				height / 10 * 5);
		iv_shopdetail_icon.setLayoutParams(layoutParamsIcon);

	}

	@Override
	public void initListener() {
		// Each popup text view is registered, but of those only tv_close has a case in onClick;
		// the rest fall to default.
		tv_shopdetail_share.setOnClickListener(this);
		tv_map_go.setOnClickListener(this);
		tv_buy.setOnClickListener(this);
		iv_nouse.setOnClickListener(this);
		tv_add_count.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_xweibo.setOnClickListener(this);
		tv_tweibo.setOnClickListener(this);
		tv_kaixin.setOnClickListener(this);
		tv_renren.setOnClickListener(this);
		tv_qqzong.setOnClickListener(this);
		tv_qqpriend.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
		tv_close.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_nouse://去购物车
			// isLogin and Login come from BaseActivity; when isLogin is false, Login is called
			// instead of opening the cart.
			if (isLogin()) {
				// Request code 200 is what onActivityResult checks to decide whether to close this
				// page.
				startActivityForResult(new Intent(getApplicationContext(),GouWuCheActivity.class),200);
			}else {
				Login();
			}
			break;
		case R.id.tv_buy://去结算
			if (isLogin()) {
				buy();
			}else {
				Login();
			}
			break;		
		case R.id.iv_share:
			share();
			break;
		case R.id.tv_shopdetail_share://分享
			share();
			break;
		case R.id.tv_map_go://去地图
			// Passes the coordinates and shop fields saved from the last detail response.
			Intent intent = new Intent(getApplicationContext(),ShangJiaMap.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("shop_names", shop_name);
			intent.putExtra("addr", addr);
			startActivity(intent);
			break;
		case R.id.tv_add_count://添加到购物车
			if (isLogin()) {
				addGouWuChe();
			}else {
				Login();
			}
			break;
		case R.id.tv_close:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	//添加到购物车
	private void addGouWuChe() {
		dialog.show();
		StringRequest request = new StringRequest(Method.GET, "http://shop.example/index.php?g=app&m=person&a=cartadd&goods_id="+goods_id+"&uid="+getUid(), new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("details", " ddd    "+response);
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("status") ==200) {
						show("添加成功");
						// Reloads the details so the cart count reflects the addition.
						getDatas();
					}else {
						show(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					dialog.dismiss();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				show("请稍后");
			}
		}){
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				cookies = SharedPreferenceUtils
						.getCookie(ShoppingDetails.this);
				headers.put("Cookie", cookies);
				return headers;
			};
		};
		queue.add(request);
	}
	//结算
	private void buy() {
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.GET,
				"http://shop.example/index.php?g=app&m=person&a=buy&goods_id="
						+ goods_id + "&uid=" + getUid(), new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								getDatas();
								startActivityForResult(new Intent(getApplicationContext(),GouWuCheActivity.class),200);
							} else {
								show(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						show("请稍后");
					}
				}) {

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				Set<String> keys = response.headers.keySet();
				for (String key : keys) {
					if (key.contains("Set-Cookie")) {
						cookies = response.headers.get(key);
						SharedPreferenceUtils.setCookie(cookies,
								ShoppingDetails.this);
						break;
					}
				}
				return super.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				cookies = SharedPreferenceUtils
						.getCookie(ShoppingDetails.this);
				headers.put("Cookie", cookies);
				return headers;
			};

		};
		queue.add(request);
	}

	/**
	 * The popup fills the width, wraps its content's height and is focusable; a touch on its
	 * content dismisses it and clears the field, so the next getPopupWindow call builds a new one.
	 */
	private void initPopWindow() {
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.star_off));
	}

	/**
	 * Either dismisses the existing popup or creates one, without showing it.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopWindow();
		}
	}

	/**
	 * Uses the same page URL, built from goods_id and shop_id, as the title link, the content link
	 * and the site link; the title, image and text come from the last detail response.
	 */
	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl("http://shop.example/mobile/mart/detail/goods_id/"+goods_id+"/shop_id/"+shop_id+".html");
		oks.setText(shop_name);
		oks.setUrl("http://shop.example/mobile/mart/detail/goods_id/"+goods_id+"/shop_id/"+shop_id+".html");
		oks.setImageUrl("http://shop.example/attachs/"+photo);
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://shop.example/mobile/mart/detail/goods_id/"+goods_id+"/shop_id/"+shop_id+".html");
		oks.show(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cart page returning result code 300 for request 200 closes this page too; any other
		// result just goes to super.
		if (requestCode == 200 && resultCode == 300) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Stops the shared queue's dispatchers when the page is destroyed.
		queue.stop();
		super.onDestroy();
	}
}
