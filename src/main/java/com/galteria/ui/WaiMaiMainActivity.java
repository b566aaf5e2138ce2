/*
 * Shows a paged, pull-to-refresh list of shops fetched by POST from Constant.WAIMAI_SHANGJIA,
 * filtered by city, category, search keyword and stored coordinates. onCreate reads the stored
 * coordinates and the city and category extras, builds a header row of category icons, wires the
 * listeners and loads the first page. Every reload path (icon tap, search tap, pull down, pull up)
 * goes through initHeadData, and all of them share the fields page and isFirst. When isFirst is
 * true the response replaces the list and its adapter; otherwise the response is appended, and
 * each status-200 response clears isFirst and advances page. Tapping a row saves that shop and
 * opens ShopListDetailActivity.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.ShopListAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.WaiMaiShangJiaEntity;
import com.galteria.galteria2.R;
import com.galteria.http.QueuePool;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaiMaiMainActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	@ViewInject(R.id.tv_search)
	private ImageView tv_search;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView pull_to_refresh_listview;
	
	@ViewInject(R.id.tv_location)
	private TextView tv_location;
	
	private Dialog dialog;
	
	private View head_view;
	
	/**
	 * Backing list for listADapter; a first-page response replaces this reference, which is why
	 * initHeadData builds a new adapter at that point instead of notifying the old one.
	 */
	private List<WaiMaiShangJiaEntity> listDatas;
	
	private  ShopListAdapter listADapter;
	
	/**
	 * Next page number to request; starts at 1 and goes up by one after each status-200 response.
	 */
	private int page = 1 ;
	
	/**
	 * Sent with every list request and passed on to the shop detail screen.
	 */
	private String city_id ;
	
	/**
	 * 类型  
	 */
	private String cate = "";
	
	/**
	 * Index 0 is sent as lat and index 1 as lng in getParams.
	 */
	private String[] locatin = new String[2];
	
	private String keyword = "";
	
	private ImageView iv_1,iv_2,iv_3,iv_4,iv_5,iv_6,iv_7,iv_8;
	
	/**
	 * True means the next response replaces the list rather than appending to it.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wai_mai_main);
		ViewUtils.inject(this);
		
		// Read only once, so a later location change is not used until the activity is created
		// again.
		locatin  = SharedPreferenceUtils.getLngLat(this);
		
		// The fallback to an empty category and city "1" applies only if reading the extras
		// throws; an absent extra simply yields null.
		try {
			city_id = getIntent().getStringExtra("city_id");
			cate = getIntent().getStringExtra("cat_id");
		} catch (Exception e) {
			cate = "";
			city_id = "1";
		}
		
		initView();
		initListener();
		
		tv_search.requestFocus();
		
		// The first load uses page 1 and isFirst true from the field initializers.
		initHeadData();

	}

	@Override
	public void initView() {
		dialog = Loading.getLoding(this);
		
		head_view = LayoutInflater.from(this).inflate(R.layout.wai_mai_main_head_layout, null);
		
		iv_1 = (ImageView) head_view.findViewById(R.id.iv_1);
		iv_2 = (ImageView) head_view.findViewById(R.id.iv_2);
		iv_3 = (ImageView) head_view.findViewById(R.id.iv_3);
		iv_4 = (ImageView) head_view.findViewById(R.id.iv_4);
		iv_5 = (ImageView) head_view.findViewById(R.id.iv_5);
		iv_6 = (ImageView) head_view.findViewById(R.id.iv_6);
		iv_7 = (ImageView) head_view.findViewById(R.id.iv_7);
		iv_8 = (ImageView) head_view.findViewById(R.id.iv_8);
		// Added as a non-selectable header, so it takes list position 0 and shifts every shop row
		// down by one.
		pull_to_refresh_listview.getRefreshableView().addHeaderView(head_view, null, false);
		
		listDatas = new ArrayList<WaiMaiShangJiaEntity>();
		
		pull_to_refresh_listview.setPullRefreshEnabled(true);
		pull_to_refresh_listview.setPullLoadEnabled(true);
	}

	@Override
	public void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_1.setOnClickListener(this);
		iv_2.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		iv_4.setOnClickListener(this);
		iv_5.setOnClickListener(this);
		iv_6.setOnClickListener(this);
		iv_7.setOnClickListener(this);
		iv_8.setOnClickListener(this);
		
		pull_to_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets paging the same way resetPage does, so the response replaces the list
				// with page 1.
				overLoad();
				page = 1 ;
				isFirst = true;
				initHeadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps page and isFirst as they are, so this requests the next page and the
				// response is appended.
				overLoad();
				initHeadData();
			}
		});
		
		pull_to_refresh_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: with the one header, tapping the first shop gives position 1, and 1 - 1
				// = 0 indexes listDatas.
				position -= ((ListView) parent).getHeaderViewsCount(); // the category icons come first
				Intent intent = new Intent(WaiMaiMainActivity.this,ShopListDetailActivity.class);
				intent.putExtra("shopname", listDatas.get(position).getShop_name());
				intent.putExtra("shop_id", listDatas.get(position).getShop_id());
				intent.putExtra("cat_id", listDatas.get(position).getCate());
				
				Log.e("menu", "cat_id" + listDatas.get(position).getCate());
				
				intent.putExtra("city_id", city_id);
				// Stores the chosen shop before the detail screen starts.
				SharedPreferenceUtils.setShopInfo(WaiMaiMainActivity.this, listDatas.get(position));
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Each branch only changes a filter; the reload below then runs with the new values. Icons
		// 7 and 8 clear the category, and an unmatched id changes nothing but still reloads.
		switch (v.getId()) {
		case R.id.tv_search:
			keyword = tv_location.getText().toString();
			break;
		case R.id.iv_1:
			cate = "1";
			break;
			
		case R.id.iv_2:
			cate = "2";
			break;
		case R.id.iv_3:
			cate = "3";
			break;
		case R.id.iv_4:
			cate = "4";
			break;
		case R.id.iv_5:
			cate = "5";
			break;
		case R.id.iv_6:
			cate = "6";
			break;
		case R.id.iv_7: cate = "";
			break;
		case R.id.iv_8: cate = "";
			break;
		default: 
			break;
		}
		// A filter change must start again from page 1 and replace the list rather than append to
		// it.
		resetPage();
		initHeadData();
	}
	
	/**
	 * 停止刷新
	 */
	public void overLoad()
	{
		// Both are completed because either pull direction may have started the refresh.
		pull_to_refresh_listview.onPullUpRefreshComplete();
		pull_to_refresh_listview.onPullDownRefreshComplete();
	}
	
	private void initHeadData() {
		
		// The dialog is dismissed in the finally block on any response and in the error listener
		// on failure.
		dialog.show();
		Log("cat", "cat  ==  " + cate + "  " + city_id);
		RequestQueue queue = QueuePool.getInstance().getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST,
				Constant.WAIMAI_SHANGJIA,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log("cat", "dd  == " + s);
						try {
							JSONObject object = new JSONObject(s);
							int status = object.getInt("status");
							if (status == 200) {
								
								JSONArray array = object.getJSONArray("list");
								if (isFirst) {
									
									Log("cat", "dd  == " + array.length());
									// An empty first page hides the whole list; the previous
									// adapter and its data stay attached.
									if (array.length() == 0) {
										pull_to_refresh_listview.setVisibility(View.GONE);
									}else {
										pull_to_refresh_listview.setVisibility(View.VISIBLE);
										
										listDatas  = JSON.parseArray(array.toString(),WaiMaiShangJiaEntity.class);
										listADapter = new ShopListAdapter(listDatas, WaiMaiMainActivity.this);
										pull_to_refresh_listview.getRefreshableView().setAdapter(listADapter);
									}

								}else {
									// The page is parsed into a separate list and added to
									// listDatas, so the existing adapter only needs notifying.
									List<WaiMaiShangJiaEntity> li = new ArrayList<WaiMaiShangJiaEntity>();
									li = JSON.parseArray(array.toString(),WaiMaiShangJiaEntity.class);
									listDatas.addAll(li);
									listADapter.notifyDataSetChanged();
								}
								
								// This also runs when the first page came back empty, so a later
								// pull up asks for page 2.
								isFirst = false;
								page ++ ;
							} else {
								// On a non-200 status, page and isFirst stay unchanged, so the
								// same page is requested again next time.
								show(getResources().getString(R.string.wait_moment));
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
						show(getResources().getString(R.string.wait_moment));
						dialog.dismiss();
						overLoad();  
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("city_id", city_id);
				map.put("keyword", keyword);
				map.put("cate", "" + cate);
				map.put("lng", locatin[1]);
				map.put("lat", locatin[0]);
				map.put("page", "" + page);
				return map;
			}
		};
		queue.add(stringRequest);
	}
	
	/**
	 * Called before a filter reload so that the response replaces the list starting from page 1.
	 */
	private void resetPage(){
		isFirst  = true;
		page = 1;
	}
	
}
