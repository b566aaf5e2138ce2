/*
 * Shows one group-buy order passed in through the launching Intent as a serialized
 * GoWuOrdersEntity under "entity". It fills the order number, price, delivery fee, order time and
 * recipient fields, and lists the order's goods through GoWuOrdersChilderAdapter. onCreate injects
 * the views and then calls initView, which creates the empty goods list that setDatas later fills,
 * so that order of calls must hold. Tapping the pay button copies the order's amounts and address
 * id into extras for PayOrderSetActivity. It also stores the order info in shared preferences
 * before starting that activity.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galteria.adapter.GoWuOrdersChilderAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.GlistEntity;
import com.galteria.entity.GoWuOrdersEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OrdersDetailTuanGouActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.tv_orders)
	private TextView tv_orders;
	@ViewInject(R.id.tv_money_count)
	private TextView tv_money_count;
	@ViewInject(R.id.lv_data)
	private MListView lv_data;
	@ViewInject(R.id.tv_sum_spend)
	private TextView tv_sum_spend;
	@ViewInject(R.id.tv_peisong_spend)
	private TextView tv_peisong_spend;
	@ViewInject(R.id.tv_xiadan_time)
	private TextView tv_xiadan_time;
	@ViewInject(R.id.tv_get_name)
	private TextView tv_get_name;
	@ViewInject(R.id.tv_phone_num)
	private TextView tv_phone_num;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_go_pay_now)
	private TextView tv_go_pay_now;

	/**
	 * Order being shown; it is read once in onCreate and reused by the pay handler.
	 */
	private GoWuOrdersEntity entity;
	private List<GlistEntity> listDatas;
	private GoWuOrdersChilderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_detail_tuan_gou);
		// Injection fills the @ViewInject fields, and every later step touches them, so it must
		// come after setContentView and before initView.
		ViewUtils.inject(this);

		entity = (GoWuOrdersEntity) getIntent().getSerializableExtra("entity");

		initView();
		initListener();
		// Must run after initView, which creates listDatas; otherwise addAll at the goods step
		// fails on null.
		setDatas();
	}

	private void setDatas() {
		tv_orders.setText(entity.getOrder_id());
		// The same total is shown both as the headline amount and on the sum line.
		tv_money_count.setText("￥" + entity.getTotal_price() + "币");
		tv_sum_spend.setText("￥" + entity.getTotal_price() + "币");
		tv_peisong_spend.setText("￥" + entity.getTotal_express() + "币");
		tv_xiadan_time.setText(entity.getCreate_time());
		tv_get_name.setText(entity.getName());
		tv_phone_num.setText(entity.getMobile());
		tv_address.setText(entity.getAddr());

		// The order's goods are copied into listDatas, the list the adapter is built on.
		listDatas.addAll(entity.getGlist());
		adapter = new GoWuOrdersChilderAdapter(listDatas, this);
		lv_data.setAdapter(adapter);
	}

	@Override
	public void initView() {
		tv_name_share.setText("订单详情");
		ib_shouye.setVisibility(View.INVISIBLE);
		listDatas = new ArrayList<GlistEntity>();
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_go_pay_now.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			break;
		case R.id.tv_go_pay_now:
			Intent intent = new Intent(this, PayOrderSetActivity.class);
			intent.putExtra("sum_price", entity.getTotal_price());
			intent.putExtra("jifen", entity.getUse_integral());
			intent.putExtra("peisong", entity.getTotal_express());
			intent.putExtra("addr_id", entity.getAddr_id());
			// The stored total is the order total times 100, so a total of 12 is saved as 1200.
			// The delivery fee is passed unscaled, and the last numeric argument is fixed at 0.
			SharedPreferenceUtils.setOrderInfo(entity.getOrder_id(), entity.getTotal_price() * 100, entity.getTotal_express(), 0, this);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
