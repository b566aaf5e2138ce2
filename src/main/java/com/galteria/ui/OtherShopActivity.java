/*
 * Loads and lists the branch shops for a shop whose id and name arrive as Intent extras. onCreate
 * reads the saved location, then loadContent posts a Volley request that carries lng and lat in
 * the query and shop_id in the form body. On a status of 200, the "branch" array is parsed with
 * fastjson into OtherShopEntity objects. The branch count is then written into the heading, and
 * the list is bound through OtherShopAdapter. A loading dialog created in initView is shown when
 * the request starts.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import com.galteria.adapter.OtherShopAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.OtherShopEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherShopActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.tv_shop_count)
	private TextView tv_shop_count;
	@ViewInject(R.id.lv_dianpu)
	private ListView lv_dianpu;

	private List<OtherShopEntity> listDatas;
	private Dialog dialog;
	private OtherShopAdapter adapter;
	/**
	 * Sent as the only POST form field, through the request's getParams override.
	 */
	private String shop_id;
	/**
	 * Defaults to empty and is overwritten from shared preferences before loadContent builds the
	 * URL.
	 */
	private String lng = "";
	private String lat = "";
	private String shop_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_shop);
		ViewUtils.inject(this);

		initView();
		initListener();
		// stored as {lat, lng}
		String[] location = SharedPreferenceUtils.getLngLat(this);
		lng = location[1];
		lat = location[0];

		shop_id = getIntent().getStringExtra("shop_id");
		shop_name = getIntent().getStringExtra("shop_name");

		loadContent();
	}

	/**
	 * Creates a new request queue on each call rather than reusing one held by the activity.
	 */
	private void loadContent() {
		dialog.show();
		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://shop.example/index.php?g=app&m=city&a=branch&lng="
						+ lng + "&lat=" + lat, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.e("other", s);
						JSONObject object = null;
						try {
							object = new JSONObject(s);
							// Any other status leaves the list and the count text unchanged, and
							// no message is shown.
							if (object.getInt("status") == 200) {
								JSONArray array = object.getJSONArray("branch");

								listDatas = JSON.parseArray(array.toString(),
										OtherShopEntity.class);

								// The count is the number of parsed branches; for example, three
								// entries in the array put 3 into the heading.
								tv_shop_count.setText(shop_name + "(共家"
										+ listDatas.size() + "分店)");

								adapter = new OtherShopAdapter(listDatas, getApplicationContext());
								lv_dianpu.setAdapter(adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs whether parsing succeeded or threw, so the dialog is closed for
							// both well-formed and malformed responses.
							dialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure only passes Volley's error message to the inherited
						// show helper; no adapter is set, so the list stays blank.
						show(volleyError.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shop_id", shop_id);
				return map;
			}
		};
		queue.add(request);
		dialog.dismiss();
	}

	@Override
	public void initView() {
		ib_shouye.setVisibility(View.INVISIBLE);
		tv_name_share.setText("商品分店");
		dialog = Loading.getLoding(this);
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
