/*
 * Shows a paged list of goods fetched over HTTP, either as a filtered listing or as a keyword
 * search, with four filter checkboxes (category, area, business circle, ordering) whose option
 * names appear in the shared overlay list lv_show. onCreate picks the mode from the intent extras
 * and makes the first request. After that, a request starts only on a filter pick, a pull-down
 * (page reset) or a pull-up (next page). The filter values cat, area, business and order, the page
 * number p and the isFirst flag are fields shared by the request builders and the UI callbacks,
 * and each request reads them as they stand when it is built. Responses also carry the filter
 * option lists, which become the name lists the filter menus display.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galteria.Constants.Loading;
import com.galteria.adapter.MoreKtvTiaojianAdapter;
import com.galteria.adapter.ShangJiaCategory2Adapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.BussinessEntity;
import com.galteria.entity.ShangJiaCategory2Entity;
import com.galteria.entity.areaEntity;
import com.galteria.entity.shopcateEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.http.QueuePool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedWindMoreAcitvity extends BaseActivity implements AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * The four filter checkboxes, in the order initView adds them; checked() walks this list to
	 * keep at most one of them checked.
	 */
	private List<CheckBox> boxs;

	private String[] location;
	/**
	 * Category id sent as the cat parameter; starts empty, may come from the intent, and is
	 * replaced by a category pick in lv_show.
	 */
	private String cat;
	/**
	 * True when the next loadContent response should replace the list rather than append to it;
	 * set by a pull-down or a filter pick and cleared after each parsed response.
	 */
	private boolean isFirst = true;
	/**
	 * 返回
	 */
	private TextView tv_back;
	/**
	 * 首页
	 */
	private TextView ib_shouye;
	/**
	 * 分类
	 */
	private CheckBox rb_shouye;
	/**
	 * 区域
	 */
	private CheckBox rb_guanzhu;
	/**
	 * 商圈
	 */
	private CheckBox rb_my;
	/**
	 * 排序规则按时间，销量
	 */
	private CheckBox rb_order_paixu;
	/**
	 * Overlay list showing the options of whichever filter checkbox is open; a pick here sets that
	 * filter and reloads.
	 */
	private ListView lv_show;
	private PullToRefreshListView listView_content;
	private LinearLayout content_radiogroup;
	private Dialog dialog;
	/**
	 * 数据为空
	 */
	private LinearLayout ll_nodatas;

	/**
	 * 分类
	 */
	private List<shopcateEntity> shopDatas;
	/**
	 * 区域
	 */
	private List<areaEntity> areaDatas;
	/**
	 * 商圈
	 */
	private List<BussinessEntity> businessDatas;
	/**
	 * 排序规则
	 */
	private List<String> orderDatas;

	private MoreKtvTiaojianAdapter stringdapter;
	private ShangJiaCategory2Adapter adapter;
	/**
	 * Rows of the content list; replaced on a first page and grown by later pages in loadContent.
	 */
	private List<ShangJiaCategory2Entity> listDatas;

	private List<areaEntity> areaList;
	private List<shopcateEntity> shopcateList;

	private List<String> strings;
	/**
	 * Option names kept parallel by index to shopDatas, areaDatas and businessDatas, so a position
	 * picked in lv_show maps to the entity at the same index.
	 */
	private List<String> shopStrings;
	private List<String> areaStrings;
	private List<String> orderString;
	private List<String> bussinessString;
	private String area;
	private String business;
	private String order;
	/**
	 * Search text; stays null unless the intent asked for a search, and a non-null value is what
	 * routes loadContent to searchContent.
	 */
	private String key_word;
	/**
	 * Sent only in the search request; defaults to "1".
	 */
	private String city_id;

	/**
	 * 1-based page number sent as p; advanced by each parsed loadContent response and reset to 1
	 * by a pull-down or a filter pick.
	 */
	private int p = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty filters are still sent, as empty parameters such as "&area=".
		cat = "";
		area = "";
		business="";
		order = "";
		city_id = "1";
		setContentView(R.layout.activity_shang_jia_category);
		Intent intent = getIntent();
		location = SharedPreferenceUtils.getLngLat(RedWindMoreAcitvity.this);
		/**
		 * 初始化控件
		 */
		initView();
		/**
		 * 初始化监听
		 */
		initListener();

		// isTrue defaults to true, so an intent without it takes the listing path; false switches
		// to keyword search with an int city_id extra, where a missing value means 1 and, for
		// example, 3 becomes "3".
		if (intent.getBooleanExtra("isTrue", true)) {
			cat=intent.getStringExtra("cat");
			// A non-empty "where" also takes city_id from the string extra; both load content.
			if (intent.getStringExtra("where").equals("")) {
				loadContent();
			} else {
				Log.e("redwind", "dddddddd");
				city_id = intent.getStringExtra("city_id");
				loadContent();
			}
		}else {
			key_word = intent.getStringExtra("key_word");
			city_id = intent.getIntExtra("city_id",1)+"";
			searchContent();
		}

	}

	/**
	 * 搜索
	 */
	private void searchContent() {
		
		Log.e("keyword", "sousuodd   http://9easylife.com/index.php?g=app&"
						+ "area="
						+ area
						+ "&city_id="
						+ city_id
				+ "&p="+p+"&keyword="
						+ key_word 
			+ "&m=city&cat="
						+ cat
						+ "&order=" + order
						+ "&a=good_search"
						+ "&business=" + business);

		dialog.show();
		String word = key_word;
		try {
			// The request carries the UTF-8 percent-encoded form; key_word keeps the raw text for the next search.
			word = URLEncoder.encode(key_word, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestQueue queue = QueuePool.getInstance().getQueue();
		// Only the keyword is encoded; area, cat, order and business go into the query as they
		// are. With all filters empty and p=1 the query ends
		// "&p=1&keyword=...&m=city&cat=&order=&a=good_search&business=".
		StringRequest request = new StringRequest(Method.GET,
				"http://9easylife.com/index.php?g=app&" + "area=" + area + "&" + "city_id=" + city_id + "&" +"p="+p + "&"+ "keyword=" + word + "&m=city&cat="
						+ cat + "&order=" + order + "&a=good_search"
						+ "&business=" + business
				, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
								Log.e("keyword", "dd   " + response);
							
							JSONObject object = new JSONObject(response);
							// Search results sit under "ser", with list, shopcate, area and biz
							// arrays; any other status leaves the list untouched, and a missing
							// key throws JSONException, which is only printed.
							if (object.getInt("status") == 200) {
								
								JSONObject obj = object.getJSONObject("ser");
								JSONArray listArray = obj.getJSONArray("list");
								shopStrings = new ArrayList<String>();
								areaStrings = new ArrayList<String>();
								orderString = new ArrayList<String>();
								bussinessString = new ArrayList<String>();
								JSONArray shopcateArray = obj.getJSONArray("shopcate");
								JSONArray areaArray = obj.getJSONArray("area");
								JSONArray businessArray = obj.getJSONArray("biz");

								
								areaDatas = com.alibaba.fastjson.JSON.parseArray(areaArray.toString(),
										areaEntity.class);
								
								shopDatas = com.alibaba.fastjson.JSON.parseArray(shopcateArray.toString(),
										shopcateEntity.class);
								
								businessDatas = com.alibaba.fastjson.JSON.parseArray(businessArray.toString(),
										BussinessEntity.class);
								
								// Names are added at index i, keeping each name list aligned with
								// its entity list for onItemClick.
								for (int i = 0; i < businessDatas.size(); i++) {

									bussinessString.add(i, businessDatas.get(i).getBusiness_name());
								}
								
								for (int i = 0; i < shopDatas.size(); i++) {

									shopStrings.add(i, shopDatas.get(i).getCate_name());
								}

								for (int i = 0; i < areaDatas.size(); i++) {

									areaStrings.add(i, areaDatas.get(i).getArea_name());
								}
								// Search always replaces the list and the adapter; it neither
								// appends nor changes p.
								listDatas =com.alibaba.fastjson.JSON.parseArray(listArray.toString(),
										ShangJiaCategory2Entity.class);
								adapter = new ShangJiaCategory2Adapter(listDatas,getApplicationContext());
								listView_content.getRefreshableView().setAdapter(adapter);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block dismisses the loading dialog whether parsing
							// succeeded or not.
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

						// Network or HTTP failures only show a try-later message; the list and
						// paging state stay as they were.
						show("请稍后再试");
					}
				}) {

		};

		queue.add(request);
		dialog.dismiss();
		listView_content.onPullUpRefreshComplete();
		listView_content.onPullDownRefreshComplete();
	}

	/**
	 * 获取内容
	 */
	private void loadContent() {

		if (key_word != null) { // keyword search: filters, pull-down and pull-up refine the search
			searchContent();
			return;
		}
		dialog.show();

		RequestQueue queue = QueuePool.getInstance().getQueue();
		StringRequest request = null;
		Log.e("keyword", "sousuo   http"
								+ "://9easylife.com/index.php?g=app&m=city&a=moreredwine&"
							 +"cat="+cat	
								+ "&area=" + area + "&order=" + order
								+ "&business=" + business
								+ "&p="+p);
		request = new StringRequest(Method.GET,
				"http://9easylife.com/index.php?g=app&m=city&a=moreredwine&"
					+"cat="+cat	+ "&area=" + area + "&order=" + order
						+ "&business=" + business + "&p=" + p, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// A non-200 status skips the list update but still falls through to
							// clear isFirst and advance p.
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								// The listing payload nests everything under a "list" object whose
								// own "list" array holds the rows.
								JSONObject listObject = object.getJSONObject("list");
								JSONArray listArray = listObject.getJSONArray("list");

								// A successful response undoes an earlier no-data state.
								listView_content.setVisibility(View.VISIBLE);
								ll_nodatas.setVisibility(View.GONE);
								shopcateList = com.alibaba.fastjson.JSON.parseArray(listArray.toString(),
										shopcateEntity.class);
								areaList = com.alibaba.fastjson.JSON.parseArray(listArray.toString(),
										areaEntity.class);

								// The first page (initial load, pull-down or a new filter, or any
								// page while no list is shown yet) replaces the list and rebuilds
								// the filter option names from shopcate, area and biz; later pages
								// are appended to listDatas and only notify the adapter.
								if (isFirst || adapter == null) {

									shopStrings = new ArrayList<String>();
									areaStrings = new ArrayList<String>();
									orderString = new ArrayList<String>();
									bussinessString = new ArrayList<String>();

									JSONArray shopcateArray = listObject.getJSONArray("shopcate");
									JSONArray areaArray = listObject.getJSONArray("area");
									JSONArray businessArray = listObject.getJSONArray("biz");

									areaDatas = com.alibaba.fastjson.JSON.parseArray(areaArray.toString(),
											areaEntity.class);
									shopDatas = com.alibaba.fastjson.JSON.parseArray(shopcateArray.toString(),
											shopcateEntity.class);
									businessDatas = com.alibaba.fastjson.JSON.parseArray(businessArray.toString(),
											BussinessEntity.class);

									for (int i = 0; i < businessDatas.size(); i++) {

										bussinessString.add(i, businessDatas.get(i).getBusiness_name());
									}
									for (int i = 0; i < shopDatas.size(); i++) {

										shopStrings.add(i, shopDatas.get(i).getCate_name());
									}

									for (int i = 0; i < areaDatas.size(); i++) {

										areaStrings.add(i, areaDatas.get(i).getArea_name());
									}

									listDatas = com.alibaba.fastjson.JSON.parseArray(listArray.toString(),
											ShangJiaCategory2Entity.class);
									
									adapter = new ShangJiaCategory2Adapter(listDatas, getApplicationContext());
									listView_content.getRefreshableView().setAdapter(adapter);
									
									isFirst = false;
								} else {

									// Later page, for example p=2 after the first load: its rows
									// are parsed separately and appended to listDatas, the list
									// given to the adapter when it was built, and then the adapter
									// is notified.
									List<ShangJiaCategory2Entity> listData = com.alibaba.fastjson.JSON
											.parseArray(listArray.toString(), ShangJiaCategory2Entity.class);
									listDatas.addAll(listData);

									adapter.notifyDataSetChanged();
									

								}
							}
							isFirst = false;
							// Trace: the first load sends p=1, then p becomes 2; a pull-up sends
							// p=2 and appends, leaving 3; a pull-down resets to 1 and replaces. A
							// JSONException skips this increment, so the same page is requested
							// again.
							p++;
						} catch (JSONException e) {

							e.printStackTrace();

							// An unparsable or incomplete response swaps the list for the no-data
							// view; p and isFirst stay unchanged.
							ll_nodatas.setVisibility(View.VISIBLE);
							listView_content.setVisibility(View.GONE);
						} finally {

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

		queue.add(request);
		// As in searchContent, these run right after enqueueing, not after the response; the
		// response's finally block dismisses the dialog again.
		dialog.dismiss();
		listView_content.onPullUpRefreshComplete();
		listView_content.onPullDownRefreshComplete();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		ib_shouye = (TextView) findViewById(R.id.ib_shouye);
		ll_nodatas = (LinearLayout) findViewById(R.id.ll_nodatas);
		ib_shouye.setVisibility(View.INVISIBLE);
		rb_shouye = (CheckBox) findViewById(R.id.rb_shouye);
		rb_guanzhu = (CheckBox) findViewById(R.id.rb_guanzhu);
		rb_my = (CheckBox) findViewById(R.id.rb_my);
		rb_order_paixu = (CheckBox) findViewById(R.id.rb_order_paixu);
		dialog = Loading.getLoding(RedWindMoreAcitvity.this);
		areaList=new ArrayList<areaEntity>();
		boxs = new ArrayList<CheckBox>();
		
		
		shopcateList=new ArrayList<shopcateEntity>();
		shopDatas = new ArrayList<shopcateEntity>();
		businessDatas = new ArrayList<BussinessEntity>();
		areaDatas = new ArrayList<areaEntity>();
		orderDatas = new ArrayList<String>();
		shopStrings = new ArrayList<String>();
		areaStrings = new ArrayList<String>();
		orderString = new ArrayList<String>();
		bussinessString = new ArrayList<String>();
		// checked() iterates in this order, and it must include every filter box so that opening
		// one closes the others.
		boxs.add(rb_shouye);
		boxs.add(rb_guanzhu);
		boxs.add(rb_my);
		boxs.add(rb_order_paixu);
		lv_show = (ListView) findViewById(R.id.lv_show);
		listView_content = (PullToRefreshListView) findViewById(R.id.listView_content);
		// Both pull directions are enabled; the listener below decides whether a pull resets or
		// extends the list.
		listView_content.setPullLoadEnabled(true);
		listView_content.setPullRefreshEnabled(true);
		listView_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts over from page 1 and marks the next response to replace both
				// the list and the option names.
				p=1;
				isFirst=true;
				loadContent();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up keeps p, which already points at the next page after the previous
				// parsed response.
				isFirst=false;
				loadContent();
			}

		});

		ib_shouye = (TextView) findViewById(R.id.ib_shouye);
		tv_back = (TextView) findViewById(R.id.tv_back);
		content_radiogroup = (LinearLayout) findViewById(R.id.content_radiogroup);
		listDatas = new ArrayList<ShangJiaCategory2Entity>();
		// Fixed ordering options; positions 0 and 1 become order values "1" and "2" in
		// onItemClick.
		orderDatas.add("按照时间");
		orderDatas.add("按照销量");

		ib_shouye.setVisibility(View.INVISIBLE);
		dialog = Loading.getLoding(RedWindMoreAcitvity.this);
	}

	@Override
	public void initListener() {
		// Relies on initView having found every view. The activity itself handles clicks on the
		// back view and the filter boxes, plus item clicks on both the content list and lv_show.
		tv_back.setOnClickListener(this);
		
		listView_content.getRefreshableView().setOnItemClickListener(this);
		rb_shouye.setOnClickListener(this);
		rb_guanzhu.setOnClickListener(this);
		rb_my.setOnClickListener(this);
		rb_order_paixu.setOnClickListener(this);
		lv_show.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same handler serves both lists, so the parent decides between a filter pick and
		// opening a product.
		if (parent == lv_show) {
			// checked() leaves at most one box checked, so normally only one branch below runs;
			// each branch toggles its box back off after reading the choice.
			if (rb_shouye.isChecked()) {
				cat = shopDatas.get(position).getCate_id();
				rb_shouye.toggle();
			}

			if (rb_guanzhu.isChecked()) {
				area = areaDatas.get(position).getArea_id();
				rb_guanzhu.toggle();
			}

			if (rb_order_paixu.isChecked()) {
				// Position 0 (by time) gives "1" and position 1 (by sales) gives "2".
				order = (position + 1) + "";
				rb_order_paixu.toggle();
			}

			if (rb_my.isChecked()) {
				business = businessDatas.get(position).getBusiness_id();
				rb_my.toggle();
			}

			lv_show.setVisibility(View.INVISIBLE);

		// Any filter pick restarts from page 1 and replaces the list, while the other filters keep
		// their values.
		p=1;
			isFirst=true;
			loadContent();

		} else {

			// A content row click opens ShoppingDetails with the goods_id of the listDatas entry
			// at the clicked position.
			Intent intent = new Intent(this, ShoppingDetails.class);
			intent.putExtra("goods_id",listDatas.get(position).getGoods_id());
			startActivity(intent);

		}
	}

	/**
	 * Required by RadioGroup.OnCheckedChangeListener; does nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		// A CheckBox has already flipped when onClick runs, so isChecked tells whether its menu is
		// being opened or closed.
		case R.id.rb_shouye:
			if (rb_shouye.isChecked()) {
				checked(rb_shouye);
				strings = shopStrings;
				stringdapter = new MoreKtvTiaojianAdapter(shopStrings, getApplicationContext());

				lv_show.setAdapter(stringdapter);
				lv_show.setVisibility(View.VISIBLE);
			} else {
				lv_show.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.rb_guanzhu:
			if (rb_guanzhu.isChecked()) {
				checked(rb_guanzhu);
				strings = areaStrings;
				stringdapter = new MoreKtvTiaojianAdapter(areaStrings, getApplicationContext());

				lv_show.setAdapter(stringdapter);
				lv_show.setVisibility(View.VISIBLE);
			} else {
				lv_show.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.rb_my:
			if (rb_my.isChecked()) {
				checked(rb_my);
				// Business circle names come from the biz array of the last response that rebuilt
				// them.
				stringdapter = new MoreKtvTiaojianAdapter(bussinessString, getApplicationContext());

				lv_show.setAdapter(stringdapter);
				lv_show.setVisibility(View.VISIBLE);
			} else {
				lv_show.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.rb_order_paixu:
			if (rb_order_paixu.isChecked()) {
				checked(rb_order_paixu);
				strings = orderString;
				// The ordering menu shows the fixed orderDatas options, not names from a response.
				stringdapter = new MoreKtvTiaojianAdapter(orderDatas, getApplicationContext());

				lv_show.setAdapter(stringdapter);
				lv_show.setVisibility(View.VISIBLE);
			} else {
				lv_show.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 取消其他筛选项的选中状态
	 */
	private void checked(CheckBox v) {

		// Unchecks every box except v and leaves v as it is; for example, opening area while
		// category is open clears category.
		for (int i = 0; i < boxs.size(); i++) {
			if (v != boxs.get(i)) {
				boxs.get(i).setChecked(false);
			}
		}
	}
}
