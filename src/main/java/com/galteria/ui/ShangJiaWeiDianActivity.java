/*
 * Shows one shop's goods as two linked lists: categories on the left and goods on the right, with
 * a cart-count badge and a cart-add action. onCreate reads the shop name and id from the intent,
 * then initView, initListener and getData run in that order. getData fetches the categories and
 * the cart count in one request and fills the shared lists. Taps on a category swap the goods
 * shown on the right, and taps on a goods row open its detail page. Cart adds arrive through the
 * handler from the right-hand adapter and send a request that carries the stored cookie.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.ShangJiaWeiDianAdapter;
import com.galteria.adapter.ShangJiaWeiDianChilderAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.WeiDianChildEntity;
import com.galteria.entity.WeiDianEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家微店 页面
 */
public class ShangJiaWeiDianActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Badge that mirrors the count field; it is set from the server's cart number on load and
	 * bumped after each successful add.
	 */
	@ViewInject(R.id.tv_buy_count)
	private TextView tv_buy_count;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;// 返回
	@ViewInject(R.id.tv_buy)
	private TextView tv_buy;// 购买
 
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;// 返回到首页
	// 店铺名称
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.lv_liebiao)
	private ListView lv_liebiao;// 左边的列表
	@ViewInject(R.id.lv_content)
	private ListView lv_content;// 右边的列表

	private Dialog dialog;
	private List<String> liebiaos;// 分类名称
	/**
	 * The same instance is handed to the right-hand adapter, so category switches refill it in
	 * place rather than replacing it.
	 */
	private List<WeiDianChildEntity> list;// 添加点击事件后，数据加载的集合
	/**
	 * Index i holds the goods of the category at index i of listDatas, so a left-list position
	 * picks its goods group directly.
	 */
	private List<List<WeiDianChildEntity>> cateGoods = new ArrayList<List<WeiDianChildEntity>>();// 每个分类的商品
	private List<WeiDianEntity> listDatas;// 数据适配器中的集合
	private ShangJiaWeiDianAdapter adapter;// 左边列表的适配器
	private ShangJiaWeiDianChilderAdapter childerAdapter;// 右边列表的适配器
	private RequestQueue queue;
	private String shop_name;
	private Integer goods_id;

	private String id = "";

	/**
	 * 从adapter传递过来的id，添加到购物车
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			goods_id = msg.what;
			addGouwuche();
		};
	};

	/**
	 * Kept locally after the initial load, so the badge counts up without refetching, e.g. cartnum
	 * 3 plus one successful add shows 4.
	 */
	private int count = 0;

	/**
	 * 添加到购物车
	 */
	private void addGouwuche() {
		dialog.show();
		Log.e("wei", "goods==" + goods_id);
		StringRequest quest = new StringRequest(Method.GET,
				"http://api.example/index.php?g=app&m=person&a=cartadd&goods_id="
						+ goods_id + "&uid=" + getUid(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("wei", response);
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								show("添加成功");
								count++;
								tv_buy_count.setText(count + "");
							} else {
								show(object.getString("msg"));
							}
							Log.e("wei", object.getString("msg"));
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
					}
				}) {
			// Stores the first response header whose key contains Set-Cookie, so later requests
			// can reuse the session; parsing of the body itself is left to the default.
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {

				Map<String, String> headers = response.headers;

				Set<String> keys = headers.keySet();
				for (String key : keys) {
					if (key.contains("Set-Cookie")) {
						String cookies = headers.get(key);
						SharedPreferenceUtils.setCookie(cookies,
								ShangJiaWeiDianActivity.this);
						break;
					}
				}

				return super.parseNetworkResponse(response);
			}

			// Sends the stored cookie with the cart-add request; getData sends no such header.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = new HashMap<String, String>();
				String cookies = SharedPreferenceUtils
						.getCookie(ShangJiaWeiDianActivity.this);
				headers.put("Cookie", cookies);

				return headers;
			}
		};
		queue.add(quest);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shang_jia_wei_dian);
		ViewUtils.inject(this);
		 

		// 首页按钮隐藏
		ib_shouye.setVisibility(View.INVISIBLE);

		// Read before initView, which copies shop_name into the title view.
		shop_name = getIntent().getStringExtra("shop_name");

		id = getIntent().getStringExtra("shop_id");

		// initView must run before getData, because getData uses the dialog, the queue and
		// listDatas that initView creates.
		initView();
		initListener();
		getData();
	}

	/**
	 * 从接口中获取数据
	 */
	private void getData() {
		dialog.show();
		StringRequest quest = new StringRequest(Method.GET,
				"http://api.example/index.php?g=app&m=city&a=lists&id=" + id,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("wei", response);
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {

								// A missing cartnum throws JSONException, which skips the whole
								// list build but still dismisses the dialog.
								count = object.getInt("cartnum");

								tv_buy_count.setText(count + "");
								list = new ArrayList<WeiDianChildEntity>();
								JSONArray array = object.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject objec = array.getJSONObject(i);
									WeiDianEntity entity = new WeiDianEntity();
									entity.setCate_id(objec
											.getString("cate_id"));
									entity.setCate_name(objec
											.getString("cate_name"));
									entity.setShop_id(objec.getString("shop_id"));
									JSONArray arr = objec.getJSONArray("list");

									// Goods are parsed with fastjson into WeiDianChildEntity,
									// while the category fields are read by hand.
									cateGoods.add(JSON.parseArray(arr.toString(),
											WeiDianChildEntity.class));
									list.addAll(cateGoods.get(i));

									listDatas.add(entity);
								}

								adapter = new ShangJiaWeiDianAdapter(listDatas,
										ShangJiaWeiDianActivity.this);

								lv_liebiao.setAdapter(adapter);

								childerAdapter = new ShangJiaWeiDianChilderAdapter(
										list, ShangJiaWeiDianActivity.this,
										handler);
								lv_content.setAdapter(childerAdapter);

							}
							Log.e("wei", object.getString("msg"));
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
					}
				});
		queue.add(quest);
	}

	/**
	 * init View
	 */
	@Override
	public void initView() {
		// Also creates the request queue and the category list that getData appends to, so it has
		// to come first.
		dialog = Loading.getLoding(this);
		// 设置数据
		tv_name_share.setText(shop_name);

		queue = Volley.newRequestQueue(this);

		liebiaos = new ArrayList<String>();
		listDatas = new ArrayList<WeiDianEntity>();

	}

	/**
	 * init Listener
	 */
	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_buy.setOnClickListener(this);
		lv_liebiao.setOnItemClickListener(this);
		lv_content.setOnItemClickListener(this);
	}

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// 返回上一页
			finish();
			break;
		case R.id.tv_buy:
			// 跳转到购物车页面
			startIntent(getApplicationContext(), GouWuCheActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * list条目的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == lv_liebiao) {
			// list is null until getData succeeds, so category taps before then do nothing.
			if (list != null) {
				adapter.setPostion(position);
				list.clear();
				// With the example above, tapping category 1 replaces the 5 joined rows with its 3
				// goods.
				list.addAll(cateGoods.get(position));
				adapter.notifyDataSetChanged();
				Log.e("success", "  " + list);
				childerAdapter.notifyDataSetChanged();
			}
		} else if (parent == lv_content) {
			Intent intent = new Intent(this, ShoppingDetails.class);
			// position indexes the currently shown list, so it matches whatever category was last
			// selected.
			intent.putExtra("goods_id", list.get(position).getGoods_id());
			startActivity(intent);
		}
	}

}
