/*
 * Live panorama screen: the JSON array passed in the "datas" extra is parsed with fastjson into
 * ZhiBoEntity items and shown in a grid. Tapping a cell opens MediaActivity with that item's
 * videourl as the "url" extra.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galteria.adapter.ZhiboAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.ZhiBoEntity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ZhiBoActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.gv_shipin)
	private GridView gv_shipin;
	
	private List<ZhiBoEntity> zhiboDatas;
	private ZhiboAdapter adapter;
	/**
	 * Holds the raw JSON from the intent; onCreate reads it before initView parses it.
	 */
	private String dataString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_bo);
		ViewUtils.inject(this);
		
		dataString = getIntent().getStringExtra("datas");
		initView();
		initListener();
	}

	@Override
	public void initView() {
		tv_name_share.setText("全景直播");
		ib_shouye.setVisibility(View.INVISIBLE);
		zhiboDatas = new ArrayList<>();
		// The empty list created above is replaced by the parse result, so the adapter gets the
		// parsed list itself.
		zhiboDatas = JSON.parseArray(dataString, ZhiBoEntity.class);
		adapter = new ZhiboAdapter(zhiboDatas, this);
		gv_shipin.setAdapter(adapter);
		
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		gv_shipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ZhiBoActivity.this,MediaActivity.class);
				// The tapped position indexes the same list the adapter was given, so cell and
				// video match.
				intent.putExtra("url", zhiboDatas.get(position).getVideourl());
				startActivity(intent);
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

}
