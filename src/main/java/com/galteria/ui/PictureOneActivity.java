/*
 * Fetches a list of picture entries from the shop API, shows them, and opens MoreKtvActivity for
 * the category of the tapped entry. The Intent extra "a" becomes the request's action value, and
 * "from_where" picks which array of the response is read. initView must run before getData because
 * it creates the dialog and the shared request queue. listdatas starts empty and is replaced by
 * the parsed list, which the item click handler then reads by position.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.PictureAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.PictureEntity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureOneActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.lv_listview)
	private ListView lv_listview;

	private Dialog dialog;
	private RequestQueue queue;
	private List<PictureEntity> listdatas;
	private PictureAdapter adatper;

	/**
	 * Appended as-is to the request URL as the action value.
	 */
	private String action = "";
	private String from_where;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_one);
		ViewUtils.inject(this);
		action = getIntent().getStringExtra("a");
		from_where = getIntent().getStringExtra("from_where");

		initView();
		initListener();

		getData();
	}

	@Override
	public void initView() {
		dialog = Loading.getLoding(this);
		tv_name_share.setText("酒饮美妆");
		queue = Volley.newRequestQueue(this);
		listdatas = new ArrayList<PictureEntity>();
	}

	@Override
	public void initListener() {
		ib_shouye.setVisibility(View.INVISIBLE);
		tv_back.setOnClickListener(this);
		// Positions match listdatas because the adapter is built on that same list object.
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent  = new Intent(PictureOneActivity.this, MoreKtvActivity.class);
				// Only the category id is passed on; the fromwhere extra is set to an empty
				// string.
				intent.putExtra("cat", listdatas.get(position).getCate_id());
				intent.putExtra("fromwhere", "");
				startActivity(intent);
			}
		});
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

	private void getData() {
		dialog.show();
		StringRequest string = new StringRequest(Request.Method.GET,
				"http://shop.example/index.php?g=app&m=city&a=" + action,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.e("picture", s);
						JSONObject object;
						try {
							object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								JSONArray obj = null;
								// "one" selects the "youya" array; any other value selects "bet".
								if (from_where.equals("one")) {
									obj = object.getJSONArray("youya");
								} else {
									obj = object.getJSONArray("bet");
								}
								// Replaces the list reference, so the click handler reads the
								// newly loaded entries.
								listdatas = JSON.parseArray(obj.toString(),
										PictureEntity.class);

								adatper = new PictureAdapter(listdatas,
										PictureOneActivity.this);
								lv_listview.setAdapter(adatper);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Closes the dialog after success and after a JSON parse failure; a
							// non-200 status also closes it, without any message.
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network errors close the dialog and show the wait_moment string resource
						// instead of Volley's message.
						dialog.dismiss();
						show(getResources().getString(R.string.wait_moment));
					}
				});

		// Queued on the queue made in initView; the dialog stays up until one of the listeners
		// dismisses it.
		queue.add(string);
	}
}
