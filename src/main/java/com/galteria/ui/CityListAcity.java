/*
 * Builds a grouped city list from a JSON object string passed in the launching intent under
 * "json". Each top-level key and the string form of its value go into a TreeMap, so groups come
 * out in ascending key order. Each value is then parsed as an array of SonCityEntity, and one
 * CityEntity is built per key for CityListAdapter. A message posted to the handler is turned into
 * a "city_id" broadcast carrying the id and name, and the screen closes.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galteria.adapter.CityListAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.CityEntity;
import com.galteria.entity.SonCityEntity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 城市列表 */
public class CityListAcity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.lv_list)
	private ListView lv_list;
	private CityListAdapter adapter;
	/**
	 * Holds one entry per key whose value parsed as a JSON array, kept in the TreeMap's key order.
	 */
	private List<CityEntity> cityDatas;

	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	private String cityJson;
	/**
	 * Sorted map, so the keys "B" and "A" are listed as A then B, whatever order the JSON gave
	 * them in.
	 */
	private TreeMap<String, String> cityMap = new TreeMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_acity);
		// Injection must run before initView, because initView writes to tv_name_share.
		ViewUtils.inject(this);
		cityDatas = new ArrayList<CityEntity>();
		cityJson = getIntent().getStringExtra("json");
		initView();
		initListener();
		getData();
	}

	/** 获取数据 */
	private void getData() {
		JSONObject cityObject;
		try {
			// If the text is not a JSON object, the exception is printed, cityMap stays empty, and
			// an empty list is shown.
			cityObject = new JSONObject(cityJson);
			for (Iterator<?> iterator = cityObject.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				String value = cityObject.get(key).toString();
				if (value.startsWith("[") && value.endsWith("]")) {
					cityMap.put(key, value);
				} else {
					cityMap.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for (Iterator<?> it = cityMap.entrySet().iterator(); it.hasNext();) {
			CityEntity cityEntity = new CityEntity();
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			String val = entry.getValue().toString();
			cityEntity.setHead(key.toString());
			JSONArray array;
			try {
				// A value that is not a JSON array throws here and its key gets no group:
				// {"A":[...],"B":"x"} yields only group A.
				array = new JSONArray(val);
				List<SonCityEntity> sonDatas = new ArrayList<SonCityEntity>();
				sonDatas = JSON.parseArray(
						array.toString(), SonCityEntity.class);
				cityEntity.setList(sonDatas);
				cityDatas.add(cityEntity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter gets the handler so that a choice made in a row can report back to this
		// activity.
		adapter = new CityListAdapter(cityDatas, this, handler);
		lv_list.setAdapter(adapter);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the chosen city id, and the message's data bundle carries its name.
			int city_id = msg.what;
			// Receivers registered for the action "city_id" get both the id and the name.
			Intent inent = new Intent("city_id");
			inent.putExtra("city_id", city_id);
			inent.putExtra("name", msg.getData().getString("name"));
			CityListAcity.this.sendBroadcast(inent);
			// Finishing after the broadcast closes the list as soon as a city is picked.
			CityListAcity.this.finish();
		}
	};

	@Override
	public void initView() {
		tv_name_share.setText("城市列表");
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}

}
