/*
 * Shows the user's delivery addresses and lets them add one, edit one or mark one as default,
 * talking to a shop server through one Volley queue. onCreate starts two GET requests: getZone
 * fills a three-level chain of pickers (city, area, business), and getAddress loads the address
 * list into an adapter that posts row actions back through handler. Adding and editing share one
 * dialog view whose mode is held in isAdapter. The ids chosen in the pickers (city_id, area_id,
 * business_id) are shared state read when the POST bodies are built. After each successful add,
 * edit or default change, the list is fetched again.
 */
package com.galteria.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.galteria.adapter.OrderSetAddressAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.EndEntity;
import com.galteria.entity.OrderSetAddressEntity;
import com.galteria.entity.SonEntity;
import com.galteria.entity.ZoneEntity;
import com.galteria.galteria2.R;
import com.galteria.pickerview.OptionsPopupWindow;
import com.galteria.utils.MyTextUtils;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址设置
 */
public class AddressSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Areas of the currently chosen city, replaced each time a city is picked and indexed in step
	 * with xiaoquWindowItems.
	 */
	private List<SonEntity> sonDatas;
	/**
	 * Zone tree from getZone; entry i matches entry i of cityWindowItems, which is how a picked
	 * city index maps back to its id and areas.
	 */
	private List<ZoneEntity> zoneDatas;
	/**
	 * The three pickers cascade: a choice in cityWindow refills xiaoquWindow, and a choice there
	 * refills jutiWindow.
	 */
	private OptionsPopupWindow cityWindow;
	private OptionsPopupWindow xiaoquWindow;
	private OptionsPopupWindow jutiWindow;
	private ArrayList<String> cityWindowItems;
	private ArrayList<String> xiaoquWindowItems;
	private ArrayList<String> jutiWindowItems;
	private RequestQueue queue;
	private Dialog dialog;
	/**
	 * One dialog serves both adding and editing; showDialog sets the inflated form view on it
	 * before each show.
	 */
	private AlertDialog dialog_add_address;
	/** 添加地址View */
	private View view;
	@ViewInject(R.id.lv_address_setting)
	private MListView lv_address_setting;
	private OrderSetAddressAdapter adapter;
	@ViewInject(R.id.tv_address_add)
	private TextView tv_address_add;
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	private List<OrderSetAddressEntity> listDatas;
	private TextView tv_close;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_address;
	private TextView et_jiequ, et_juti;
	private TextView et_city;
	private TextView tv_head;
	/**
	 * Ids from the last picker choices; they stay empty until a picker choice sets them and are
	 * sent as they stand in add and edit requests.
	 */
	private String city_id;
	private String area_id;
	/**
	 * Businesses of the currently chosen area, in the same order as jutiWindowItems.
	 */
	private List<EndEntity> endDatas;
	private String business_id;
	private String uid;
	/**
	 * Row index from the last handler message; changeAddress and setDefault use it to look up the
	 * address id in listDatas.
	 */
	private Integer mPosition;
	/**
	 * True when the form edits an existing row, false when it adds one; it chooses the dialog
	 * texts and which request the commit button sends.
	 */
	private boolean isAdapter = false;
	private TextView tv_add_address_commit;
	/**
	 * Handles row actions: arg1 selects the action and what carries the row position, which is
	 * stored in mPosition before either action runs. Example: arg1 2 with what 3 fills the form
	 * from listDatas entry 3 and opens it in edit mode.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int id = msg.arg1;
			mPosition = msg.what;
			if (id == 1)// 设为默认地址
			{
				setDefault();
			} else if (id == 2)// 修改地址
			{
				isAdapter = true;
				showDialog();

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_setting);
		ViewUtils.inject(this);
		city_id = "";
		area_id = "";
		business_id = "";
		zoneDatas = new ArrayList<ZoneEntity>();
		queue = Volley.newRequestQueue(this);
		// Volley delivers responses on the main thread, which is busy until onCreate returns, so
		// the lists and pickers created in initView exist before getZone's or getAddress's
		// listener runs.
		getZone();
		initView();
		initListener();
		getAddress();
	}

	/**
	 * Fetches the address list for the stored uid. On status 200 it replaces listDatas and builds
	 * a new adapter with the handler, so positions sent back later index the fresh list. Other
	 * statuses, parse errors and network errors leave the shown list unchanged.
	 */
	private void getAddress() {
		StringRequest string = new StringRequest(Request.Method.GET,
				"http://shop.example/index.php?g=app&m=person&a=showaddr&uid=" + SharedPreferenceUtils.getUid(this),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log("address", s);
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								JSONArray array = object.getJSONArray("addr");
								listDatas = JSON.parseArray(array.toString(),
										OrderSetAddressEntity.class);
								adapter = new OrderSetAddressAdapter(
										listDatas, AddressSettingActivity.this,
										handler, "et");
								lv_address_setting.setAdapter(adapter);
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
	 * Prefills the form from the listDatas entry at mPosition in edit mode, or clears it in add
	 * mode, then shows the shared dialog. The picker labels and stored ids are not reset here, so
	 * they keep the last choice.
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
		dialog_add_address.setView(view);
		dialog_add_address.show();
		// The keyboard toggle runs on a timer thread 100 ms later, after show() has returned.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	@Override
	public void initView() {
		ib_shouye.setVisibility(View.INVISIBLE);
		uid = SharedPreferenceUtils.getUid(this);
		sonDatas = new ArrayList<SonEntity>();
		cityWindow = new OptionsPopupWindow(this);
		xiaoquWindow = new OptionsPopupWindow(this);
		jutiWindow = new OptionsPopupWindow(this);
		cityWindowItems = new ArrayList<String>();
		xiaoquWindowItems = new ArrayList<String>();
		jutiWindowItems = new ArrayList<String>();
		dialog = Loading.getLoding(this);
		dialog_add_address = new AlertDialog.Builder(this).create();
		view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.add_adress, null);
		tv_head = (TextView) view.findViewById(R.id.tv_head);
		tv_close = (TextView) view.findViewById(R.id.tv_close);
		tv_add_address_commit = (TextView) view
				.findViewById(R.id.tv_add_address_commit);
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_city = (TextView) view.findViewById(R.id.et_city);
		et_jiequ = (TextView) view.findViewById(R.id.et_jiequ);
		et_juti = (TextView) view.findViewById(R.id.et_juti);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_address = (EditText) view.findViewById(R.id.et_address);
		tv_name_share.setText("收货地址");
		listDatas = new ArrayList<OrderSetAddressEntity>();
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		et_city.setOnClickListener(this);
		et_jiequ.setOnClickListener(this);
		et_juti.setOnClickListener(this);
		tv_address_add.setOnClickListener(this);
		tv_close.setOnClickListener(this);
		tv_add_address_commit.setOnClickListener(this);
		// Picking city index n takes the label from cityWindowItems, and the id and area list from
		// zoneDatas entry n. It then rebuilds the area picker and resets it to the first item.
		cityWindow
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						et_city.setText(cityWindowItems.get(options1));
						city_id = zoneDatas.get(options1).getCity_id();
						sonDatas = zoneDatas.get(options1).getList();
						Log("datas", "son   " + sonDatas.toString());
						xiaoquWindowItems = new ArrayList<String>();
						for (int i = 0; i < sonDatas.size(); i++) {
							xiaoquWindowItems.add(sonDatas.get(i)
									.getArea_name());
						}
						xiaoquWindow.setPicker(xiaoquWindowItems);
						xiaoquWindow.setSelectOptions(0);
					}
				});
		xiaoquWindow
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// Skips the update while the area list is empty, as it is before any city
						// has been picked or when the chosen city has no areas.
						if (xiaoquWindowItems.size() > 0) {
							et_jiequ.setText(xiaoquWindowItems.get(options1));
							// The options1 index works for both sonDatas and xiaoquWindowItems
							// because the item list was built from sonDatas in order.
							area_id = sonDatas.get(options1).getArea_id();
							endDatas = sonDatas.get(options1).getList();
							jutiWindowItems = new ArrayList<String>();
							for (int i = 0; i < endDatas.size(); i++) {
								jutiWindowItems.add(endDatas.get(i)
										.getBusiness_name());
							}
							jutiWindow.setPicker(jutiWindowItems);
							jutiWindow.setSelectOptions(0);
						}
					}
				});
		jutiWindow
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// Same empty-list guard as the area picker; the index maps to endDatas
						// because jutiWindowItems was built from it in order.
						if (jutiWindowItems.size() > 0) {
							et_juti.setText(jutiWindowItems.get(options1));
							business_id = endDatas.get(options1)
									.getBusiness_id();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The commit button validates the form first, then sends an edit or an add according to
		// isAdapter.
		switch (v.getId()) {
		case R.id.tv_address_add:
			isAdapter = false;
			showDialog();
			break;
		case R.id.tv_back:
			finish();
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
		case R.id.tv_add_address_commit:
			if (CheckTiaoJian()) {
				if (isAdapter) {
					changeAddress();
				} else {
					addAddress();
				}
			}
			break;
		}
	}

	/**
	 * Checks the fields in order and shows a message for the first one that fails. The phone must
	 * measure at least 11 by MyTextUtils.getSize, and each other checked field at least 1.
	 */
	private boolean CheckTiaoJian() {
		if (MyTextUtils.getSize(et_name.getText().toString()) < 1) {
			show("请输入名字");
			return false;
		}
		if (MyTextUtils.getSize(et_city.getText().toString()) < 1) {
			show("请输入城市");
			return false;
		}
		if (MyTextUtils.getSize(et_jiequ.getText().toString()) < 1) {
			show("请输入区域");
			return false;
		}
		if (MyTextUtils.getSize(et_address.getText().toString()) < 1) {
			show("请输入地址");
			return false;
		}
		if (MyTextUtils.getSize(et_phone.getText().toString()) < 11) {
			show("请输入电话");
			return false;
		}
		return true;
	}

	/**
	 * Posts a new address. On any response the loading dialog closes in finally. On status 200 the
	 * list is reloaded and the form closes; otherwise the server's msg is shown and the form stays
	 * open.
	 */
	private void addAddress() {
		Log.e("ddd", city_id + "  " + area_id + "  " + business_id);
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/index.php?g=app&m=person&a=addaddr", new Response.Listener<String>() {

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
						// On a network failure the form stays open, so the typed values are kept
						// for another try.
						dialog.dismiss();
						show("请稍后再试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				// The uid here comes from getUid(), while the edit and default requests use the
				// uid field set in initView.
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
	 * Works like addAddress but also sends the addr_id of the row at mPosition. A network error
	 * closes both the loading dialog and the form.
	 */
	private void changeAddress() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/index.php?g=app&m=person&a=editaddr", new Response.Listener<String>() {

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
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("name", et_name.getText().toString());
				map.put("area_id", area_id);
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
	 * Marks the row at mPosition as the default by posting only uid and addr_id. It is reached
	 * through the handler with arg1 equal to 1.
	 */
	public void setDefault() {
		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/index.php?g=app&m=person&a=setaddr", new Response.Listener<String>() {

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
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("addr_id", listDatas.get(mPosition).getAddr_id());
				return map;
			}
		};
		queue.add(stringRequest);
	}

	/**
	 * Loads the zone tree. Each shopcate entry becomes a ZoneEntity, its son array becomes
	 * SonEntity items, and each son's end array is parsed by fastjson into EndEntity objects. City
	 * names are then copied in the same order into cityWindowItems, and the city picker starts at
	 * the first entry.
	 */
	private void getZone() {
		StringRequest string = new StringRequest(Request.Method.GET,
				"http://shop.example/index.php?g=app&m=city&a=cab", new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.e("addresssss", s);
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								JSONArray array = object
										.getJSONArray("shopcate");
								for (int i = 0; i < array.length(); i++) {
									ZoneEntity entity = new ZoneEntity();
									JSONObject json = array.getJSONObject(i);
									entity.setCity_id(json
											.getString("city_id"));
									entity.setName(json.getString("name"));
									List<SonEntity> ss = new ArrayList<SonEntity>();
									JSONArray array1 = json
											.getJSONArray("son");
									for (int j = 0; j < array1.length(); j++) {
										SonEntity sonEntity = new SonEntity();
										JSONObject json1 = array1
												.getJSONObject(j);
										sonEntity.setArea_id(json1
												.getString("area_id"));
										sonEntity.setArea_name(json1
												.getString("area_name"));
										JSONArray array2 = json1
												.getJSONArray("end");
										List<EndEntity> es = new ArrayList<EndEntity>();
										// The empty list created above is replaced by the list
										// fastjson returns.
										es = JSON.parseArray(array2.toString(),
												EndEntity.class);
										sonEntity.setList(es);
										ss.add(sonEntity);
									}
									entity.setList(ss);
									zoneDatas.add(entity);
								}
								Log.e("datas", zoneDatas.get(0).getList()
										.toString());
								// This loop keeps cityWindowItems parallel to zoneDatas, which the
								// city picker's listener relies on when it maps an index back to
								// an id.
								for (int i = 0; i < zoneDatas.size(); i++) {
									cityWindowItems.add(zoneDatas.get(i)
											.getName());
								}
								if (cityWindowItems != null) {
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

}
