/*
 * Smart-life screen: a list is filled with ten default ZhiHuiShengHuo entities through
 * ZhiHuiShenghuoAdapter. Tapping any row opens ShopDetailsActivity with an empty "fromwhere"
 * extra, and the back text closes the screen. The radio group listener is attached, but its
 * handler has no body.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galteria.adapter.ZhiHuiShenghuoAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.ZhiHuiShengHuo;
import com.galteria.galteria2.R;
import com.galteria.utils.Constanst;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 智慧生活
 */
public class ZhiHuiShengHuoActivity extends BaseActivity implements
		 View.OnClickListener,android.widget.RadioGroup.OnCheckedChangeListener,
		 AdapterView.OnItemClickListener{
	private TextView tv_back;
	private ListView listView_content;
	private RadioGroup content_radiogroup;
	
	private ZhiHuiShenghuoAdapter adapter;
	private List<ZhiHuiShengHuo> listDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_hui_sheng_huo);
		initView();
		initListener();
	}

	@Override
	public void initView() {
		listView_content = (ListView) findViewById(R.id.listView_content);
		tv_back = (TextView) findViewById(R.id.tv_back);
		content_radiogroup = (RadioGroup) findViewById(R.id.content_radiogroup);
		
		listDatas = new ArrayList<>();
		// Ten entities built with the no-argument constructor, so each row shows whatever the
		// adapter draws for default values.
		for(int i=0; i<10; i++){
			ZhiHuiShengHuo entity = new ZhiHuiShengHuo();
			listDatas.add(entity);
		}
		
		// The adapter receives the application context, not this activity.
		adapter = new ZhiHuiShenghuoAdapter(listDatas, getApplicationContext());
		listView_content.setAdapter(adapter);
		
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		content_radiogroup.setOnCheckedChangeListener(this);
		listView_content.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		}
		
	}

	/**
	 * Tab changes are received here, but the list content stays the same.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position and id are ignored; every row opens the same details screen.
		startActivity(new Intent(this, ShopDetailsActivity.class).putExtra("fromwhere", ""));
		
	}
	

}
