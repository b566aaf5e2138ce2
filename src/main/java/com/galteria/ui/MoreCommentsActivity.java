/*
 * Shows one shop's reviews in a list and lets the user open the page for writing a review.
 * onCreate reads the shop id, the shop name and a serialized shop entity from the launching
 * Intent. It then binds the views, sets the click listeners and sends a Volley GET request for the
 * shop's reviews. Each review in the response becomes a FuJinShangjiaEntity that feeds a
 * FuJinShangjiaAdapter on the ListView. The shop entity is passed on unchanged to
 * SayCommentActiviy.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.adapter.FuJinShangjiaAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.FuJinShangjiaEntity;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多点评内容查看页面
 */
public class MoreCommentsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView shouye_tv_location;
	private TextView tv_back;
	private TextView tv_say_comment;

	// 评论列表
	private ListView lv_comments_liebiao;
	// adapter
	private FuJinShangjiaAdapter adapter;
	// 解析获得的数据源
	private List<FuJinShangjiaEntity> listDatas;
	private String shop_id;
	// 店铺名字
	private String shop_name = null;
	// 唯一账号
	private String uid;
	// 实体类，带入评论页面。
	private KtvShouYeEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comments);
		shop_id = getIntent()
				.getStringExtra("shop_id");
		shop_name = getIntent()
				.getStringExtra("shop_name");
		//取出数据实体类
		entity = (KtvShouYeEntity) getIntent()
				.getSerializableExtra("shop");
		// initView must run before getData, because it creates listDatas, which the response
		// callback appends to.
		initView();
		initListener();
		getData();

	}

	@Override
	public void initView() {
		// 唯一标识
		uid = SharedPreferenceUtils.getUid(this);
		shouye_tv_location = (TextView) findViewById(R.id.shouye_tv_location);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_say_comment = (TextView) findViewById(R.id.tv_say_comment);
		lv_comments_liebiao = (ListView) findViewById(R.id.lv_comments_liebiao);
		listDatas = new ArrayList<FuJinShangjiaEntity>();
		// Titles the page with the shop name; a missing "shop_name" extra yields the text
		// "null点评".
		shouye_tv_location.setText(shop_name + "点评");
	}

	@Override
	public void initListener() {
		tv_say_comment.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	private void getData() {
		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest sR;
		// shop_id is concatenated into the query string, so a missing extra makes the URL end in
		// "null".
		sR = new StringRequest(Request.Method.GET,
				"http://shop-api.example/index.php?g=app&m=city&a=shopdianping&shop_id="
				+ shop_id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							try {
								JSONObject object = new JSONObject(response);
								// Only status 200 counts as success; any other status shows the
								// server's "msg" text via show.
								if (object.getInt("status") == 200) {
									FuJinShangjiaEntity entity;
									// 点评列表
									JSONArray array = object
											.getJSONArray("res");
									// A missing key in any element throws JSONException, which
									// stops the loop before the adapter is set, so no rows appear.
									for (int i = 0; i < array.length(); i++) {
										JSONObject ob = array.getJSONObject(i);
										entity = new FuJinShangjiaEntity();
										entity.setNickname(ob
												.getString("nickname"));
										entity.setContents(ob
												.getString("contents"));
										entity.setFace(ob.getString("face"));
										// 点评的图片
										JSONArray arra = ob
												.getJSONArray("pics");
										List<String> list = new ArrayList<String>();
										// Each picture entry is kept as its string form, so pics
										// ["a.jpg","b.jpg"] gives a two-item list.
										for (int j = 0; j < arra.length(); j++) {
											list.add(arra.get(j).toString());
										}
										// 图片的链接
										entity.setList(list);
										listDatas.add(entity);

									}
									// 初始化适配器
									adapter = new FuJinShangjiaAdapter(
											listDatas,
											MoreCommentsActivity.this);
									lv_comments_liebiao.setAdapter(adapter);

								} else {
									// 错误的原因，服务器端给的提示。
									show(object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} finally {
							// 暂时什么都不做。
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
		queue.add(sR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_say_comment:
			Intent intent = new Intent(getApplicationContext(),
					SayCommentActiviy.class);
			Bundle bundler = new Bundle();
			// Forwards the entity received under "shop", using the same key for the review page.
			bundler.putSerializable("shop", entity);
			intent.putExtras(bundler);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
