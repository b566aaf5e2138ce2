/*
 * Shows an order confirmation screen and drives its payment. onCreate reads the order from intent
 * extras, builds the views and one shared Volley queue, then fetches the payment methods into the
 * list, with the first entry selected by default. The pay button calls commit(), which creates the
 * order on the server and keeps the returned log_id; on success the pay-password dialog opens, and
 * its confirm button checks the password and then dispatches on the selected method code to an
 * Alipay launch or a balance payment. A local broadcast with action success1 runs getFinale(),
 * which reports the log_id and opens MyShanGouActivity on success.
 */
package com.galteria.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galteria.adapter.GZhiFuAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.ZhifuEntity;
import com.galteria.galteria2.R;
import com.galteria.pay.PayActivity;
import com.galteria.utils.Constanst;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSureActicity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_order_name)
	private TextView tv_order_name;

	@ViewInject(R.id.tv_order_price)
	private TextView tv_order_price;

	@ViewInject(R.id.tv_count)
	private TextView tv_count;

	@ViewInject(R.id.tv_order_orginal_orice)
	private TextView tv_order_orginal_orice;

	private TextView tv_order_fen;

	private TextView tv_phone;

	@ViewInject(R.id.tv_order_count_money)
	private TextView tv_order_count_money;

	private AlertDialog dialog;
	private Button bt_pay_commit;

	private View dialog_view;
	private EditText et_dialog_phone;
	private EditText et_dialog_code;
	private TextView tv_dialog_getcode;
	private TextView tv_check_code;
	/**
	 * Copied from the launching intent in onCreate. price, tuan_price and sum_money are shown with
	 * a ￥ prefix; tuan_id and sum_money also go into the order and payment requests.
	 */
	private String price, tuan_price, shop_names, tell_phone, sum_money,
			tuan_id;
	/**
	 * Quantity from the "count" extra, 0 when absent; it is shown on screen and sent as the num
	 * parameter when the order is created.
	 */
	private int count;
	@ViewInject(R.id.mlv_list)
	private MListView mlv_list;
	private List<ZhifuEntity> zhifuDatas;
	/**
	 * 支付方式
	 */
	private GZhiFuAdapter zadapter;
	/**
	 * Created in initView, so every request method here assumes initView has already run.
	 */
	private RequestQueue queue;
	private TextView btn_back;

	/**
	 * Hosts the inflated zhifu_layout view; showZhifupwd attaches that view each time before
	 * showing it.
	 */
	private AlertDialog zhifu_Dialog;
	private EditText gpv_transformation;
	private TextView tv_sure;
	private View view;
	private ImageView iv_pay_style;
	/**
	 * Registered in onCreate and unregistered in onDestroy on the same LocalBroadcastManager.
	 */
	MyYuEReceiver myReceiver;
	/**
	 * Set only inside yuECharge: a stored ptype of "0" becomes "1", and a stored "1" becomes "2".
	 */
	private String ptype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_sure_acticity);
		// Injection must come before the setText calls below, which use the annotated fields.
		ViewUtils.inject(this);
		myReceiver = new MyYuEReceiver();
		// Only local broadcasts with action success1 reach the receiver; global broadcasts with
		// that action are not delivered through this registration.
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("success1"));
		zhifu_Dialog = new AlertDialog.Builder(OrderSureActicity.this).create();
		// get the parameter to local cache
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		tuan_price = intent.getStringExtra("tuan_price");
		tell_phone = intent.getStringExtra("tell_phone");
		shop_names = intent.getStringExtra("shop_names");
		tuan_id = intent.getStringExtra("tuan_id");
		// The float extra is turned into text, so 12.5f becomes "12.5", and a missing extra gives
		// "0.0".
		sum_money = intent.getFloatExtra("sumprice", 0) + "";

		Log.e("pay", sum_money);
		count = intent.getIntExtra("count", 0);
		// orders shopping mall name
		tv_order_name.setText(shop_names);
		tv_order_count_money.setText("￥" + sum_money);
		tv_order_price.setText("￥" + tuan_price);
		// the number of shopping
		tv_count.setText(count + "");
		// the standard price
		tv_order_orginal_orice.setText("￥" + tuan_price);
		// Strikes through the reference price so that it reads as the crossed-out original next to
		// the order price.
		tv_order_orginal_orice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		tv_order_orginal_orice.getPaint().setAntiAlias(true);
		// Order matters: initView creates tv_sure, the dialogs and the queue, which initListener
		// and getZhifu then use.
		initView();
		initListener();
		getZhifu();
	}

	/**
	 * 获取支付方式
	 */
	private void getZhifu() {
		StringRequest request = new StringRequest(Request.Method.GET,
				Constant.GET_ZHIFU, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("address", response);
						try {
							JSONObject object = new JSONObject(
									response);
							// Only status 200 replaces the list data and the adapter; any other
							// status leaves the list empty and the selection fields at "".
							if (object.getInt("status") == 200) {
								JSONArray array = object
										.getJSONArray("payname");
								zhifuDatas = JSON.parseArray(
										array.toString(),
										ZhifuEntity.class);
								zadapter = new GZhiFuAdapter(
										zhifuDatas,
										OrderSureActicity.this,
										handler);
								mlv_list.setAdapter(zadapter);
								// Preselects the first method, so paying without tapping the list
								// uses entry 0's payment_id and code.
								payment_id = zhifuDatas.get(0).getPayment_id();
								zhifu_code = zhifuDatas.get(0).getCode();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		// The response arrives asynchronously on the main thread, so the list fills after onCreate
		// returns.
		queue.add(request);
	}

	@Override
	public void initView() {
		view = LayoutInflater.from(OrderSureActicity.this).inflate(
				R.layout.zhifu_layout, null);
		gpv_transformation = (EditText) view
				.findViewById(R.id.gpv_transformation);
		tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		zhifuDatas = new ArrayList<ZhifuEntity>();

		// One cookie store is shared by every request on this queue, so cookies set by one
		// response go with the later requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		queue = Volley.newRequestQueue(OrderSureActicity.this, httpStack);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		btn_back = (TextView) findViewById(R.id.btn_back);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_order_orginal_orice = (TextView) findViewById(R.id.tv_order_orginal_orice);
		tv_order_fen = (TextView) findViewById(R.id.tv_order_fen);
		tv_order_count_money = (TextView) findViewById(R.id.tv_order_count_money);
		tv_phone = (TextView) findViewById(R.id.tv_phone2);
		bt_pay_commit = (Button) findViewById(R.id.bt_pay_commit);
		// Reused in two roles: showDialog fills it with the phone view, while yuECharge and
		// getFinale show it as a busy indicator and dismiss it when the response arrives.
		dialog = new AlertDialog.Builder(OrderSureActicity.this).create();
		dialog_view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.dialog_phone, null);
		et_dialog_phone = (EditText) dialog_view
				.findViewById(R.id.et_dialog_phone);
		et_dialog_code = (EditText) dialog_view
				.findViewById(R.id.et_dialog_code);
		tv_dialog_getcode = (TextView) dialog_view
				.findViewById(R.id.tv_dialog_getcode);
		tv_check_code = (TextView) dialog_view
				.findViewById(R.id.tv_check_code);
	}

	private boolean isClick = true;

	@Override
	public void initListener() {
		tv_phone.setOnClickListener(this);
		bt_pay_commit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_check_code.setOnClickListener(this);
		tv_dialog_getcode.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		mlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Log.e("pay", position + "");
				zadapter.setPosition(position);
				// The list index selects both the code used for dispatch in getPayMentId and the
				// payment_id sent by commit(), so a tap after the order is created changes only
				// the dispatch code.
				zhifu_code = zhifuDatas.get(position).getCode();
				payment_id = zhifuDatas.get(position).getPayment_id();
				zadapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_phone2:
			if (isClick) {
				show("success");
				showDialog();
			}
			break;
		case R.id.bt_pay_commit:
			commit();
			break;
		case R.id.tv_dialog_getcode:
			getCheckCode();
			break;

		// The password check runs first; the dialog is then dismissed whatever the result.
		case R.id.tv_sure:
			checkPayPwdIscorrent();
			zhifu_Dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void checkPayPwdIscorrent() {
		Log.e("mdu", "checking pay password");
		// The typed password is trimmed, hashed with stringToMD5 and compared with the stored
		// hash. Because the hash is always 32 hex characters, an empty stored value never matches
		// and falls to the next branch.
		if (SharedPreferenceUtils.getUserInfoINfo(this).getPaypwd().equals(stringToMD5(gpv_transformation.getText().toString().trim()))) {
			// 支付密码正确，发起支付
			getPayMentId(zhifu_code);
		} else if ("".equals(SharedPreferenceUtils.getUserInfoINfo(this).getPaypwd())) {
			// Reached when no pay password is stored: the user is told to set one and is sent to
			// ZhiFuPwdActivity.
			show("请设置支付密码");
			zhifu_Dialog.dismiss();
			startIntent(this, ZhiFuPwdActivity.class);
		} else {
		show("支付密码不正确，请重新输入");
		}
	}

	private void getPayMentId(String zhifu_code2) {

		// Dispatches on the code string of the selected payment method; codes other than those
		// listed here do nothing.
		switch (zhifu_code2) {
		case "alipay":
			// Builds the Alipay request from sum_money, tuan_id and a callback address carrying
			// the uid and the log_id that commit() received.
			PayActivity pay = new PayActivity("马斯洛", "" + sum_money, "示例商户",
					"https://api.example/index.php?g=app&m=city&a=pays&uid=" + getUid() + "&log_id="
							+ log_id, OrderSureActicity.this, tuan_id);
			pay.openApay();
			break;
		case "weixin":

			break;
		case "money":
			yuECharge();
			break;

		default:
			break;
		 }
	}

	/**
	 * 余额支付
	 */
	private void yuECharge() {
		dialog.show();
		String url;
		// The stored ptype picks the request: "0" and "1" go to the acfpay action with ptype 1 or
		// 2 and the parameter logs_id, and any other value goes to the pays action with log_id.
		if (SharedPreferenceUtils.getPtype(this).equals("0")) {
			ptype = "1";
			url = "https://api.example/index.php?g=app&m=city&a=acfpay" + "&uid=" + getUid()
					+ "&logs_id=" + log_id + "&ptype=" + ptype;
		} else if (SharedPreferenceUtils.getPtype(this).equals("1")) {
			ptype = "2";
			url = "https://api.example/index.php?g=app&m=city&a=acfpay" + "&uid=" + getUid()
					+ "&logs_id=" + log_id + "&ptype=" + ptype;
		} else {
			url = "https://api.example/index.php?g=app&m=city&a=pays&uid=" + getUid() + "&log_id="
					+ log_id;
		}
		Log.e("pctype", url + "");
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject object = null;
						try {
							Log.e("order", response);
							object = new JSONObject(response);
							// On success the result is set to RESULT_OK, a global "success"
							// broadcast is sent and the screen closes.
							if (object.getInt("status") == 200) {
								show(object.getString("msg"));
								setResult(RESULT_OK);
								sendBroadcast(new Intent("success"));
								finish();
							} else if (object.getInt("status") == 319) {
								// Status 319 keeps the screen open and offers a top-up instead.
								Charge();
							} else {
								Log.e("order", object.getString("msg"));
								show(object.getString("msg"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The busy dialog shown at the start is dismissed whether the status
							// is matched or parsing fails.
							dialog.dismiss();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						show(getResources().getString(R.string.wait_moment));
						dialog.dismiss();
					}
				});
		queue.add(request);
	}

	/**
	 * Empty until commit() succeeds; the password dialog only opens after that, so every later
	 * payment call carries a real id.
	 */
	private String log_id = "";
	/**
	 * Both hold the selected method's values, set by getZhifu for entry 0 and by list taps
	 * afterwards.
	 */
	private String payment_id = "";
	private String zhifu_code = "";

	private void commit() {
		Log.e("url", "https://api.example/index.php?g=app&m=city&a=tuanpay&uid=" + getUid() + "&tuan_id=" + tuan_id + "&payment_id=" + payment_id);
		// Creates the order for tuan_id with the selected payment_id and the quantity.
		StringRequest request = new StringRequest(Request.Method.GET, "https://api.example/index.php?g=app&m=city&a=tuanpay&uid=" + getUid() + "&tuan_id=" + tuan_id + "&payment_id=" + payment_id + "&num="+count,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject object;
						try {
							Log.e("order", response);
							object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								// The numeric id is kept as text, so a log_id of 57 is stored as
								// "57".
								log_id = object.getInt("log_id") + "";
								Log.e("order", "login" + log_id);
								// Only a created order leads to the password prompt; other
								// statuses show the server's msg and stay on this screen.
								checkPayPwd();
							} else {
								Log.e("order", object.getString("msg"));
								show(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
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

	private void checkPayPwd() {
		showZhifupwd();
	}

	/**
	 * 显示支付密码
	 */
	private void showZhifupwd() {
		// The same view is set again before each show.
		zhifu_Dialog.setView(view);
		zhifu_Dialog.show();
	}

	private void getCheckCode() {
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private void showDialog() {
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(dialog_view);
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of str, or null if the digest or encoding
	 * is unavailable. The 16 digest bytes always give 32 characters.
	 */
	public static String stringToMD5(String str) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads single-digit values, so byte 0x0A becomes "0a" rather than "a", and -1 is
			// masked to 0xFF and becomes "ff".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Asks whether to top up the balance; the positive button opens YuEChargeActivity and the
	 * negative one only closes the prompt.
	 */
	public void Charge() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage("余额不足，是否充值");
		builder.setPositiveButton("立刻充值",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Started from the application context, not this activity.
						Constanst.startIntent(getApplicationContext(),
								YuEChargeActivity.class);
					}
				});

		builder.setNegativeButton("再等等",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	class MyYuEReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again, so only success1 leads to getFinale.
			if (intent.getAction().equals("success1")) {
				getFinale();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so the receiver does not
		// outlive this activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 支付完成成功与否的返回结果
	 */
	private void getFinale() {
		Log("action", " 支付success");
		dialog.show();
		String url = "https://api.example/index.php?g=app&m=person&a=finalpay";
		// Uses POST, so the logs_id and uid pairs from getParams go in the request body rather
		// than in the URL.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject object = null;
						try {
							object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								show("支付成功");
								setResult(RESULT_OK);
								Constanst.startIntent(OrderSureActicity.this,
										MyShanGouActivity.class);
								finish();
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
				Map<String, String> map = new HashMap<String, String>();
				map.put("logs_id", log_id + "");
				map.put("uid", getUid());
				return map;
			}
		};
		queue.add(stringRequest);
	}
}
