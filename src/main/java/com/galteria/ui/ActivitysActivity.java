/*
 * Loads and shows the details of one activity, whose id arrives as the "activity_id" intent extra.
 * onCreate injects the views, sizes the header and wires the listeners, then setData sends one
 * Volley GET request. Its success callback fills in the title, type labels, intro, web detail
 * page, header image, date range and status, and binds the goods list. The activity_type read from
 * the response is shared state: it decides which entity list and adapter get built, and later
 * which detail screen an item click opens. A loading dialog is shown before the request and
 * dismissed on both the success and error paths.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.TaoCan2Adapter;
import com.galteria.adapter.TaoCanAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.GoodsEntity;
import com.galteria.entity.TaoCanEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 适用范围：活动详情
 */
public class ActivitysActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rl_head_image)
	private ImageView rl_head_image;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_title_title)
	private TextView tv_title_title;
	@ViewInject(R.id.tv_introduce)
	private TextView tv_introduce;
	@ViewInject(R.id.tv_detail)
	private WebView tv_detail;
	@ViewInject(R.id.ll_taocan)
	private MListView ll_taocan;
	@ViewInject(R.id.tv_isloading)
	private TextView tv_isloading;
	@ViewInject(R.id.tv_istuangou)
	private TextView tv_istuangou;
	@ViewInject(R.id.rl_image)
	private RelativeLayout rl_image;

	private TextView tv_back;
	private TextView tv_name_share;
	/**
	 * Holds a date string from the response; its dashes are removed later so it can be compared as
	 * a number.
	 */
	private String end_date;
	private String bg_date;
	private String[] ids_str;
	private String activity_id;
	private List<TaoCanEntity> listDatas;
	private TaoCanAdapter adapter;
	//请求加载对话框
	private Dialog dialog;
	/**
	 * Holds "0" for a group-buy activity or "1" for a mall activity, and stays null until the
	 * response has been handled.
	 */
	private String activity_type;
	private TaoCan2Adapter adapter2;
	private List<GoodsEntity> goodsDatas;
	private TextView ib_shouye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitys);
		// Injection must run before initView, which resizes the injected rl_image, and initView
		// must run before initListener, which uses tv_back.
		ViewUtils.inject(this);
		initView();
		initListener();

		// Must be read before setData, because the request and the web page both append this id.
		activity_id = getIntent().getStringExtra("activity_id");
		setData();

	}

	@Override
	public void initView() {
		// Created here because setData shows it as soon as onCreate calls it.
		dialog = Loading.getLoding(this);

		tv_back =(TextView) findViewById(R.id.tv_back);
		tv_name_share =(TextView) findViewById(R.id.tv_name_share);
		ib_shouye =(TextView) findViewById(R.id.ib_shouye);
		tv_name_share.setText("活动详情");
		ib_shouye.setVisibility(View.INVISIBLE);

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		int height  = wm.getDefaultDisplay().getHeight();
		// Makes the header full screen width and one third of the screen height, so a 1080x1920
		// screen gives 1080x640.
		rl_image.setLayoutParams(new LinearLayout.LayoutParams(width,height/3));
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);

		ll_taocan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Stores the activity type in preferences before the detail screen opens.
				SharedPreferenceUtils.setptypet(activity_type,ActivitysActivity.this);
				// Type "0" takes tuan_id from listDatas, and any other type takes goods_id from
				// goodsDatas, matching the list that setData bound for the same type.
				if (activity_type.equals("0")) {
					Intent intent = new Intent(ActivitysActivity.this, ShanGouDetailsActivity.class);
					intent.putExtra("tuan_id", listDatas.get(position).getTuan_id());
					startActivity(intent);
				}else {
					Intent intent = new Intent(ActivitysActivity.this, ShoppingDetails.class);
					intent.putExtra("goods_id",goodsDatas.get(position).getGoods_id());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
		}
	}

	private void setData() {
		dialog.show();
		//获取请求队列
		RequestQueue q = Volley.newRequestQueue(this);
		/**
		 * 需要传递四个参数
		 * 参数一 为数据传输方式 get为0 post为1
		 * 参数二 为接口地址
		 * 参数三 为请求成功后的要处理的事件
		 * 参数四 为请求失败后的要处理的事件
		 */
		StringRequest request = new StringRequest(Request.Method.GET, "http://shop.example/mobile/index.php?g=app&m=city&a=acdetail&activity_id=" + activity_id, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					Log.e("aaa", s);

					final JSONObject object = new JSONObject(s);
					// Only status 200 fills the screen; any other status shows the server's msg
					// text.
					if(object.getInt("status")==200){
						//详情
						JSONObject detailObject = object.getJSONArray("detail").getJSONObject(0);
						//活动名称
						tv_title.setText(detailObject.getString("activity_title"));
						activity_type = detailObject.getString("activity_type");
						if (activity_type.equals("1")) {
							tv_title_title.setText("商城活动");
							tv_istuangou.setText("商城活动商品");
						}else if (activity_type.equals("0")) {
							tv_title_title.setText("团购活动");
							tv_istuangou.setText("团购活动商品");
						}
						// 活动简介
						tv_introduce.setText(detailObject.getString("intro"));
						//富文本详情
						tv_detail.loadUrl(Constant.ACTIVITY_URL + activity_id);
						//活动图片
						ImageLoader.getInstance().displayImage("http://shop.example/attachs/" + detailObject.getString("photo"), rl_head_image);

						//结束时间
						end_date = detailObject.getString("end_date");
						bg_date = detailObject.getString("bg_date");
						//活动时间段
						tv_time.setText(bg_date+"---"+end_date);
						// Removing the dashes turns yyyy-MM-dd into a yyyyMMdd integer, so numeric
						// order matches date order as long as month and day are zero-padded.
						Integer end_time = Integer.parseInt(end_date.replace("-",""));
						Integer bg_time = Integer.parseInt(bg_date.replace("-",""));
						// 当前时间，格式与活动日期一致（yyyyMMdd）
						Calendar c = Calendar.getInstance();
						// Builds today in the same yyyyMMdd form; Calendar.MONTH starts at zero,
						// hence the +1, and %02d pads a month of 3 to 03.
						Integer sysy_time = Integer.parseInt(String.format(Locale.US, "%d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));

						//判断是否终止
						if (sysy_time < bg_time) {
							tv_isloading.setText("活动还没有开始");
						}else if (sysy_time > end_time) {
							tv_isloading.setText("活动已经结束");
						}else{
							tv_isloading.setText("活动进行中...");
						}
						JSONArray goodsArray = detailObject.getJSONArray("goods");
						// Type "0" is parsed into TaoCanEntity; every other type is parsed into
						// GoodsEntity, just as in the click handler's else branch.
						if (activity_type.equals("0")) {
							listDatas = JSON.parseArray(goodsArray.toString(), TaoCanEntity.class);
							adapter = new TaoCanAdapter(listDatas, ActivitysActivity.this);
							ll_taocan.setAdapter(adapter);
						}else{
							goodsDatas = JSON.parseArray(goodsArray.toString(), GoodsEntity.class);
							adapter2 = new TaoCan2Adapter(goodsDatas, ActivitysActivity.this);
							ll_taocan.setAdapter(adapter2);
						}

						// Splits the comma-separated ids into the field, which the local variable
						// of the same name hides here.
						String ids_str = detailObject.getString("ids_str");
						ActivitysActivity.this.ids_str = ids_str.split(",");


					} else {
						Log.e("url",object.getString("msg"));
						show(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					//消除对话框
					dialog.dismiss();
				}

				Log.e("car", s);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network or server error also dismisses the dialog, then shows the wait_moment
				// string.
				dialog.dismiss();
				show(getResources().getString(R.string.wait_moment));
			}
		});
		//将请求添加到请求队列中
		q.add(request);
	}
}
