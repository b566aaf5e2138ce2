/*
 * Shows an order-detail screen with two actions: the back view closes it, and the pay view opens
 * PayOrderSetActivity through BaseActivity's startIntent. No order data is loaded; the only text
 * set is the header title.
 */
package com.galteria.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TuanGuOrdersDetailActivity extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_go_pay)
	private TextView tv_go_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuan_gu_orders_detail);
		// Views must be injected before initView and initListener touch them.
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	@Override
	public void initView() {
		// The shared header view is given the order-details title.
		tv_name_share.setText("订单详情");
	}

	@Override
	public void initListener() {
		tv_go_pay.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_go_pay:
			startIntent(getApplicationContext(), PayOrderSetActivity.class);
			break;

		default:
			break;
		}
	}
}
