/*
 * Shows the details of one order, read entirely from intent extras when the screen opens, and
 * offers a back view and a go-to-pay view. initView fills the text views from the extras, so it
 * runs after injection, and initListener then wires the two views. Payment opens
 * PayOrderSetActivity without passing any of these values on.
 */
package com.galteria.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class OrdersDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_back)
	private TextView tv_back;

	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;

	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;

	@ViewInject(R.id.tv_create_time)
	private TextView tv_create_time;

	@ViewInject(R.id.tv_sum_price)
	private TextView tv_sum_price;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.tv_single_price)
	private TextView tv_single_price;

	@ViewInject(R.id.tv_num)
	private TextView tv_num;

	/**
	 * Injected with the same id as tv_sum_price, so both fields refer to the same view.
	 */
	@ViewInject(R.id.tv_sum_price)
	private TextView tv_order;

	@ViewInject(R.id.tv_sum_price2)
	private TextView tv_sum_price2;

	@ViewInject(R.id.tv_jifen)
	private TextView tv_jifen;

	@ViewInject(R.id.tv_go_pay)
	private TextView tv_go_pay;

	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_detail);
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	@Override
	public void initView() {
		tv_name_share.setText("订单详情");
		ib_shouye.setVisibility(View.INVISIBLE);
		// The extras are read as strings; a missing extra gives null.
		tv_create_time.setText(getIntent().getStringExtra("creat_time"));
		tv_name.setText(getIntent().getStringExtra("name"));
		tv_num.setText(getIntent().getStringExtra("count"));
		// The settlement price is shown twice, in tv_sum_price and in tv_sum_price2.
		tv_sum_price.setText(getIntent().getStringExtra("settlement_price"));
		tv_sum_price2.setText(getIntent().getStringExtra("settlement_price"));
		tv_jifen.setText(getIntent().getStringExtra("use_integral"));
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_go_pay.setOnClickListener(this);
	}

	private String creat_time;
	private String settlement_price;
	private String count;
	private String name;
	private String use_integral;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_go_pay:
			// Started from the application context, not this activity.
			startIntent(getApplicationContext(), PayOrderSetActivity.class);
			break;

		default:
			break;
		}
	}
   
}
