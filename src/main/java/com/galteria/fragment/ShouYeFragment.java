/*
 * Builds the app's home screen: a list whose header holds a timed banner ViewPager, a category
 * image grid, four promo images, a wine grid and a KTV list, with a shop/activity tab grid above
 * it and flash-sale items as its rows. onCreateView must find the header views and the layout
 * views before initListener attaches listeners to them, then adds the header and starts loading.
 * getData sends two GET requests: one parses the city's home JSON into entity lists and adapters,
 * the other places four promo images. A background thread broadcasts "send" every two seconds; the
 * receiver registered in onCreate turns the banner, and a "city_id" broadcast switches the city
 * and reloads. Startup also registers a push alias, and only a successful registration triggers
 * the version request.
 */
package com.galteria.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.KtvShouYeAdapter;
import com.galteria.adapter.OnlintQiangAdapter;
import com.galteria.adapter.ShouYeGridViewAcitivityAdapter;
import com.galteria.adapter.ShouYeGridViewAdapter;
import com.galteria.adapter.ShouYeGridViewImagesAdapter;
import com.galteria.adapter.ShouYeGridViewShopAdapter;
import com.galteria.adapter.ShouYeViewPagerAdapter;
import com.galteria.adapter.ZhiHuiShenghuoAdapter;
import com.galteria.entity.ActivityEntity;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.entity.OnLineQiangEntity;
import com.galteria.entity.RedWinEntity;
import com.galteria.entity.ShoplistEntity;
import com.galteria.entity.ShouYeHeadAdsEntity;
import com.galteria.entity.ShouYeImageEntity;
import com.galteria.entity.ShouYeImagesEntity;
import com.galteria.entity.ZhiHuiShengHuo;
import com.galteria.http.RequestInterface;
import com.galteria.http.RequestPool;
import com.galteria.galteria2.R;
import com.galteria.ui.ActivitysActivity;
import com.galteria.ui.CityListAcity;
import com.galteria.ui.MoreKtvActivity;
import com.galteria.ui.MoreShanGouActivity;
import com.galteria.ui.OnLineQiangGouSearchActivity;
import com.galteria.ui.RedWindMoreAcitvity;
import com.galteria.ui.ShanGouDetailsActivity;
import com.galteria.ui.ShopDetailFinallyActivity;
import com.galteria.ui.ShopDetailsActivity;
import com.galteria.ui.ShoppingDetails;
import com.galteria.ui.WaiMaiMainActivity;
import com.galteria.ui.XianChengActivity;
import com.galteria.ui.ZhiHuiShengHuoActivity;
import com.galteria.utils.Constanst;
import com.galteria.utils.ExampleUtil;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.galteria.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click and item-click listener for all its own views; onClick dispatches by view id
 * and onItemClick by the AdapterView that was clicked.
 */
public class ShouYeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MListView list_view_pull;
	private Context mContext;
	/**
	 * Treats each message's what as a banner page index; setContext can swap this handler for
	 * another.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int index = msg.what;
			viewpager_head.setCurrentItem(index);
		}
	};
	/**
	 * Stays null until the first home response arrives; the city button checks it before opening
	 * the city list.
	 */
	JSONObject cityObject;
	private TextView shouye_tv_location;//首页标题位置
	private ImageView iv_search;//首页搜索
	private ImageView iv_shouye;//右侧分享按钮
	/**
	 * One receiver instance handles both the banner tick and the city change; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private MyReceiver myReceiver = new MyReceiver();
	private MListView mlv_zhihuishenghuo;
	public FragmentManager fragmentManager;
	public List<ShouYeImageEntity> imageData;
	private TextView tv_city;
	private ViewPager viewpager_head;
	private List<ImageView> headerDatas;//viewpagerHeader数据
	private List<ShouYeHeadAdsEntity> headAdsList;
	private MyGridView gridView_fujin;
	private MyGridView gridView_fujin_ac;
	private MyGridView mgv_images;
	private ImageView iv_detail;
	private LinearLayout ll_shop;//商家
	private LinearLayout ll_activity;//活动
	private TextView ll_shop_view;//商家下面显示
	private TextView ll_activity_view;//活动下面显示
	/**
	 * Starts at 1, is replaced by each "city_id" broadcast, and is sent as the city_id query
	 * parameter and saved to preferences on every load.
	 */
	private int city_id = 1;
	private List<String> cityList = new ArrayList<>();
	/**
	 * True while the activity tab is selected; it picks which adapter the tab grid shows and which
	 * list onItemClick indexes.
	 */
	private boolean isActivity = false;
	private TextView tv_tuangou_more;
	private TextView tv_ktv_more;
	private TextView tv_zhihuishenghuo_more;
	private TextView tv_jinkouhongjiu_more;
	private List<String> listData;
	private List<RedWinEntity> RedWinEntityList;
	private HttpUtils httpUtils;
	private Dialog dialog;
	private OnlintQiangAdapter listQiangGouAdapter;
	private List<OnLineQiangEntity> listQiangGouDatas;
	private View headerView;
	private MListView mlv_ktv;
	private List<ZhiHuiShengHuo> listDatas;
	private ZhiHuiShenghuoAdapter zhiHuiAdapter;
	private KtvShouYeAdapter ktv_adapter;
	private List<KtvShouYeEntity> listKtvDatas;
	private ImageView iv_four;
	private ImageView iv_there;
	private ImageView iv_two;
	public RelativeLayout rl_kev;
	private EditText tv_shouye_dingwei;
	private List<ActivityEntity> activityDatas;
	private List<ShouYeImagesEntity> imageDatas;
	private ShouYeGridViewImagesAdapter imagesAdapter;
	private List<ShoplistEntity> shopDatas;
	private ShouYeGridViewShopAdapter shopAdapter;
	private ShouYeGridViewAcitivityAdapter activityAdapter;
	/**
	 * Null when no banner thread runs; initHeaderData starts one only when this is null, and
	 * onDestroyView interrupts it and resets it.
	 */
	private Thread bannerThread;//viewpager轮播线程

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		// Both filters go to the same receiver, so the single unregisterReceiver call in onDestroy
		// removes both.
		getActivity().registerReceiver(myReceiver, new IntentFilter("send"));
		getActivity().registerReceiver(myReceiver, new IntentFilter("city_id"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shou_ye, null);
		//get listview HeaderView
		headerView = inflater.inflate(R.layout.pull_to_refresh_listview_header, null);
		// xUtils client with a 5000 ms timeout, shared by the home, image and version requests.
		httpUtils = new HttpUtils(5000);
		dialog = Loading.getLoding(getActivity());
		//红酒商品（list集合）
		RedWinEntityList = new ArrayList<>();
		//线上抢购（list集合）
		listQiangGouDatas = new ArrayList<>();
		imageDatas=new ArrayList<>();
		// The header views must exist before initListener, which attaches listeners to the promo
		// images, the grids and the "more" labels inside the header.
		initHeaderView(headerView);
		fragmentManager = getFragmentManager();
		//初始化headerDatas
		headerDatas = new ArrayList<>();
		initView(view);
		initListener();
		// The header is added before getData, so the flash-sale adapter is set later on a list
		// that already has its header; older Android versions reject addHeaderView after
		// setAdapter.
		initListData();
		getData();
		setAlias();
		return view;
	}
	/**
	 * 初始化HeaderView布局中的控件
	 *
	 * @param headerView
	 */
	private void initHeaderView(View headerView) {
		mgv_images = (MyGridView) headerView.findViewById(R.id.mgv_images);
        iv_two = (ImageView) headerView.findViewById(R.id.iv_two);
        iv_there = (ImageView) headerView.findViewById(R.id.iv_there);
        iv_four = (ImageView) headerView.findViewById(R.id.iv_four);
		rl_kev=(RelativeLayout)headerView.findViewById(R.id.rl_kev);
		listKtvDatas=new ArrayList<>();
		headAdsList = new ArrayList<>();
		activityDatas=new ArrayList<>();
		shopDatas=new ArrayList<>();
		//获取viewpager
		viewpager_head = (ViewPager) headerView.findViewById(R.id.viewpager);
		// The banner takes the full screen width and a quarter of the screen height minus 40 px;
		// on a 1920 px tall screen that is 480 - 40 = 440 px.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		viewpager_head.setLayoutParams(new RelativeLayout.LayoutParams(width, height / 4 - 40));
		//viewpager下面的gridView
		gridView_fujin = (MyGridView) headerView.findViewById(R.id.gridView_fujin);
		//团购更多文字显示
		tv_tuangou_more = (TextView) headerView.findViewById(R.id.tv_tuangou_more);
		//KTV更多文字显示
		tv_ktv_more = (TextView) headerView.findViewById(R.id.tv_ktv_more);
		//智能生活更多文字显示
		tv_zhihuishenghuo_more = (TextView) headerView.findViewById(R.id.tv_zhihuishenghuo_more);
		//进口红酒更多文字显示
		tv_jinkouhongjiu_more = (TextView) headerView.findViewById(R.id.tv_jinkouhongjiu_more);
		iv_detail = (ImageView) headerView.findViewById(R.id.iv_detail);
		mlv_zhihuishenghuo = (MListView) headerView.findViewById(R.id.mlv_zhihuishenghuo);
		mlv_ktv = (MListView) headerView.findViewById(R.id.mlv_ktv);
		listDatas = new ArrayList<>();
		zhiHuiAdapter = new ZhiHuiShenghuoAdapter(listDatas, getActivity());
		mlv_zhihuishenghuo.setAdapter(zhiHuiAdapter);
	}

	/**
	 * Sends two independent requests; only the first shows and dismisses the loading dialog, and
	 * their callbacks can arrive in either order.
	 */
	private void getData() {
		dialog.show();
		// Saves the city before the request, so the stored id already matches the city being
		// loaded even if the request fails.
		SharedPreferenceUtils.setCity_id(getActivity(), city_id + "");
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://shop.example/index.php?g=app&m=city&a=new_show&city_id=" + city_id, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {//首页已关闭，不再填充数据或启动轮播
							return;
						}
						String json = responseInfo.result;
						try {
							// Any missing required key here throws JSONException; the catch skips
							// the rest of the filling, but the dialog is still dismissed
							// afterwards.
							JSONObject obj = new JSONObject(json).getJSONObject("show");
							JSONArray ktvArray = obj.getJSONArray("ktvs");
							if (ktvArray.length() == 0) {
							}
							JSONArray adsArray = obj.getJSONArray("ads");
							JSONArray red_wineArray = obj.getJSONArray("red_wine");
							JSONArray tuangouArray = obj.getJSONArray("tuangou");
							JSONArray imagesArray = obj.getJSONArray("tu");
							// The shop list is optional; if reading or parsing it fails, the
							// adapter is built from the previous shopDatas, which is an empty list
							// before the first success.
							try {
								JSONArray shoplistArray = obj.getJSONArray("shoplist");
								shopDatas = JSON.parseArray(shoplistArray.toString(), ShoplistEntity.class);
								shopAdapter = new ShouYeGridViewShopAdapter(shopDatas, getActivity());
								// The shop adapter is installed first, and the activity check
								// below replaces it when the activity tab is selected.
								gridView_fujin_ac.setAdapter(shopAdapter);
							} catch (Exception e) {
								shopAdapter = new ShouYeGridViewShopAdapter(shopDatas, getActivity());
								gridView_fujin_ac.setAdapter(shopAdapter);
							}
							// Same fallback as the shop list: a failure keeps the previous
							// activityDatas.
							try {
								JSONArray activityArray = obj.getJSONArray("activity");
								activityDatas = JSON.parseArray(activityArray.toString(), ActivityEntity.class);
								activityAdapter = new ShouYeGridViewAcitivityAdapter(activityDatas, getActivity());
							} catch (Exception e) {
								activityAdapter = new ShouYeGridViewAcitivityAdapter(activityDatas, getActivity());
							}
							if (isActivity) {//活动标签选中时显示活动
								gridView_fujin_ac.setAdapter(activityAdapter);
							}
							// Kept as raw JSON and passed as a string to the city list screen.
							cityObject = obj.getJSONObject("citylists");
							imageDatas= JSON.parseArray(imagesArray.toString(),ShouYeImagesEntity.class);
							// Only the first pass adds anything, so exactly one blank entity is
							// appended; with 7 server images the grid shows 8 cells and
							// onItemClick treats the last cell, position 7, as the takeout entry.
							for (int i = 0; i < 2; i++) {
								ShouYeImagesEntity entity=new ShouYeImagesEntity();
								if (i==0){
									imageDatas.add(entity);
								}
							}
							if (headAdsList.size() > 0) {
								headAdsList.clear();
							}
							// The field now points to a new list; banner click listeners read it
							// by index when clicked, so they use this list.
							headAdsList = JSON.parseArray(adsArray.toString(), ShouYeHeadAdsEntity.class);
							RedWinEntityList = JSON.parseArray(red_wineArray.toString(), RedWinEntity.class);
							listKtvDatas = JSON.parseArray(ktvArray.toString(), KtvShouYeEntity.class);
							listQiangGouDatas = JSON.parseArray(tuangouArray.toString(), OnLineQiangEntity.class);
							imagesAdapter=new ShouYeGridViewImagesAdapter(imageDatas,getActivity());
							mgv_images.setAdapter(imagesAdapter);
							// setData runs first to rebuild the banner pages and start the banner
							// thread if none runs; setWine then sets the wine, KTV and flash-sale
							// adapters.
							setData();//HeaderView数据。
							setWine();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
					}
				});
		// Each entry's pid picks one of four header images; pids other than "1" to "4" are
		// ignored, and the parsed list is kept in imageData for setStartIntent.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://shop.example/index.php?g=app&m=person&a=apppic", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONArray arrya = new JSONObject(json).getJSONArray("list");
					imageData = JSON.parseArray(arrya.toString(), ShouYeImageEntity.class);
					for (int i = 0; i < arrya.length(); i++) {
						JSONObject obj = arrya.getJSONObject(i);
						String pid = obj.getString("pid");
						String pic = obj.getString("pic");
						switch (pid) {
							case "1":
								ImageLoader.getInstance().displayImage("http://shop.example/attachs/"+pic, iv_detail);
								break;
							case "2":
								ImageLoader.getInstance().displayImage("http://shop.example/attachs/"+pic, iv_two);
								break;
							case "3":
								ImageLoader.getInstance().displayImage("http://shop.example/attachs/"+pic, iv_there);
								break;
							case "4":
								ImageLoader.getInstance().displayImage("http://shop.example/attachs/"+pic, iv_four);
								break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	/**
	 * Finds the first imageData entry whose pid matches and uses its pcate_msg as the destination
	 * key, pcateid as the id and pcate as the web address; if no entry matches, the key stays ""
	 * and the switch opens nothing.
	 */
	private void setStartIntent(String pid) {
		String where = "";
		String cat = "";
		String url = "";
		for (int i = 0; i < imageData.size(); i++) {
			if (imageData.get(i).getPid().equals(pid)) {
				where = imageData.get(i).getPcate_msg();
				cat = imageData.get(i).getPcateid();
				url = imageData.get(i).getPcate();
				break;
			}
		}
		// These keys match those of setStartIntentdd, so a promo image and a banner ad with the
		// same key open the same screen.
		switch (where) {
			case "shoplist":
				Intent moreintent = new Intent(getActivity(), MoreKtvActivity.class);
				moreintent.putExtra("fromwhere", "");
				moreintent.putExtra("cat", cat);
				startActivity(moreintent);
				break;
			case "onlinemall":
				Intent intent11 = new Intent(getActivity(), OnLineQiangGouSearchActivity.class);
				intent11.putExtra("cat_id", cat);
				startActivity(intent11);
				break;

			case "redlist":
				Intent intent4 = new Intent(getActivity(), RedWindMoreAcitvity.class);
				intent4.putExtra("where", "");
				intent4.putExtra("cat", cat);
				intent4.putExtra("isTrue", true);
				startActivity(intent4);
				break;
			case "ktvlist":
				Intent moreintent1 = new Intent(getActivity(), MoreKtvActivity.class);
				moreintent1.putExtra("fromwhere", "fragment");
				startActivity(moreintent1);
				break;
			case "hotsale":
				Constanst.startIntent(getActivity(), MoreShanGouActivity.class);
				break;
			case "shanInfo":
				Intent intent8 = new Intent(getActivity(), ShanGouDetailsActivity.class);
				intent8.putExtra("tuan_id", cat);
				startActivity(intent8);
				break;
			case "goodsInfo":
				Intent intent = new Intent(getActivity(), ShoppingDetails.class);
				intent.putExtra("goods_id", cat);
				startActivity(intent);

				break;
			case "shopInfo":
				Intent intent10 = new Intent(getActivity(), ShopDetailsActivity.class);
				intent10.putExtra("shop_id", cat);
				intent10.putExtra("fromwhere", "shouye");
				startActivity(intent10);
				break;
			// "web" reuses the goods details screen but passes a url extra instead of goods_id.
			case "web":
				Intent intent9 = new Intent(getActivity(), ShoppingDetails.class);
				intent9.putExtra("url", url);
				startActivity(intent9);
				break;
			case "takeout":
				Intent intent12 = new Intent(getActivity(), WaiMaiMainActivity.class);
				intent12.putExtra("cat_id", cat);
				intent12.putExtra("city_id", city_id + "");
				startActivity(intent12);
				break;

			case "specialchoice":
				Intent intent13 = new Intent(getActivity(), XianChengActivity.class);
				startActivity(intent13);
				break;
		}
	}
	/**
	 * 将获取到的数据设置到各自列表的适配器中
	 */
	private void setWine() {
		// Every call builds new adapters over the lists that getData has just parsed.
		ShouYeGridViewAdapter adapter1 = new ShouYeGridViewAdapter(RedWinEntityList, getActivity());
		gridView_fujin.setAdapter(adapter1);
		ktv_adapter = new KtvShouYeAdapter(listKtvDatas, getActivity());
		mlv_ktv.setAdapter(ktv_adapter);
		listQiangGouAdapter = new OnlintQiangAdapter(listQiangGouDatas, getActivity(), false);
		list_view_pull.setAdapter(listQiangGouAdapter);
	}
	/**
	 *通过数据填充viewpager
	 */
	private void setData() {
		// Clears the list in place instead of replacing it, because the banner thread keeps
		// reading this same list instance for its page count.
		if (headerDatas.size() > 0) {
			headerDatas.clear();
		}
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		for (int i = 0; i < headAdsList.size(); i++) {
			//将主图加载进来
			ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.image_view, null).findViewById(R.id.iv_image);
			// The anonymous listener needs a final copy of the loop index to read the matching ad
			// when clicked.
			final int finalI = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the ad's type_dec as the destination key, type_id as the id and
					// link_url as the web address.
					setStartIntentdd(headAdsList.get(finalI).getType_dec()
							,headAdsList.get(finalI).getType_id()
							,headAdsList.get(finalI).getLink_url());
					}
			});
			bitmapUtils.display(imageView, "http://shop.example/attachs/" + headAdsList.get(i).getPhoto());
			headerDatas.add(imageView);
		}
		ShouYeViewPagerAdapter adapter = new ShouYeViewPagerAdapter(headerDatas);
		//将数据与ViewPager进行链接在一起
		viewpager_head.setAdapter(adapter);
		// Called on every reload, but it returns early when a banner thread is already running, so
		// at most one thread cycles the pages.
		initHeaderData();
	}

	private void getDatas2() {
		TreeMap<String, Object> map = new TreeMap<>();
		map.put("city_id", "1");

		RequestPool pool = new RequestPool();
		pool.setUrl("http://shop.example/index.php?g=app&m=city&a=new_show");
		pool.setTree(map);
		pool.setRequest(new RequestInterface() {
			@Override
			public void onResponse(String response) {

			}
		});

	}
	/**
	 * 给列表添加HeaderView
	 */
	private void initListData() {
		// The header becomes position 0 of the flash-sale list, which is why onItemClick subtracts
		// one from the position.
		list_view_pull.addHeaderView(headerView);
	}
	/**
	 *viewpager轮播：每2秒发送一次广播切换页面；每个Fragment只有一个轮播线程，视图销毁时停止
	 */
	private void initHeaderData() {
		// The running thread reads headerDatas on every tick, so it picks up pages rebuilt by a
		// reload without a restart.
		if (bannerThread != null) {//轮播线程已在运行，它读取的是最新的headerDatas
			return;
		}
		bannerThread = new Thread() {
			@Override
			public void run() {
				super.run();
				int index = 0;
				try {
					// Interrupting the thread while it sleeps throws InterruptedException, which
					// ends the loop; onDestroyView relies on this.
					while (!isInterrupted()) {
						sleep(2000);
						int size = headerDatas.size();//重新加载时主线程会清空headerDatas，只读一次
						// With zero or one page nothing is sent, and the index stays where it was.
						if (size > 1) {
							// Wraps the index to the current page count: with 3 pages it sends 0,
							// 1, 2, 0; if a reload drops to 2 pages while the index is 3, it
							// resumes at 3 % 2 = 1.
							index = index % size;
							Intent intent = new Intent();
							intent.setAction("send");
							intent.putExtra("index", index);
							// The broadcast reaches MyReceiver on the main thread, which is where
							// the ViewPager may be changed; this thread never touches the view.
							mContext.sendBroadcast(intent);
							index++;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		bannerThread.start();
	}

	/**
	 * Replaces the context the banner thread broadcasts with; onCreate overwrites mContext with
	 * the activity, so a context set before onCreate does not last.
	 */
	public void setContext(Context context, Handler handler) {
		this.mContext = context;
		this.handler = handler;
	}

	/**
	 * 初始化控件
	 *
	 * @param view
	 */
	private void initView(View view) {
		// Starts empty so setStartIntent has a list to search before the image request returns.
		imageData = new ArrayList<>();
		shouye_tv_location = (TextView) view.findViewById(R.id.shouye_tv_location);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		iv_shouye = (ImageView) view.findViewById(R.id.ib_shouye);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		iv_search.requestFocus();
		// Looks up the same id as shouye_tv_location, so both fields refer to one view, here cast
		// to EditText.
		tv_shouye_dingwei = (EditText) view.findViewById(R.id.shouye_tv_location);
		list_view_pull = (MListView) view.findViewById(R.id.list_view_pull);
		ll_shop = (LinearLayout) view.findViewById(R.id.ll_shop);
		ll_activity = (LinearLayout) view.findViewById(R.id.ll_activity);
		ll_shop_view = (TextView) view.findViewById(R.id.ll_shop_view);
		ll_activity_view = (TextView) view.findViewById(R.id.ll_activity_view);
		gridView_fujin_ac = (MyGridView) view.findViewById(R.id.gridView_fujin_ac);
	}
	/**
	 * 初始化监听
	 */
	private void initListener() {
		// All these listeners point back to this fragment, so every click goes through onClick or
		// onItemClick below.
		ll_shop.setOnClickListener(this);
		ll_activity.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		iv_shouye.setOnClickListener(this);
		tv_shouye_dingwei.setOnClickListener(this);
		iv_detail.setOnClickListener(this);
        iv_two.setOnClickListener(this);
        iv_four.setOnClickListener(this);
        iv_there.setOnClickListener(this);
		tv_ktv_more.setOnClickListener(this);
		tv_tuangou_more.setOnClickListener(this);
		tv_zhihuishenghuo_more.setOnClickListener(this);
		tv_jinkouhongjiu_more.setOnClickListener(this);
		list_view_pull.setOnItemClickListener(this);
		gridView_fujin.setOnItemClickListener(this);
		gridView_fujin_ac.setOnItemClickListener(this);
		mlv_zhihuishenghuo.setOnItemClickListener(this);
		mgv_images.setOnItemClickListener(this);
		mlv_ktv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clicks on tv_shouye_dingwei land here as well, since it shares this id.
			case R.id.shouye_tv_location:
				tv_shouye_dingwei.setFocusable(true);
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			case R.id.ib_shouye:
				share();
				break;
			case R.id.tv_city:
				// 城市列表在首页数据加载完成后才可用
				if (cityObject == null) {
					break;
				}
				Intent cityIntent = new Intent(getActivity(), CityListAcity.class);
				cityIntent.putExtra("json", cityObject.toString());
				// Started from the host activity with request code 200, so the chosen city comes
				// back to the activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(cityIntent, 200);
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			case R.id.iv_search:
				Intent intent5 = new Intent(getActivity(), RedWindMoreAcitvity.class);
				intent5.putExtra("key_word", shouye_tv_location.getText().toString());
				// Sent as an int extra, while the other screens here get city_id as a string.
				intent5.putExtra("city_id", city_id);
				intent5.putExtra("isTrue", false);
				startActivity(intent5);
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			case R.id.ll_shop://商家
				isActivity = false;
				ll_shop_view.setVisibility(View.VISIBLE);
				ll_activity_view.setVisibility(View.INVISIBLE);
				// Before the first load the adapters are null; only the flag and the underline
				// change, and getData's isActivity check installs the right adapter later.
				if (shopAdapter != null) {
					gridView_fujin_ac.setAdapter(shopAdapter);
				}
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			case R.id.ll_activity://活动
				isActivity = true;
				ll_shop_view.setVisibility(View.INVISIBLE);
				ll_activity_view.setVisibility(View.VISIBLE);
				if (activityAdapter != null) {
					gridView_fujin_ac.setAdapter(activityAdapter);
				}
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			// Each promo image passes its pid, which setStartIntent looks up in the placements
			// from the image request.
			case R.id.iv_detail:
				setStartIntent("1");
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
            case R.id.iv_two:
				setStartIntent("2");
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
            case R.id.iv_there:
				setStartIntent("3");
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
            case R.id.iv_four:
				setStartIntent("4");
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			// The "more" labels open list screens with fixed category ids given as strings.
			case R.id.tv_jinkouhongjiu_more:
				Intent intent4 = new Intent(getActivity(), RedWindMoreAcitvity.class);
				intent4.putExtra("where", "");
				intent4.putExtra("cat", "8");
				intent4.putExtra("isTrue", true);
				startActivity(intent4);
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			case R.id.tv_zhihuishenghuo_more:
				Constanst.startIntent(getActivity(), ZhiHuiShengHuoActivity.class);
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			case R.id.tv_ktv_more:
				Intent moreintent = new Intent(getActivity(), MoreKtvActivity.class);
				moreintent.putExtra("cat", "70");
				moreintent.putExtra("fromwhere", "");
				startActivity(moreintent);
				SharedPreferenceUtils.setptypet("", getActivity());
				break;
			case R.id.tv_tuangou_more:
				Intent intentT = new Intent(getActivity(), RedWindMoreAcitvity.class);
				intentT.putExtra("where", "");
				intentT.putExtra("cat", "141");
				intentT.putExtra("isTrue", true);
				startActivity(intentT);
				SharedPreferenceUtils.setptypet("", getActivity());
				break;

		}
	}
	/**
	 * 广播接受者
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("send")) {
				// Uses index 1 if the extra is missing.
				int index = intent.getIntExtra("index", 1);
				viewpager_head.setCurrentItem(index);
			}
			if (intent.getAction().equals("city_id")) {
				// The id always updates, but a reload happens only when the new name differs from
				// the one shown; the same name with a different id keeps the old data on screen.
				city_id = intent.getIntExtra("city_id", 1);
				if (!tv_city.getText().toString().equals(intent.getStringExtra("name"))) {
					tv_city.setText(intent.getStringExtra("name"));
					getData();
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		// Interrupts the thread and clears the field, so a recreated view's setData starts a new
		// thread through initHeaderData.
		if (bannerThread != null) {
			bannerThread.interrupt();
			bannerThread = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	public String curFragmentTag = "";

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Identifies the list by reference, then indexes the list whose data that adapter shows.
		if (parent == gridView_fujin) {
			String goods_id = RedWinEntityList.get(position).getGoods_id();
			Intent intent = new Intent(getActivity(), ShoppingDetails.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
		} else if (parent == gridView_fujin_ac) {
			// The tab flag decides whether the position indexes activities or shops, matching the
			// adapter the tab set.
			if (isActivity) {
				Intent intent = new Intent(getActivity(), ActivitysActivity.class);
				intent.putExtra("activity_id", activityDatas.get(position).getActivity_id());
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
				intent.putExtra("shop_id",shopDatas.get(position).getShop_id());
				intent.putExtra("fromwhere", "shouye");
				startActivity(intent);
			}
		} else if (parent == list_view_pull) {
			// 位置0是HeaderView，不对应抢购数据
			if (position > 0) {
				// Position 3 in the list is the third data row, index 2.
				String tuan_id = listQiangGouDatas.get(position - 1).getGoods_id();
				Intent intent = new Intent(getActivity(), ShanGouDetailsActivity.class);
				intent.putExtra("tuan_id", tuan_id);
				startActivity(intent);
			}
		} else if (parent == mlv_ktv) {
			Intent intent = new Intent(getActivity(), ShopDetailFinallyActivity.class);
			intent.putExtra("shop_id", listKtvDatas.get(position).getShop_id());
			intent.putExtra("fromwhere", "shouye");
			startActivity(intent);
		} else if (parent == mgv_images) {
			// The blank entity getData appends is always the last cell, so that cell opens takeout
			// with an empty cat_id instead of a category.
			if (position == imageDatas.size() - 1) {
				Intent intent = new Intent(getActivity(), WaiMaiMainActivity.class);
				intent.putExtra("city_id", city_id + "");
				intent.putExtra("cat_id", "");
				startActivity(intent);
			} else {
				Intent moreintent = new Intent(getActivity(), MoreKtvActivity.class);
				moreintent.putExtra("cat", imageDatas.get(position).getCate_id());
				moreintent.putExtra("fromwhere", "shouyefrag");
				moreintent.putExtra("city_id", city_id + "");
				startActivity(moreintent);

			}
		}
		// Runs after every item click, even a header click that opens nothing.
		SharedPreferenceUtils.setptypet("", getActivity());
	}

	/**
	 * Routes a banner ad from its own type, id and link; a type no case matches opens nothing.
	 */
	private void setStartIntentdd(String where,String cat ,String url) {

		switch (where) {
			case "shoplist":
				Intent moreintent = new Intent(getActivity(), MoreKtvActivity.class);
				moreintent.putExtra("fromwhere", "");
				moreintent.putExtra("cat", cat);
				startActivity(moreintent);
				break;
			case "onlinemall":
				Intent intent11 = new Intent(getActivity(), OnLineQiangGouSearchActivity.class);
				intent11.putExtra("cat_id", cat);
				startActivity(intent11);
				break;
			case "specialchoice":
				Intent intent14 = new Intent(getActivity(), XianChengActivity.class);
				startActivity(intent14);
				break;
			case "redlist":
				Intent intent4 = new Intent(getActivity(), RedWindMoreAcitvity.class);
				intent4.putExtra("where", "");
				intent4.putExtra("cat", cat);
				intent4.putExtra("isTrue", true);
				startActivity(intent4);
				break;
			case "ktvlist":
				Intent moreintent1 = new Intent(getActivity(), MoreKtvActivity.class);
				moreintent1.putExtra("fromwhere", "fragment");
				startActivity(moreintent1);
				break;
			case "hotsale":
				Constanst.startIntent(getActivity(), MoreShanGouActivity.class);
				break;
			case "shanInfo":
				Intent intent8 = new Intent(getActivity(), ShanGouDetailsActivity.class);
				intent8.putExtra("tuan_id", cat);
				startActivity(intent8);
				break;
			case "goodsInfo":
				Intent intent = new Intent(getActivity(), ShoppingDetails.class);
				intent.putExtra("goods_id", cat);
				startActivity(intent);

				break;
			case "shopInfo":
				Intent intent10 = new Intent(getActivity(), ShopDetailsActivity.class);
				intent10.putExtra("shop_id", cat);
				intent10.putExtra("fromwhere", "shouye");
				startActivity(intent10);
				break;
			case "web":
				Intent intent9 = new Intent(getActivity(), ShoppingDetails.class);
				intent9.putExtra("url", url);
				startActivity(intent9);
				break;
			case "takeout":
				Intent intent12 = new Intent(getActivity(), WaiMaiMainActivity.class);
				intent12.putExtra("cat_id", cat);
				intent12.putExtra("city_id", city_id + "");
				startActivity(intent12);
				break;

		}
	}
	/**
	 * 分享
	 */
	private void share() {
		// Builds a ShareSDK one-key share with a fixed title, text, links and image, then shows
		// its picker.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("样例店铺");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://shop.example/mobile/index/download");
		// text是分享文本
		oks.setText("样例");
		// url是分享链接
		oks.setUrl("http://shop.example/mobile/index/download");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://p6.qhimg.com/t01d09856e00805fa4d.png");
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://shop.example/mobile/index/download");
		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * Reads versionCode from the package manager; if that fails the value stays "" and the request
	 * still goes out with it.
	 */
	private void getVersion() {
		String versionCode = "";
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			versionCode = pi.versionCode + "";
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		String android_id = Settings.Secure
				.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// Appends the version and the device's ANDROID_ID to Constant.UPDATA; the response is only
		// logged.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Constant.UPDATA + versionCode + "&user_id=" + android_id, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("version", json);

					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});

	}

	/**
	 * Message codes for mHandler, which re-sends the push alias or tags after a delay.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Uses the device's ANDROID_ID as the push alias with no tags; the result arrives in
	 * mAliasCallback.
	 */
	private void setAlias() {
		String android_id = Settings.Secure
				.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		JPushInterface.setAliasAndTags(getActivity(), android_id, null, mAliasCallback);
	}

	/**
	 * Runs the delayed retries from the callbacks; a retry's result goes back to the same
	 * callback, so repeated timeouts keep retrying every minute.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					JPushInterface
							.setAliasAndTags(getActivity(), (String) msg.obj, null, mAliasCallback);
					break;

				case MSG_SET_TAGS:
					JPushInterface
							.setAliasAndTags(getActivity(), null, (Set<String>) msg.obj, mTagsCallback);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Code 0 sends the version request, so it runs only after the alias is registered.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					Log.d("alia", "successs   " + logs);
					getVersion();
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.d("log", logs);
					// 延迟 60 秒来调用 Handler 设置别名
					if (ExampleUtil.isConnected(getActivity())) {
						// Retries after 1000 * 60 = 60000 ms with the alias the callback returned,
						// and only while a network connection exists.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					break;
			}
		}

	};

	/**
	 * Mirrors mAliasCallback for tags: code 0 sends the version request, and code 6002 schedules a
	 * tag retry after 60000 ms while connected.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					getVersion();
					break;

				case 6002:
					// 延迟 60 秒来调用 Handler 设置标签
					if (ExampleUtil.isConnected(getActivity())) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
					}
					break;

				default:
					break;
			}
		}
	};

}
