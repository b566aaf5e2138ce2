/*
 * Shows the signed-in user's favourite shops in a pull-to-refresh list, with paging, keyword
 * search and removal of single entries. onCreateView binds the views, registers a broadcast
 * receiver, and then either loads page one or shows the not-logged-in layout. setData and search
 * share the fields page, isFirst and isSearch: when isFirst is true, the next good reply replaces
 * listDatas and builds a new adapter; otherwise the rows are appended. The adapter posts a row
 * index to handler, which deletes that favourite and then reloads from page one. Login, logout and
 * favourite broadcasts reset paging or swap the two layouts.
 */
package com.galteria.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.MyShouCangAdapter;
import com.galteria.entity.MyShouCangEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.ui.LoginActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.http.QueuePool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanZhuFragment extends Fragment implements View.OnClickListener {

	/**
	 * ll_login holds the favourites list and ll_not_login holds the login prompt, and the code
	 * keeps only one of them visible at a time.
	 */
	private LinearLayout ll_login, ll_not_login;
	private TextView tv_login;
	private TextView search;
	/**
	 * The keyword box, read only when a search request is built.
	 */
	private EditText et_word;
	// 列表的刷新视图
	private PullToRefreshListView lv_shoucang;

	// 起始页号
	private int page = 1;

	// 判断是否是第一页
	private boolean isFirst = true;

	// 列表是否是搜索结果
	private boolean isSearch = false;

	/**
	 * Backing list shared with the adapter, so it must be changed in place and then followed by
	 * notifyDataSetChanged, or replaced together with a new adapter.
	 */
	private List<MyShouCangEntity> listDatas;

	private MyShouCangAdapter adapter;

	/**
	 * Queue used by setData; cancleShouCang takes its own queue from QueuePool instead.
	 */
	private RequestQueue queue;

	/**
	 * Credentials cached in initView and refreshed by the login broadcast; setData reads uid fresh
	 * from preferences rather than using this field.
	 */
	private String uid;
	private String token;

	// http
	private HttpUtils httpUtils;

	// 加载框
	private Dialog dialog;

	// 创建广播接收者对象
	private MyBroatCateReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout params are not taken from
		// the container.
		View view = inflater.inflate(R.layout.fragment_guangzhu_layout, null);
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
		ll_not_login = (LinearLayout) view.findViewById(R.id.ll_not_login);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		search = (TextView) view.findViewById(R.id.search);
		et_word = (EditText) view.findViewById(R.id.et_word);
		lv_shoucang = (PullToRefreshListView) view
				.findViewById(R.id.lv_shoucang);
		// Must be created before getData, because setData adds its request to this queue.
		queue = Volley.newRequestQueue(getActivity());

		// 初始化
		initView();

		// 初始化controller变量
		intitList();

		// Runs after initView and intitList, since it relies on dialog, listDatas and the refresh
		// listener already being set.
		getData();

		return view;
	}

	private void initView() {
		receiver = new MyBroatCateReceiver();
		// One receiver is registered for all four actions, and onReceive tells them apart by
		// intent action.
		getActivity().registerReceiver(receiver, new IntentFilter("reLogin"));
		getActivity().registerReceiver(receiver, new IntentFilter("quit"));
		getActivity().registerReceiver(receiver, new IntentFilter("login"));
		getActivity().registerReceiver(receiver, new IntentFilter("shoucang"));

		// 设置上拉加载下拉刷新有效
		lv_shoucang.setPullLoadEnabled(true);
		lv_shoucang.setPullRefreshEnabled(true);
		// 从本地文件中获取token值
		token = SharedPreferenceUtils.getUserInfoINfo(getActivity()).getToken();
		// Read once here; a later login broadcast updates both values.
		uid = SharedPreferenceUtils.getUid(getActivity());
		// 加载框
		dialog = Loading.getLoding(getActivity());
		listDatas = new ArrayList<MyShouCangEntity>();
		httpUtils = new HttpUtils(3000);
		listDatas = new ArrayList<MyShouCangEntity>();

	}

	/**
	 * 已登录则加载收藏，否则显示未登录布局
	 */
	private void getData() {
		// When logged out no request is sent, so the list stays empty until a login or favourite
		// broadcast triggers setData.
		if (SharedPreferenceUtils.isLogin(getActivity())) {
			setData();
		} else {
			ll_login.setVisibility(View.GONE);
			ll_not_login.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化listView的Controller变量
	 */
	private void intitList() {
		// 设置点击监听
		tv_login.setOnClickListener(this);
		search.setOnClickListener(this);
		// 设置刷新监听对象
		lv_shoucang
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always reloads plain favourites from page one, so it also
						// leaves search mode.
						isFirst = true;
						page = 1;
						setData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up continues whichever list is showing, at the current value of
						// page.
						if (isSearch) {
							search();
						} else {
							setData();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.search:
			// A new search starts at page one and replaces the list instead of appending to it.
			isFirst = true;
			page = 1;
			search();
			break;
		}
	}

	/**
	 * 分页加载收藏列表
	 */
	private void setData() {
		// Cleared so that a later pull-up pages through favourites rather than search results.
		isSearch = false;
		// 显示加载框
		dialog.show();
		// Example: after a reload, page is 1, so this fetches page 1; on success page becomes 2,
		// so the next pull-up fetches page 2 and appends it.
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				"http://shop.example/app/person/collects/uid/"
						+ SharedPreferenceUtils.getUid(getActivity())
						+ "/user_token/" + token + "/page/" + page,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.e("shoucang", "ddd===" + s);
						try {
							String json = s;
							JSONObject object = new JSONObject(json);
							// Any other status leaves the list and page unchanged, so the next
							// pull-up asks for the same page again.
							if (object.getInt("status") == 200) {
								JSONArray array = object.getJSONArray("shops");
								JSONArray listArray = object
										.getJSONArray("list");
								// 判断是否是第一次加载数据
								if (isFirst) {
									// Rows are matched by index: listArray must have at least as
									// many entries as shops, or getJSONObject throws and the whole
									// page is dropped.
									if (listDatas.size() > 0) {
										listDatas.clear();
									}
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										JSONObject ob = listArray
												.getJSONObject(i);
										// 创建实体类对象
										MyShouCangEntity entity = new MyShouCangEntity();
										// 获取数据
										entity.setShop_name(obj
												.getString("shop_name"));
										entity.setShop_id(obj
												.getString("shop_id"));
										entity.setAddr(obj.getString("addr"));
										// On this first-page path, the logo value is read from the
										// "photo" key; the append path reads the "logo" key
										// instead.
										entity.setLogo(obj.getString("photo"));
										entity.setFavorites_id(ob
												.getString("favorites_id"));
										// 将创建好实体类的放到集合中
										listDatas.add(entity);
									}
									// 创建适配器对象
									adapter = new MyShouCangAdapter(listDatas,
											getActivity(), handler);
									// 设置listView的适配器
									lv_shoucang.getRefreshableView().setAdapter(
											adapter);
									// From here on, replies are appended until something resets
									// isFirst to true.
									isFirst = false;
								}
								// 不是第一次加载数据
								else {
									// Rows are collected in a temporary list first, so a parse
									// failure partway through leaves listDatas unchanged.
									List<MyShouCangEntity> listData = new ArrayList<MyShouCangEntity>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										JSONObject ob = listArray
												.getJSONObject(i);
										// 创建实体类对象
										MyShouCangEntity entity = new MyShouCangEntity();
										// 获取数据
										entity.setShop_name(obj
												.getString("shop_name"));
										entity.setShop_id(obj
												.getString("shop_id"));
										entity.setAddr(obj.getString("addr"));
										entity.setLogo(obj.getString("logo"));
										entity.setFavorites_id(ob
												.getString("favorites_id"));
										// 将创建好实体类的放到集合中
										listData.add(entity);
									}
									listDatas.addAll(listData);

									// The adapter already wraps listDatas, so a change notice is
									// enough to show the appended rows.
									adapter.notifyDataSetChanged();
								}

								// 页数+1
								page++;
							}
							overLoade();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on success and on parse failure alike, so the loading dialog
							// and the refresh indicators always close.
							dialog.dismiss();
							overLoade();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error, page stays the same and the user sees a "please
						// wait" style toast.
						dialog.dismiss();
						Toast.makeText(getActivity(),
								getResources().getString(R.string.wait_moment),
								Toast.LENGTH_SHORT).show();
						overLoade();
					}
				});
		queue.add(stringRequest);

	}

	/**
	 * Both pull states are closed, because either gesture can lead to this callback.
	 */
	private void overLoade() {
		// 停止加载
		lv_shoucang.onPullUpRefreshComplete();
		lv_shoucang.onPullDownRefreshComplete();
	}

	/**
	 * 接收适配器发来的位置并取消该收藏
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the row index from the adapter; it must be a valid index into
			// listDatas, or get throws.
			position = msg.what;
			cancleShouCang();
		}
	};

	/**
	 * Set by handler just before cancleShouCang reads it.
	 */
	private int position;

	/**
	 * 取消当前位置的收藏，成功后重新加载列表
	 */
	private void cancleShouCang() {
		// 显示加载框
		dialog.show();
		// This local queue hides the field of the same name.
		RequestQueue queue = QueuePool.getInstance().getQueue();
		Log.e("obj", listDatas.get(position).getFavorites_id());
		StringRequest request = new StringRequest(
				Request.Method.GET,
				"http://shop.example/index.php?g=app&m=person&a=deletecollect&uid=" + uid + "&favorites_id="
						+ listDatas.get(position).getFavorites_id(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// After a successful delete, the list is reloaded from page one rather
							// than having the single row removed.
							if (obj.getInt("status") == 200) {
								isFirst = true;
								page = 1;
								setData();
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
						// A failed delete only closes the dialog; the list is not changed.
						dialog.dismiss();
					}
				});
		queue.add(request);
	}

	/**
	 * 按关键字搜索收藏
	 */
	private void search() {
		// Marks the list as search results, so pull-up calls this method again with the next page.
		isSearch = true;
		// 显示加载框
		dialog.show();

		// The keyword is trimmed and URI-encoded before it goes into the query; the same page
		// counter is used as for favourites.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://shop.example/index.php?g=app&like="
				+ Uri.encode(et_word.getText().toString().trim()) + "&page=" + page
				+ "&uid=" + SharedPreferenceUtils.getUid(getActivity())
				+ "&a=seacollect&m=person", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				dialog.dismiss();
				overLoade();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("shoucang", responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject object = new JSONObject(json);
					// Same parsing rules as setData: shops and list are paired by index, and page
					// advances only on status 200.
					if (object.getInt("status") == 200) {
						JSONArray array = object.getJSONArray("shops");
						JSONArray listArray = object.getJSONArray("list");
						// 判断是否是第一次加载数据
						if (isFirst) {
							// Cleared without a size check, because clear on an empty list does
							// nothing.
							listDatas.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								JSONObject ob = listArray.getJSONObject(i);
								// 创建实体类对象
								MyShouCangEntity entity = new MyShouCangEntity();
								// 获取数据
								entity.setShop_name(obj.getString("shop_name"));
								entity.setShop_id(obj.getString("shop_id"));
								entity.setAddr(obj.getString("addr"));
								entity.setLogo(obj.getString("logo"));
								entity.setFavorites_id(ob
										.getString("favorites_id"));
								// 将创建好实体类的放到集合中
								listDatas.add(entity);
							}
							// 创建适配器对象
							adapter = new MyShouCangAdapter(listDatas,
									getActivity(), handler);
							// 设置listView的适配器
							lv_shoucang.getRefreshableView().setAdapter(
									adapter);
							// Later pages of this search are appended until the search button or
							// pull-down resets isFirst.
							isFirst = false;
						}
						// 不是第一次加载数据
						else {
							List<MyShouCangEntity> listData = new ArrayList<MyShouCangEntity>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								JSONObject ob = listArray.getJSONObject(i);
								// 创建实体类对象
								MyShouCangEntity entity = new MyShouCangEntity();
								// 获取数据
								entity.setShop_name(obj.getString("shop_name"));
								entity.setShop_id(obj.getString("shop_id"));
								entity.setAddr(obj.getString("addr"));
								entity.setLogo(obj.getString("logo"));
								entity.setFavorites_id(ob
										.getString("favorites_id"));
								// 将创建好实体类的放到集合中
								listData.add(entity);
							}
							listDatas.addAll(listData);

							adapter.notifyDataSetChanged();
						}

						// 页数+1
						page++;
					}
					// A reply that is not status 200 still stops the refresh indicators, but the
					// list is left as it was.
					overLoade();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
					overLoade();
				}
			}
		});
	}

	/**
	 * The receiver is unregistered before super.onDestroy, while getActivity still returns the
	 * host activity.
	 */
	@Override
	public void onDestroy() {
		// 注销广播接收者
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Reacts to login-state and favourite broadcasts by switching layouts or reloading page one.
	 */
	public class MyBroatCateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("actin", "ff  " + action);
			// 判断广播是不是需要退出或者重新登录
			if (action.equals("quit") || action.equals("reLogin")) {
				// 清除本地信息
				SharedPreferenceUtils.cleanUserInfo(getActivity());
				// 隐藏关注布局
				ll_login.setVisibility(View.INVISIBLE);
				// Logout hides the list with INVISIBLE, whereas getData uses GONE, so the list
				// area keeps its space in the layout.
				ll_not_login.setVisibility(View.VISIBLE);
			}

			// 判断是否是登录广播
			if (action.equals("login")) {
				// Credentials are re-read because the values cached in initView belong to the
				// previous session.
				token = SharedPreferenceUtils.getUserInfoINfo(getActivity()).getToken();
				uid = SharedPreferenceUtils.getUid(getActivity());
				// 加载数据
				isFirst = true;
				// Resets paging so that setData replaces the list, then shows the list layout.
				page = 1;
				setData();
				ll_login.setVisibility(View.VISIBLE);
				ll_not_login.setVisibility(View.GONE);
			}

			// 判断是否是收藏广播
			if (action.equals("shoucang")) {
				// 加载数据
				isFirst = true;
				// Reloads from page one after a favourite change somewhere else, even if a search
				// result was showing.
				page = 1;
				setData();
				ll_login.setVisibility(View.VISIBLE);
				ll_not_login.setVisibility(View.GONE);
			}
		}
	}

}
