/*
 * Runs the order-settings screen shown before payment. On creation it loads three things from the
 * server with Volley: the user's saved addresses, the payment methods, and a three-level tree of
 * city, area and business that feeds the picker windows. The user then picks an address, a
 * delivery time and a payment method, and commitOrder posts the order. A status of 200 stores
 * log_id and opens the payment-password dialog. A correct password leads to choiceZhiFu, which
 * hands off to PayActivity, payOrder or yuEZhiFu, depending on zhifu_code and statue. Selections
 * live in shared fields (addr_id, zhifu_code, log_id, mPosition) that the callbacks read later.
 * One add_adress dialog serves both adding and editing, and isAdapter picks the mode.
 */
package com.galteria.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.GZhiFuAdapter;
import com.galteria.adapter.OrderSetAddressAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.EndEntity;
import com.galteria.entity.OrderInfoEntity;
import com.galteria.entity.OrderSetAddressEntity;
import com.galteria.entity.SonEntity;
import com.galteria.entity.ZhifuEntity;
import com.galteria.entity.ZoneEntity;
import com.galteria.galteria2.R;
import com.galteria.pay.PayActivity;
import com.galteria.pickerview.OptionsPopupWindow;
import com.galteria.pickerview.OptionsPopupWindow.OnOptionsSelectListener;
import com.galteria.utils.Constanst;
import com.galteria.utils.MyTextUtils;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单设定
 *
 */
public class PayOrderSetActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.tv_back)
	private TextView tv_back;

	@ViewInject(R.id.tv_par_order_set_get_address)
	private TextView tv_par_order_set_get_address;

	/**
	 * Comes from the payment-password layout view1 rather than the activity layout, so it is
	 * looked up by hand in initView instead of injected.
	 */
	private TextView tv_sure;
	@ViewInject(R.id.tv_par_order_set_spend)
	private TextView tv_par_order_set_spend;

	// 配送费
	@ViewInject(R.id.tv_par_order_set_sendspend)
	private TextView tv_par_order_set_sendspend;

	@ViewInject(R.id.listview_address_list)
	private MListView listview_address_list;

	private List<OrderSetAddressEntity> listDatas;
	private OrderSetAddressAdapter adapter;

	/**
	 * Both come from Loading.getLoding. dialog wraps address requests, payOrder and getFinale.
	 * loadingDialog wraps commitOrder and yuEZhiFu.
	 */
	private Dialog dialog, loadingDialog;

	/**
	 * view holds the add/edit-address form and view1 holds the payment-password form. Each is
	 * inflated once and re-attached to its dialog on every show.
	 */
	private View view, view1;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.tv_commit_order)
	private TextView tv_commit_order;
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	/**
	 * All four start empty. sum_price is set in onCreate. addr_id is set when addresses load or a
	 * row is tapped. An empty value is sent as-is in commitOrder.
	 */
	private String sum_price = "", jifen = "", addr_id = "", order_id = "";
	private AlertDialog dialog_add_address, zhifu_Dialog;
	private TextView tv_add_address_commit, et_city, et_jiequ, et_juti;
	private EditText et_name, et_address, et_phone, gpv_transformation;
	private TextView tv_close, tv_head;
	private RequestQueue queue;
	private boolean isAdapter = false;// 判断对话框是添加地址还是修改地址
	/**
	 * mPosition is an index into listDatas, written by the handler from msg.what. showDialog,
	 * changeAddress and setDefault read it. peisong is the delivery fee copied from the stored
	 * order info.
	 */
	private Integer mPosition, peisong;
	/**
	 * 1 selects the takeout submit URL in onCreate and payOrder for balance payment. Any other
	 * value uses yuEZhiFu.
	 */
	private int statue;
	/**
	 * Filled from the commit response. It is sent as logs_id by every later payment request, and
	 * it stays 0 until commitOrder succeeds.
	 */
	int log_id;
	@ViewInject(R.id.rl_no_address)
	private TextView rl_no_address;
	/**
	 * Adapters post here with the list row in what and the action in arg1. mPosition is
	 * overwritten before arg1 is tested, so any message, whatever its arg1, changes the row that
	 * later edits target.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int arg1 = msg.arg1;
			mPosition = msg.what;
			if (arg1 == 1) {
				// 设为默认地址
				setDefault();
			} else if (arg1 == 2) {
				// 修改地址
				isAdapter = true;
				showDialog();

			}
		};
	};
	/**
	 * One picker window per level of the address tree, plus one for delivery time. The item lists
	 * are rebuilt whenever the level above changes.
	 */
	private OptionsPopupWindow cityWindow;
	private ArrayList<String> cityWindowItems;
	private OptionsPopupWindow xiaoquWindow;
	private ArrayList<String> xiaoquWindowItems;
	private OptionsPopupWindow jutiWindow;
	private ArrayList<String> jutiWindowItems;
	/**
	 * zoneDatas is the whole city tree. sonDatas and endDatas hold only the branch under the
	 * currently picked city and area, so the area and business listeners index into those.
	 */
	private List<ZoneEntity> zoneDatas;
	private List<SonEntity> sonDatas;
	private List<EndEntity> endDatas;
	private OptionsPopupWindow over_time_window;
	private TextView tv_over_time;
	/**
	 * Set to the first method once getZhiFu succeeds, and changed by taps on mlv_zhifu. zhifu_code
	 * decides the branch in choiceZhiFu and is sent as "code" on commit.
	 */
	private String zhifu_code = "", payment_id = "";
	MyYuEReceiver myReceiver;
	private List<ZhifuEntity> zhifuDatas;
	private GZhiFuAdapter zadapter;
	@ViewInject(R.id.mlv_zhifu)
	private MListView mlv_zhifu;
	private ArrayList<String> over_times;
	/**
	 * city_id, area_id and business_id are set by the three pickers and sent with addAddress and
	 * changeAddress. ptype is set only inside yuEZhiFu.
	 */
	private String city_id = "", area_id = "", shop_id = "", business_id = "", ptype = "";
	String minutes = "";
	@ViewInject(R.id.et_remark)
	private EditText et_remark;
	/**
	 * over_time stays empty until a slot is picked and is posted unchanged. The url field is
	 * chosen in onCreate from statue.
	 */
	private String over_time = "", url;

	/**
	 * Listens on LocalBroadcastManager for "success1" and then asks the server to finalize the
	 * payment through getFinale.
	 */
	class MyYuEReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("success1")) {
				getFinale();
			}
		}
	}

	/**
	 * Order matters: initView must run before initListener and the three requests, because it
	 * creates the request queue, the dialogs and the dialog's views that those steps use. The
	 * receiver registered here is removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order_set);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		myReceiver = new MyYuEReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("success1"));

		OrderInfoEntity enttiy = SharedPreferenceUtils
				.getOrderInfo(this);
		// The stored price is divided by 100 as a float, so a stored 1250 becomes "12.5" and a
		// stored 800 becomes "8.0".
		sum_price = enttiy.getPrice() / 100f + "";
		order_id = enttiy.getOrder_id();
		shop_id = intent.getStringExtra("shop_id");
		peisong = enttiy.getYoufei();
		statue = enttiy.getStatue();
		// Only statue 1 posts to the takeout submit constant. Every other order uses the general
		// pay endpoint.
		if (statue == 1) {
			url = Constant.WAIMAI_COMIT_ORDER; // 外卖
		} else {
			url = "https://app.example/index.php?g=app&m=person&a=pay2";
		}

		Log.e("menu", "num " + " orderid== " + order_id);

		Log.e("peisong", peisong + "");
		initView();
		// et_name lives in the address dialog view, which is why initView has to have filled it
		// first.
		et_name.setFocusable(true);
		initListener();
		getAddress();
		getZhiFu();
		getZone();

	}

	/**
	 * Fetches the city tree. Each "shopcate" entry gives a city id and name plus a "son" array of
	 * areas, and each area carries an "end" array that fastjson maps straight into EndEntity
	 * objects. Results are appended to zoneDatas and cityWindowItems without clearing them;
	 * onCreate calls this once. Network errors are ignored, which leaves the city picker empty.
	 */
	private void getZone() {

		StringRequest string = new StringRequest(Request.Method.GET,
				"http://app.example/index.php?g=app&m=city&a=cab",
				new Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								JSONArray zoneArray = object
										.getJSONArray("shopcate");
								for (int i = 0; i < zoneArray.length(); i++) {
									ZoneEntity zoneEntity = new ZoneEntity();
									JSONObject fatherObject = zoneArray
											.getJSONObject(i);
									zoneEntity.setCity_id(fatherObject
											.getString("city_id"));
									zoneEntity.setName(fatherObject
											.getString("name"));

									List<SonEntity> sonDatas = new ArrayList<SonEntity>();
									JSONArray sonArray = fatherObject
											.getJSONArray("son");
									for (int j = 0; j < sonArray.length(); j++) {
										SonEntity sonEntity = new SonEntity();
										JSONObject sonObject = sonArray
												.getJSONObject(j);
										sonEntity.setArea_id(sonObject
												.getString("area_id"));
										sonEntity.setArea_name(sonObject
												.getString("area_name"));

										JSONArray endArray = sonObject
												.getJSONArray("end");
										List<EndEntity> ends = new ArrayList<EndEntity>();

										// The innermost level is mapped by fastjson rather than by
										// hand, so EndEntity's properties must match the JSON
										// keys, such as business_name and business_id.
										ends = JSON.parseArray(
												endArray.toString(),
												EndEntity.class);
										sonEntity.setList(ends);
										sonDatas.add(sonEntity);
									}
									zoneEntity.setList(sonDatas);
									zoneDatas.add(zoneEntity);

								}
								Log.e("datas", zoneDatas.get(0).getList()
										.toString());

								// City names are copied in the same order as zoneDatas, so a
								// picker index selects the same element in both lists.
								for (int i = 0; i < zoneDatas.size(); i++) {
									cityWindowItems.add(zoneDatas.get(i)
											.getName());
								}
								if (cityWindowItems != null) {
									// Preselects the first city so the picker opens on index 0.
									cityWindow.setPicker(cityWindowItems);
									cityWindow.setSelectOptions(0);
								}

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
		queue.add(string);

	}

	/**
	 * Loads the payment methods into mlv_zhifu. The first method becomes the default, so a user
	 * who never taps a row still has zhifu_code and payment_id set.
	 */
	private void getZhiFu() {
		StringRequest string = new StringRequest(Request.Method.GET, Constant.ZHIFU_CODE, new Listener<String>() {

			@Override
			public void onResponse(String s) {
				Log.e("address", s);
				try {
					JSONObject object = new JSONObject(s);
					if (object.getInt("status") == 200) {
						JSONArray array = object.getJSONArray("payname");
						zhifuDatas = JSON.parseArray(array.toString(), ZhifuEntity.class);
						zadapter = new GZhiFuAdapter(zhifuDatas, PayOrderSetActivity.this, handler);
						mlv_zhifu.setAdapter(zadapter);
						zhifu_code = zhifuDatas.get(0).getCode();
						payment_id = zhifuDatas.get(0).getPayment_id();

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
		queue.add(string);

	}

	/**
	 * Builds all views and objects the rest of the screen uses. The two dialogs are created empty
	 * and receive their content views only when shown.
	 */
	@Override
	public void initView() {
		loadingDialog = Loading.getLoding(this);
		zhifu_Dialog = new AlertDialog.Builder(this).create();
		view1 = LayoutInflater.from(this).inflate(R.layout.zhifu_layout, null);
		gpv_transformation = (EditText) view1.findViewById(R.id.gpv_transformation);

		tv_sure = (TextView) view1.findViewById(R.id.tv_sure);
		tv_over_time = (TextView) findViewById(R.id.tv_over_time);

		cityWindow = new OptionsPopupWindow(this);
		xiaoquWindow = new OptionsPopupWindow(this);
		jutiWindow = new OptionsPopupWindow(this);
		over_time_window = new OptionsPopupWindow(this);

		zoneDatas = new ArrayList<ZoneEntity>();
		cityWindowItems = new ArrayList<String>();
		over_times = new ArrayList<String>();
		xiaoquWindowItems = new ArrayList<String>();
		jutiWindowItems = new ArrayList<String>();
		zhifuDatas = new ArrayList<ZhifuEntity>();
		ib_shouye.setVisibility(View.INVISIBLE);
		tv_name_share.setText("订单设定");

		dialog = Loading.getLoding(PayOrderSetActivity.this);
		dialog_add_address = new AlertDialog.Builder(this).create();

		// Inflated with the application context, and bound to dialog_add_address in showDialog.
		view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.add_adress, null);
		tv_close = (TextView) view.findViewById(R.id.tv_close);
		tv_head = (TextView) view.findViewById(R.id.tv_head);
		tv_add_address_commit = (TextView) view.findViewById(R.id.tv_add_address_commit);

		et_name = (EditText) view.findViewById(R.id.et_name);
		et_city = (TextView) view.findViewById(R.id.et_city);
		et_jiequ = (TextView) view.findViewById(R.id.et_jiequ);
		et_juti = (TextView) view.findViewById(R.id.et_juti);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_address = (EditText) view.findViewById(R.id.et_address);

		// The single queue shared by every request on this screen. It must exist before
		// getAddress, getZhiFu and getZone run.
		queue = Volley.newRequestQueue(this);
		// Shows the order total and the delivery fee once, using the values read in onCreate.
		tv_par_order_set_spend.setText("￥" + sum_price + "币");
		tv_par_order_set_sendspend.setText("￥" + peisong + "币");
		listDatas = new ArrayList<OrderSetAddressEntity>();
		listview_address_list = (MListView) findViewById(R.id.listview_address_list);
		// A view keeps only one item-click listener, so the one installed later in initListener is
		// the one in effect.
		listview_address_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				addr_id = listDatas.get(position).getAddr_id();
				adapter.setAddress(position);
				adapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Wires every clickable view to onClick and sets up the list and picker callbacks. It relies
	 * on initView having created the views, windows and lists.
	 */
	@Override
	public void initListener() {
		tv_over_time.setOnClickListener(this);
		et_city.setOnClickListener(this);
		et_jiequ.setOnClickListener(this);
		et_juti.setOnClickListener(this);
		tv_sure.setOnClickListener(this);

		tv_close.setOnClickListener(this);
		tv_commit_order.setOnClickListener(this);
		tv_add_address_commit.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_par_order_set_get_address.setOnClickListener(this);

		// Marks the tapped address in the adapter and stores its id, which commitOrder then sends
		// as addr_id.
		listview_address_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				adapter.setAddress(position);
				adapter.notifyDataSetChanged();
				addr_id = listDatas.get(position).getAddr_id();
			}
		});
		// Switches the highlighted payment row and updates the code and payment id that
		// choiceZhiFu and the commit use.
		mlv_zhifu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Log.e("pay", position + "");
				zadapter.setPosition(position);
				zhifu_code = zhifuDatas.get(position).getCode();
				payment_id = zhifuDatas.get(position).getPayment_id();
				zadapter.notifyDataSetChanged();
			}
		});

		// Picking a city, say index 2, sets city_id from zoneDatas[2], makes that city's areas the
		// current sonDatas, and rebuilds the area picker with the first area preselected.
		cityWindow.setOnoptionsSelectListener(new OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {

				et_city.setText(cityWindowItems.get(options1));
				city_id = zoneDatas.get(options1).getCity_id();
				sonDatas = zoneDatas.get(options1).getList();
				Log.e("datas", "son   " + sonDatas.toString());
				// A fresh list is built because the area listener reads xiaoquWindowItems by index
				// and must see only the new city's areas.
				xiaoquWindowItems = new ArrayList<String>();
				for (int i = 0; i < sonDatas.size(); i++) {
					xiaoquWindowItems.add(sonDatas.get(i).getArea_name());
				}
				xiaoquWindow.setPicker(xiaoquWindowItems);
				xiaoquWindow.setSelectOptions(0);

			}
		});
		xiaoquWindow.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Guards against a city with no areas, where the picker index would have nothing
				// to point at.
				if (xiaoquWindowItems.size() > 0) {
					et_jiequ.setText(xiaoquWindowItems.get(options1));
					// area_id and endDatas come from the same index in sonDatas that produced the
					// displayed name.
					area_id = sonDatas.get(options1).getArea_id();
					endDatas = sonDatas.get(options1).getList();
					jutiWindowItems = new ArrayList<String>();
					for (int j = 0; j < endDatas.size(); j++) {
						jutiWindowItems.add(endDatas.get(j).getBusiness_name());
					}
					jutiWindow.setPicker(jutiWindowItems);
					jutiWindow.setSelectOptions(0);
				}

			}
		});

		over_time_window.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				over_time = over_times.get(options1);
				tv_over_time.setText(over_times.get(options1));
			}
		});

		jutiWindow.setOnoptionsSelectListener(new OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Same empty guard as the area level. business_id is taken from endDatas at the
				// chosen index.
				if (jutiWindowItems.size() > 0) {
					et_juti.setText(jutiWindowItems.get(options1));
					business_id = endDatas.get(options1).getBusiness_id();
				}

			}
		});

	}

	/**
	 * Re-attaches view1 each time, because the same dialog is reused for every payment attempt.
	 */
	private void showZhifupwd() {
		zhifu_Dialog.setView(view1);
		zhifu_Dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			// Builds up to 20 delivery slots, 20 minutes apart, starting 20 minutes from now. At
			// 14:50 the first pass gives minute 70, which carries to 15:10, then 15:30, 15:50 and
			// so on. The hour is not wrapped, so near midnight slots read like 24:10, and the loop
			// stops once a carry pushes the hour past 24.
			case R.id.tv_over_time:
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(calendar.HOUR_OF_DAY);
				int minute = calendar.get(calendar.MINUTE);
				// 每次打开重新生成可选时间
				over_times.clear();
				for (int i = 0; i < 20; i++) {
					minute += 20;
					if (minute >= 60) {
						hour = hour + 1;
						minute = minute - 60;
						// This test runs only when minutes carry into a new hour, so the stop
						// happens only on a carry.
						if (hour > 24) {
							break;
						}
					}

					String minutes;
					// Pads single-digit minutes, so 5 becomes "05" and the slot reads 15:05.
					if (minute < 10) {
						minutes = "0" + minute;
					} else {
						minutes = "" + minute;
					}
					over_times.add(hour + ":" + minutes);

				}

				over_time_window.setPicker(over_times);
				over_time_window.setSelectOptions(0);
				over_time_window.showAtLocation(tv_over_time, Gravity.BOTTOM, 0, 0);
				break;

			// Clearing isAdapter puts the shared dialog into add mode before it is filled.
			case R.id.tv_par_order_set_get_address:
				isAdapter = false;
				showDialog();
				break;
			case R.id.tv_commit_order:
				commitOrder();
				break;
			case R.id.tv_close:
				dialog_add_address.dismiss();
				break;
			case R.id.et_city:
				cityWindow.showAtLocation(et_city, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.et_jiequ:
				xiaoquWindow.showAtLocation(et_jiequ, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.et_juti:
				jutiWindow.showAtLocation(et_juti, Gravity.BOTTOM, 0, 0);
				break;
			// The form is validated first. isAdapter, set either here or by the handler, decides
			// between the edit and add requests.
			case R.id.tv_add_address_commit:
				if (CheckTiaoJian()) {
					if (isAdapter) {
						changeAddress();
					} else {
						addAddress();
					}
				}
				break;
			// checkPayPwdIscorrent may already have closed the dialog or left the screen. This
			// dismiss closes it in every case after the check.
			case R.id.tv_sure:
				checkPayPwdIscorrent();
				zhifu_Dialog.dismiss();
				break;

			default:
				break;
		}

	}

	/**
	 * Hashes the typed password with stringToMD5 and compares it with the stored pay password. On
	 * a match it pays with the selected method. If nothing is stored, it sends the user to set a
	 * password; otherwise it reports a wrong password.
	 */
	private void checkPayPwdIscorrent() {
		if (SharedPreferenceUtils.getUserInfoINfo(this).getPaypwd().equals(
				stringToMD5(gpv_transformation.getText().toString().trim()))) {
			choiceZhiFu(zhifu_code);
		} else {
			if (SharedPreferenceUtils.getUserInfoINfo(this).getPaypwd().equals("")) {
				show("请设置支付密码");
				zhifu_Dialog.dismiss();
				startIntent(this, ZhiFuPwdActivity.class);
			} else {
				show("支付密码不正确，请重新输入");
			}
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, always 32 characters, or null if the
	 * digest or encoding is unavailable.
	 */
	public static String stringToMD5(String string) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads bytes below 0x10 so each byte takes exactly two characters; byte 0x0A becomes
			// "0a", not "a".
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Runs after a successful commit. If no pay password is stored, it opens the set-password
	 * screen; otherwise it asks for the password.
	 */
	private void checkPayPwd() {
		if (SharedPreferenceUtils.getUserInfoINfo(this).getPaypwd().equals("")) {
			startIntent(this, ZhiFuPwdActivity.class);
		} else {
			showZhifupwd();
		}
	}

	/**
	 * Posts the order to the url chosen in onCreate. Status 200 stores log_id and moves on to the
	 * password step, and any other status shows the server message. The loading dialog is closed
	 * in finally, so a bad JSON body also clears it.
	 */
	private void commitOrder() {
		loadingDialog.show();
		StringRequest string = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.e("commit", s);
				try {
					JSONObject object = new JSONObject(s);
					Log.e("commit", object.getString("msg"));
					if (object.getInt("status") == 200) {
						log_id = object.getInt("log_id");
						checkPayPwd();

					} else {
						show(object.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loadingDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingDialog.dismiss();
				show(getResources().getString(R.string.wait_moment));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", getUid());
				map.put("order_id", order_id);
				map.put("addr_id", addr_id);
				map.put("code", zhifu_code);
				map.put("over_time", over_time);
				Log("remark", et_remark.getText().toString().trim());
				map.put("remark", et_remark.getText().toString().trim());
				return map;
			}
		};
		queue.add(string);

	}

	/**
	 * 选择支付
	 */
	private void choiceZhiFu(String code) {

		// "weixin" and any unlisted code do nothing. "alipay" hands the amount and a return URL
		// containing log_id and uid to PayActivity. "money" pays from balance.
		switch (code) {
			case "weixin":
				break;
			case "alipay":
				PayActivity pay = new PayActivity(
						"马斯洛",
						sum_price + "",
						"示例网络科技有限公司",
						"https://app.example/index.php?g=app&m=person&a=finalpay" + "&logs_id=" + log_id + "&uid=" + getUid(),
						PayOrderSetActivity.this, order_id);
				pay.openApay();
				break;
			case "money":
				Log.e("commit", "ss  " + statue);
				// Takeout orders (statue 1) settle balance payment through payOrder, and all
				// others through yuEZhiFu.
				if (statue == 1) {
					payOrder();
				} else {
					yuEZhiFu();
				}

				break;
		}

	}

	/**
	 * 外卖订单提交支付
	 */
	private void payOrder() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.WAIMAI_COMIT_ORDER_LAST,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.e("string", "log  == " + s);
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								show("下单成功");
								sendBroadcast(new Intent("success"));
								sendAligs();
								startIntent(PayOrderSetActivity.this, WaiMaiOrdersListActivity.class);
								// setResult keeps only its last code, so the activity returns
								// RESULT_OK.
								setResult(300);
								setResult(RESULT_OK);
								finish();
							} else if (object.getInt("status") == 717) {
								show(object.getString("msg"));
								startIntent(PayOrderSetActivity.this, YuEChargeActivity.class);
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
				String uid = SharedPreferenceUtils.getUid(PayOrderSetActivity.this);
				map.put("uid", uid);
				map.put("logs_id", log_id + "");
				return map;
			}
		};
		queue.add(stringRequest);
	}

	/**
	 * 余额支付
	 */
	private void yuEZhiFu() {

		loadingDialog.show();
		// This local url hides the field chosen in onCreate, so the order's commit URL is not used
		// here.
		String url = "";
		if (SharedPreferenceUtils.getPtype(this).equals("0")) {
			ptype = "1";
			url = "https://app.example/index.php?g=app&m=city&a=acfpay&uid=" + getUid() + "&logs_id="
					+ log_id + "&ptype=" + ptype;
		} else if (SharedPreferenceUtils.getPtype(this).equals("1")) {
			ptype = "2";
			url = "https://app.example/index.php?g=app&m=city&a=acfpay&uid=" + getUid() + "&logs_id="
					+ log_id + "&ptype=" + ptype;
		}else {
			url = "https://app.example/index.php?g=app&m=person&a=finalpay";
		}

		// The test reads the ptype field, which the last branch above leaves unchanged, so the
		// POST path runs only while ptype still holds its initial empty value.
		if (ptype.equals("1") || ptype.equals("2")) {

			StringRequest string = new StringRequest(Request.Method.GET, url,
					new Listener<String>() {
						@Override
						public void onResponse(String s) {
							Log.e("address", s);
							try {
								JSONObject object = new JSONObject(s);
								if (object.getInt("status") == 200) {
									show(object.getString("msg"));
									sendAligs();
									sendBroadcast(new Intent("success"));
									setResult(RESULT_OK);
									finish();
								} else if (object.getInt("status") == 319) {

									android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PayOrderSetActivity.this);
									builder.setMessage("余额不足，是否充值");
									builder.setPositiveButton("立刻充值", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Uses the application context to start the recharge
											// screen from inside the dialog callback.
											Constanst.startIntent(getApplicationContext(), YuEChargeActivity.class);
										}
									});
									builder.setNegativeButton("再等等", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.setCancelable(true);
									builder.show();

								} else {
									Log.e("address", "mss =   " + object.getString("msg"));
									show(object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								loadingDialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					show(getResources().getString(R.string.wait_moment));
					loadingDialog.dismiss();
				}
			});
			queue.add(string);
		} else {

			StringRequest string = new StringRequest(Request.Method.POST, url,
					new Listener<String>() {

						@Override
						public void onResponse(String s) {
							Log.e("address", s);
							try {
								JSONObject object = new JSONObject(s);
								if (object.getInt("status") == 200) {

									show(object.getString("msg"));
									sendAligs();
									sendBroadcast(new Intent("success"));
									setResult(RESULT_OK);

									finish();
								} else if (object.getInt("status") == 717) {

									android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PayOrderSetActivity.this);
									builder.setMessage("余额不足，是否充值");
									builder.setPositiveButton("立刻充值", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Constanst.startIntent(getApplicationContext(), YuEChargeActivity.class);
										}
									});
									builder.setNegativeButton("再等等", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.setCancelable(true);
									builder.show();

								} else {
									Log.e("address", "mss =   " + object.getString("msg"));
									show(object.getString("msg"));

								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								loadingDialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					show(getResources().getString(R.string.wait_moment));
					loadingDialog.dismiss();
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
			queue.add(string);
		}

	}

	/**
	 * 获取地址列表
	 */
	private void getAddress() {
		StringRequest string = new StringRequest(Request.Method.GET,
				"http://app.example/index.php?g=app&m=person&a=showaddr&uid="
						+ getUid(), new Listener<String>() {

			@Override
			public void onResponse(String s) {
				Log.e("address", s);
				try {
					JSONObject object = new JSONObject(s);
					if (object.getInt("status") == 200) {
						JSONArray addressArray = object.getJSONArray("addr");
						listDatas = JSON.parseArray(addressArray.toString(),
								OrderSetAddressEntity.class);
						if (listDatas.size() < 1) {
							rl_no_address.setVisibility(View.VISIBLE);
						} else {
							addr_id = listDatas.get(0).getAddr_id();
							rl_no_address.setVisibility(View.GONE);
						}
						Log.e("addr_id", "ss  " + addr_id);
						adapter = new OrderSetAddressAdapter(listDatas,
								PayOrderSetActivity.this, handler, "adapter");
						listview_address_list.setAdapter(adapter);

						adapter.notifyDataSetChanged();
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
		queue.add(string);

	}

	/**
	 * Checks the form fields in order and stops at the first failure with a prompt. For example, a
	 * filled name with an empty city shows the city prompt and returns false. The phone must
	 * measure at least 11 by MyTextUtils.getSize, and the business picker text is not checked.
	 */
	private boolean CheckTiaoJian() {
		if (MyTextUtils.getSize(et_name.getText().toString()) < 1) {
			show("请输入名字");
			return false;
		} else if (MyTextUtils.getSize(et_city.getText().toString()) < 1) {
			show("请输入城市");
			return false;
		} else if (MyTextUtils.getSize(et_jiequ.getText().toString()) < 1) {
			show("请输入小区");
			return false;
		} else if (MyTextUtils.getSize(et_address.getText().toString()) < 1) {
			show("请输入地址");
			return false;
		} else if (MyTextUtils.getSize(et_phone.getText().toString()) < 11) {
			show("请输入电话");
			return false;
		}
		return true;
	}

	/**
	 * Posts a new address. The picker ids come from the last selections and are empty if a picker
	 * was never used. On 200 it refreshes the list and closes the dialog; otherwise it keeps the
	 * dialog open with the server message.
	 */
	private void addAddress() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://app.example/index.php?g=app&m=person&a=addaddr",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								show("添加成功");
								getAddress();
								dialog_add_address.dismiss();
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
				map.put("uid", getUid());
				map.put("name", et_name.getText().toString());
				map.put("area_id", area_id);
				map.put("city_id", city_id);
				map.put("business_id", business_id);
				map.put("mobile", et_phone.getText().toString());
				map.put("addr", et_address.getText().toString());

				return map;
			}
		};
		queue.add(stringRequest);
	}

	/**
	 * Same form as addAddress plus the addr_id of the row at mPosition, which the handler set
	 * before opening the dialog. Unlike addAddress, a network error also closes the dialog.
	 */
	private void changeAddress() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://app.example/index.php?g=app&m=person&a=editaddr",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							Log.e("addressd", "  " + s);
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								show("修改成功");
								dialog_add_address.dismiss();
								getAddress();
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
				dialog_add_address.dismiss();
				show(getResources().getString(R.string.wait_moment));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", getUid());
				map.put("name", et_name.getText().toString());
				map.put("area_id", area_id);
				// Read at send time, so mPosition must still index the same row in listDatas when
				// the request is built.
				map.put("addr_id", listDatas.get(mPosition).getAddr_id());
				map.put("city_id", city_id);
				map.put("business_id", business_id);
				map.put("mobile", et_phone.getText().toString());
				map.put("addr", et_address.getText().toString());
				return map;
			}
		};
		queue.add(stringRequest);
	}

	/**
	 * Called from the handler when an adapter sends arg1 1. It posts the addr_id of row mPosition
	 * and reloads the list on success.
	 */
	public void setDefault() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://app.example/index.php?g=app&m=person&a=setaddr",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							Log.e("addressd", "  " + s);
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								show("设置成功");
								dialog_add_address.dismiss();
								getAddress();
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
				dialog_add_address.dismiss();
				show(getResources().getString(R.string.wait_moment));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", getUid());
				map.put("addr_id", listDatas.get(mPosition).getAddr_id());
				return map;
			}
		};
		queue.add(stringRequest);
	}

	/**
	 * In edit mode it fills the text fields from row mPosition; in add mode it clears them. Either
	 * way, the city, area and business texts and their ids keep the values from the previous use.
	 */
	private void showDialog() {
		if (isAdapter) {
			et_phone.setText(listDatas.get(mPosition).getMobile());
			et_name.setText(listDatas.get(mPosition).getName());
			et_address.setText(listDatas.get(mPosition).getAddr());
			tv_head.setText("修改地址");
			tv_add_address_commit.setText("立即修改");
		} else {
			et_phone.setText("");
			et_name.setText("");
			et_address.setText("");
			tv_head.setText("增加地址");
			tv_add_address_commit.setText("添加地址");
		}
		// Re-attaches the same form view before each show of the reused dialog.
		dialog_add_address.setView(view);
		dialog_add_address.show();

	}

	/**
	 * Pairs with the registration in onCreate, so the receiver no longer fires once the screen is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 支付成功回调
	 */
	private void getFinale() {
		Log("action", " 支付success");
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://app.example/index.php?g=app&m=person&a=finalpay",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								show("支付成功");
								sendAligs();
								setResult(RESULT_OK);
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
				dialog_add_address.dismiss();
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

	/**
	 * 给商家发增加订单提醒
	 */
	private void sendAligs() {
		Log.e("alias", "http://app.example/index.php?g=app&m=shopcenter&a=jpush_shop&user_id=" + shop_id);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				"http://app.example/index.php?g=app&m=shopcenter&a=jpush_shop&user_id=" + shop_id,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							if (s.contains("1000000")) {
								Log("alias", "success");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				show(getResources().getString(R.string.wait_moment));
			}
		});
		queue.add(stringRequest);
	}
}
