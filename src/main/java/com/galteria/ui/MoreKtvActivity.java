/*
 * Shows a paged, pull-to-refresh list of shops fetched from a search endpoint, with four checkbox
 * tabs that each open a shared option list for filtering. Startup reads the "cat", "city_id" and
 * "fromwhere" extras and the stored coordinates, then picks one of three loaders based on
 * "fromwhere". On the first successful response (isFirst) a loader builds the filter option lists
 * from the same payload and creates the list adapter. Later responses append rows and advance page
 * p. Picking an option sets cat, area, business or order, resets the page and reloads through
 * getData. Tapping a shop row opens its detail screen.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.MoreKtvAdapter;
import com.galteria.adapter.MoreKtvTiaojianAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.BussinessEntity;
import com.galteria.entity.MoreKtvEntity;
import com.galteria.entity.areaEntity;
import com.galteria.entity.shopcateEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreKtvActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView listView_content;
	private ListView listView_tiaojian;
	private TextView tv_back;
	private TextView ib_shouye;
	private CheckBox rb_shouye;// 分类
	private CheckBox rb_guanzhu;// 区域
	private CheckBox rb_my;// 商圈
	private CheckBox rb_order_paixu;// 排序
	/**
	 * Holds the four filter tabs so checked() can uncheck every tab except the one just tapped.
	 */
	private List<CheckBox> boxs;
	private MoreKtvAdapter adapter;
	private MoreKtvTiaojianAdapter stringdapter;
	private List<shopcateEntity> shopDatas;
	private List<String> shopStrings;
	/**
	 * Category sent as the cat query parameter; it starts from the "cat" extra and changes when a
	 * category option is picked.
	 */
	private String cat = "";
	private List<BussinessEntity> businessDatas;
	private List<String> bussinessString;
	private List<areaEntity> areaDatas;
	private List<String> areaStrings;
	private String city_id;
	/**
	 * area, business and order stay empty until an option is picked, so they go out as empty query
	 * parameters.
	 */
	private String area = "";
	private String business = "";
	private String order = "";
	private List<String> orderDatas;
	private List<String> orderString;
	/**
	 * Page number sent as p. resetPage sets it back to 1, and it goes up by one after each
	 * status-200 response, so each pull-up asks for the page after the last one received.
	 */
	private Integer p = 1;
	private List<MoreKtvEntity> listDatas;
	/**
	 * When true, the next successful response replaces the list and rebuilds the filter labels.
	 * When false, the response is appended to the current list.
	 */
	private boolean isFirst = true;
	private List<String> strings;
	private String lng = "";
	private String lat = "";
	private Dialog dialog;
	private HttpUtils httputils;
	RequestQueue queue;
	private boolean isLoad = true;
	/**
	 * Keeps the launch category so the leading "all" category option can restore it after other
	 * categories were picked.
	 */
	private String cats_id;
	String where;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_ktv);
		httputils = new HttpUtils(3000);
		Intent intent = getIntent();
		try {
			cat = intent.getStringExtra("cat");
			// Copies the launch category before any option can change cat.
			cats_id = cat;
			city_id = intent.getStringExtra("city_id");
		} catch (Exception e) {

		}
		// The Volley queue must exist before any loader runs, since each loader adds its request
		// to it.
		queue = Volley.newRequestQueue(this);
		// initView runs first because it creates the dialog, list and tab views that initListener
		// and every loader use.
		initView();
		initListener();
		// Index 0 holds latitude and index 1 longitude. Both are read before any loader because
		// each request URL is built from these fields when the request is made.
		String[] strings = SharedPreferenceUtils.getLngLat(this);
		lng = strings[1];
		lat = strings[0];
		where = intent.getStringExtra("fromwhere");
		// An empty "fromwhere" runs the filtered getData. "shouyefrag" runs loadContent2. Any
		// other value runs getWhere, which sends no filter parameters.
		if (where.equals("")) {
			getData();
		} else if(where.equals("shouyefrag")){
			loadContent2();
		}else if (!where.equals("")) {
			getWhere();
		}
	}

	/**
	 * Sends the same parameters as getData, including city_id, page and coordinates, and handles
	 * the response the same way. A response without a "list" key throws here, so nothing is shown
	 * and only the finally block runs.
	 */
	private void loadContent2() {
		dialog.show();
		StringRequest request = new StringRequest(Method.GET,
				"http://app.example/index.php?" + "g=app&a=search&m=city&cat=" + cat
						+ "&area=" + area + "&order=" + order + "&business="
						+ business + "&city_id=" + city_id + "&p=" + p
						+ "&lng=" + lng + "&lat=" + lat,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							// Success is decided by the "status" field in the JSON body, not by
							// the HTTP status.
							if (object.getInt("status") == 200) {
								JSONObject obj = object.getJSONObject("ser");
								JSONArray listArray = obj.getJSONArray("list");
								if (isFirst) {
									shopStrings = new ArrayList<String>();
									areaStrings = new ArrayList<String>();
									orderString = new ArrayList<String>();
									bussinessString = new ArrayList<String>();
									JSONArray shopArray = obj
											.getJSONArray("shopcate");
									shopDatas = JSON.parseArray(
											shopArray.toString(),
											shopcateEntity.class);
									JSONArray areaArray = obj
											.getJSONArray("area");
									areaDatas = JSON.parseArray(
											areaArray.toString(),
											areaEntity.class);
									JSONArray businessArray = obj
											.getJSONArray("biz");
									businessDatas = JSON.parseArray(
											businessArray.toString(),
											BussinessEntity.class);
									for (int i = 0; i < businessDatas.size(); i++) {
										bussinessString.add(
												i,
												businessDatas.get(i)
														.getBusiness_name());
									}
									// orderDatas is shown directly by the sort tab. orderString is
									// created empty and is not filled here.
									JSONArray orderArray = obj
											.getJSONArray("order");
									orderDatas = JSON.parseArray(
											orderArray.toString(), String.class);
									// Category labels get a fixed leading entry at index 0, so
									// label i maps to shopDatas.get(i - 1). With 3 categories
									// there are 4 labels, and picking position 2 selects
									// shopDatas.get(1).
									shopStrings.add(0, "全部分类");
									for (int i = 1; i < shopDatas.size() + 1; i++) {
										shopStrings.add(i, shopDatas.get(i - 1)
												.getCate_name());
									}
									for (int i = 0; i < areaDatas.size(); i++) {
										areaStrings.add(i, areaDatas.get(i)
												.getArea_name());
									}
									listDatas = JSON.parseArray(
											listArray.toString(),
											MoreKtvEntity.class);
									adapter = new MoreKtvAdapter(listDatas,
											getApplicationContext());
									listView_content.getRefreshableView()
											.setAdapter(adapter);
									isFirst = false;
								} else {
									List<MoreKtvEntity> listDatad = JSON
											.parseArray(listArray.toString(),
													MoreKtvEntity.class);
									listDatas.addAll(listDatad);
									adapter.notifyDataSetChanged();
								}
								// p only advances on status 200, so a page that fails or returns
								// another status is asked for again on the next pull.
								p++;

							} else {
								show(getResources()
										.getString(R.string.wait_moment));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block stops the pull indicators and closes the dialog
							// even when parsing throws a JSONException.
							overLoad();
							dialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						show("请稍后再试");
					}
				}) {

		};
		// queue.add returns at once, so the dismiss and refresh-complete calls below run before
		// any response arrives.
		queue.add(request);
		dialog.dismiss();
		listView_content.onPullUpRefreshComplete();
		listView_content.onPullDownRefreshComplete();
	}

	/**
	 * Main loader, used at startup with an empty "fromwhere", by both pull directions and after a
	 * filter is picked. The URL is built from the current fields when this runs, so callers set
	 * filters and call resetPage before calling it.
	 */
	private void getData() {
		dialog.show();
		Log("url","url = "+"http://app.example/index.php?" + "g=app&a=search&m=city&area=" + area + "&cat="
				+ cat + "&order=" + order + "&business=" + business + "&lng="
				+ lng + "&lat=" + lat + "&p=" + p);
		StringRequest request = new StringRequest(Method.GET,
				"http://app.example/index.php?" + "g=app&a=search&m=city&area=" + area + "&cat="
						+ cat + "&order=" + order + "&business=" + business
						+ "&lng=" + lng + "&lat=" + lat + "&p=" + p + "&city_id=" + city_id,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								JSONObject obj = object.getJSONObject("ser");
								JSONArray listArray;
								// A missing "list" key is treated as an empty array. On a first
								// page the filter labels are still built and an empty list is
								// shown.
								try {
									listArray = obj.getJSONArray("list");
								} catch (JSONException e) {
									
									e.printStackTrace();
									listArray = new JSONArray();
								}
								
								Log("url","url = "+listArray.toString());
								// After resetPage this branch replaces the whole list and builds
								// new label lists. The tabs create a fresh adapter on every click,
								// so they pick up the new lists.
								if (isFirst) {
									shopStrings = new ArrayList<String>();
									areaStrings = new ArrayList<String>();
									orderString = new ArrayList<String>();
									bussinessString = new ArrayList<String>();
									JSONArray shopArray = obj
											.getJSONArray("shopcate");
									shopDatas = JSON.parseArray(
											shopArray.toString(),
											shopcateEntity.class);
									JSONArray areaArray = obj
											.getJSONArray("area");
									areaDatas = JSON.parseArray(
											areaArray.toString(),
											areaEntity.class);
									JSONArray businessArray = obj
											.getJSONArray("biz");
									businessDatas = JSON.parseArray(
											businessArray.toString(),
											BussinessEntity.class);
									for (int i = 0; i < businessDatas.size(); i++) {
										bussinessString.add(
												i,
												businessDatas.get(i)
														.getBusiness_name());
									}
									JSONArray orderArray = obj
											.getJSONArray("order");
									orderDatas = JSON.parseArray(
											orderArray.toString(), String.class);
									shopStrings.add(0, "全部分类");
									for (int i = 1; i < shopDatas.size() + 1; i++) {
										shopStrings.add(i, shopDatas.get(i - 1)
												.getCate_name());
									}
									Log.e("shop", shopStrings.toString());
									for (int i = 0; i < areaDatas.size(); i++) {
										areaStrings.add(i, areaDatas.get(i)
												.getArea_name());
									}
									listDatas = JSON.parseArray(
											listArray.toString(),
											MoreKtvEntity.class);
									adapter = new MoreKtvAdapter(listDatas,
											getApplicationContext());
									listView_content.getRefreshableView()
											.setAdapter(adapter);
									isFirst = false;
									isLoad = false;
								} else {
									// Later pages are parsed separately and appended in place, so
									// the existing adapter only needs a change notification.
									List<MoreKtvEntity> listDatad = JSON
											.parseArray(listArray.toString(),
													MoreKtvEntity.class);
									listDatas.addAll(listDatad);
									adapter.notifyDataSetChanged();
								}
								p++;
								isFirst = false;
							} else {
								show(getResources().getString(
										R.string.wait_moment));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							overLoad();
							dialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The error path stops the pull indicators and closes the dialog itself,
						// because the finally block in onResponse does not run on a network error.
						show("请稍后再试");
						overLoad();
						dialog.dismiss();
					}
				}) {

		};
		queue.add(request);
	}

	/**
	 * Requests only the fixed route, with no filter, page, city or coordinate parameters. p still
	 * advances on success, so later pulls go through getData using the current fields.
	 */
	private void getWhere() {
		dialog.show();
		StringRequest request = new StringRequest(Method.GET,
				"http://app.example/index.php?" + "g=app&m=city&a=search",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							JSONObject object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								JSONObject obj = object.getJSONObject("ser");
								JSONArray listArray = obj.getJSONArray("list");
								if (isFirst) {
									shopStrings = new ArrayList<String>();
									areaStrings = new ArrayList<String>();
									orderString = new ArrayList<String>();
									bussinessString = new ArrayList<String>();
									JSONArray shopArray = obj
											.getJSONArray("shopcate");
									shopDatas = JSON.parseArray(
											shopArray.toString(),
											shopcateEntity.class);
									JSONArray areaArray = obj
											.getJSONArray("area");
									areaDatas = JSON.parseArray(
											areaArray.toString(),
											areaEntity.class);
									JSONArray businessArray = obj
											.getJSONArray("biz");
									businessDatas = JSON.parseArray(
											businessArray.toString(),
											BussinessEntity.class);
									for (int i = 0; i < businessDatas.size(); i++) {
										bussinessString.add(
												i,
												businessDatas.get(i)
														.getBusiness_name());
									}
									JSONArray orderArray = obj
											.getJSONArray("order");
									orderDatas = JSON.parseArray(
											orderArray.toString(), String.class);
									shopStrings.add(0, "全部分类");
									for (int i = 1; i < shopDatas.size() + 1; i++) {
										shopStrings.add(i, shopDatas.get(i - 1)
												.getCate_name());
									}
									Log.e("shop", shopStrings.toString());
									for (int i = 0; i < areaDatas.size(); i++) {
										areaStrings.add(i, areaDatas.get(i)
												.getArea_name());
									}
									listDatas = JSON.parseArray(
											listArray.toString(),
											MoreKtvEntity.class);
									adapter = new MoreKtvAdapter(listDatas,
											getApplicationContext());
									listView_content.getRefreshableView()
											.setAdapter(adapter);
									isFirst = false;
								} else {
									List<MoreKtvEntity> listDatad = JSON
											.parseArray(listArray.toString(),
													MoreKtvEntity.class);
									listDatas.addAll(listDatad);
									adapter.notifyDataSetChanged();
								}
								p++;

							} else {
								// A response whose status is not 200 shows a message, and the list
								// is left as it was.
								show("请稍候");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							overLoad();
							dialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						show("请稍后再试");
						overLoad();
						dialog.dismiss();
					}
				}) {

		};
		queue.add(request);
	}

	@Override
	public void initView() {
		// The loading dialog is created here, and every loader calls show on it, so this must run
		// before any request.
		dialog = Loading.getLoding(this);
		boxs = new ArrayList<CheckBox>();
		// The lists start empty, so a tab tapped before the first response opens an empty option
		// list.
		shopDatas = new ArrayList<shopcateEntity>();
		businessDatas = new ArrayList<BussinessEntity>();
		areaDatas = new ArrayList<areaEntity>();
		orderDatas = new ArrayList<String>();
		listDatas = new ArrayList<MoreKtvEntity>();
		strings = new ArrayList<String>();
		shopStrings = new ArrayList<String>();
		areaStrings = new ArrayList<String>();
		bussinessString = new ArrayList<String>();
		rb_shouye = (CheckBox) findViewById(R.id.rb_shouye);
		rb_guanzhu = (CheckBox) findViewById(R.id.rb_guanzhu);
		rb_my = (CheckBox) findViewById(R.id.rb_my);
		rb_order_paixu = (CheckBox) findViewById(R.id.rb_order_paixu);
		boxs.add(rb_shouye);
		boxs.add(rb_guanzhu);
		boxs.add(rb_my);
		boxs.add(rb_order_paixu);
		listView_content = (PullToRefreshListView) findViewById(R.id.listView_content);
		listView_content.setPullRefreshEnabled(true);
		listView_content.setPullLoadEnabled(true);
		listView_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down sets p to 1 and isFirst to true, so the response replaces the list.
				resetPage();
				getData();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps p, so it fetches the next page and appends it.
				getData();
			}
		});
		listView_tiaojian = (ListView) findViewById(R.id.listView_tiaojian);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ib_shouye = (TextView) findViewById(R.id.ib_shouye);
		ib_shouye.setVisibility(View.INVISIBLE);
	}

	/**
	 * Ends both pull animations, because callers do not track which direction started the load.
	 */
	private void overLoad() {
		listView_content.onPullUpRefreshComplete();
		listView_content.onPullDownRefreshComplete();
	}

	private void resetPage() {
		p = 1;
		isFirst = true;
	}

	/**
	 * Unchecks every tab except v and leaves v's own state alone, so at most one tab and its
	 * option list are active at a time.
	 */
	private void checked(CheckBox v) {
		for (int i = 0; i < boxs.size(); i++) {
			if (v == boxs.get(i)) {

			} else {
				boxs.get(i).setChecked(false);
			}
		}
	}

	@Override
	public void initListener() {
		listView_content.getRefreshableView().setOnItemClickListener(this);
		listView_tiaojian.setOnItemClickListener(this);
		rb_shouye.setOnClickListener(this);
		rb_guanzhu.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		rb_my.setOnClickListener(this);
		rb_order_paixu.setOnClickListener(this);
	}

	/**
	 * The shop list and the option list share this listener; parent tells which one was tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == listView_content.getRefreshableView()) {
			Intent intent = new Intent(getApplicationContext(),
					ShopDetailFinallyActivity.class);
			intent.putExtra("fromwhere", "MoreKtvActivity");
			// Passes the shop_id of the row at the tapped position, together with a fromwhere tag
			// naming this screen.
			intent.putExtra("shop_id", listDatas.get(position).getShop_id());
			startActivity(intent);
		} else if (parent == listView_tiaojian) {
			Log.e("position", position + "");
			// checked() leaves only one tab checked, so normally one branch runs. toggle()
			// unchecks that tab so the next tap on it opens the options again.
			if (rb_shouye.isChecked()) {
				// Position 0 is the leading entry and restores the launch category. Any other
				// position is shifted down by one into shopDatas.
				if (position == 0) {
					cat = cats_id;
				} else {
					cat = shopDatas.get(position - 1).getCate_id();
				}
				rb_shouye.toggle();
			}
			if (rb_guanzhu.isChecked()) {
				area = areaDatas.get(position).getArea_id();
				rb_guanzhu.toggle();
			}
			if (rb_my.isChecked()) {
				business = businessDatas.get(position).getBusiness_id();
				rb_my.toggle();
			}
			if (rb_order_paixu.isChecked()) {
				// The sort value is the 1-based position: picking the first option sends order=1.
				order =position + 1 + "";
				rb_order_paixu.toggle();
			}
			listView_tiaojian.setVisibility(View.INVISIBLE);
			// The page is reset before reloading so the filtered result replaces the list,
			// starting from page 1.
			resetPage();
			getData();
		}
	}

	/**
	 * CheckBox flips its checked state before onClick runs, so isChecked gives the new state. A
	 * tab that was just checked opens its options, and one that was just unchecked hides them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.rb_shouye:
			if (rb_shouye.isChecked()) {
				checked((CheckBox) v);
				strings = shopStrings;
				 Log.e("shop", shopStrings.toString());
				stringdapter = new MoreKtvTiaojianAdapter(shopStrings,
						getApplicationContext());
				listView_tiaojian.setAdapter(stringdapter);
				listView_tiaojian.setVisibility(View.VISIBLE);
			} else {
				listView_tiaojian.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rb_guanzhu:
			if (rb_guanzhu.isChecked()) {
				checked((CheckBox) v);
				strings = areaStrings;
				stringdapter = new MoreKtvTiaojianAdapter(areaStrings,
						getApplicationContext());
				listView_tiaojian.setAdapter(stringdapter);
				listView_tiaojian.setVisibility(View.VISIBLE);
			} else {
				listView_tiaojian.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rb_my:
			if (rb_my.isChecked()) {
				checked((CheckBox) v);
				stringdapter = new MoreKtvTiaojianAdapter(bussinessString,
						getApplicationContext());
				listView_tiaojian.setAdapter(stringdapter);
				listView_tiaojian.setVisibility(View.VISIBLE);
			} else {
				listView_tiaojian.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rb_order_paixu:
			if (rb_order_paixu.isChecked()) {
				checked((CheckBox) v);
				strings = orderString;
				// The sort tab lists orderDatas from the server. strings is set to orderString,
				// which is never filled.
				stringdapter = new MoreKtvTiaojianAdapter(orderDatas,
						getApplicationContext());
				listView_tiaojian.setAdapter(stringdapter);
				listView_tiaojian.setVisibility(View.VISIBLE);
			} else {
				listView_tiaojian.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Builds a new option adapter for the given labels and shows the option list, the same steps
	 * each tab branch in onClick performs.
	 */
	private void setData(List<String> list) {
		stringdapter = new MoreKtvTiaojianAdapter(list, getApplicationContext());
		listView_tiaojian.setAdapter(stringdapter);
		listView_tiaojian.setVisibility(View.VISIBLE);
	}
}
