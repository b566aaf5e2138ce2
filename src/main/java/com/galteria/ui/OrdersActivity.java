/*
 * Shows the order category menu: each tapped row starts the matching order-list activity, and the
 * back view closes this screen. initView sets the title, hides the home button and looks up the
 * rows, and initListener then attaches this class as their click handler, so it must run after
 * initView.
 */
package com.galteria.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.Constanst;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class OrdersActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_back)
	private TextView tv_back;

	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;

	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;

	private RelativeLayout rl_gouwuorders_activity_tuangou;

	private RelativeLayout rl_gouwuorders_activity_shop;
	private RelativeLayout ll_tuangou_orders;
	private RelativeLayout rl_gouwuorders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	@Override
	public void initView() {
		// Hidden with INVISIBLE rather than GONE, so the title bar keeps its layout.
		ib_shouye.setVisibility(View.INVISIBLE);
		tv_name_share.setText("订单");
		rl_gouwuorders_activity_tuangou = (RelativeLayout) findViewById(R.id.rl_gouwuorders_activity_tuangou);
		rl_gouwuorders_activity_shop = (RelativeLayout) findViewById(R.id.rl_gouwuorders_activity_shop);
		ll_tuangou_orders = (RelativeLayout) findViewById(R.id.ll_tuangou_orders);
		rl_gouwuorders = (RelativeLayout) findViewById(R.id.rl_gouwuorders);
		// Looked up here although it is declared further down; Java field order does not matter
		// for this.
		ll_waimai_order = (RelativeLayout) findViewById(R.id.ll_waimai_order);

	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		rl_gouwuorders_activity_tuangou.setOnClickListener(this);
		rl_gouwuorders_activity_shop.setOnClickListener(this);
		ll_tuangou_orders.setOnClickListener(this);
		rl_gouwuorders.setOnClickListener(this);
		ll_waimai_order.setOnClickListener(this);

	}

	private RelativeLayout rl_bind;
	private RelativeLayout rl_youhui_quan;
	private RelativeLayout rl_quan;
	private RelativeLayout rl_shoucang;
	private RelativeLayout ll_yuyue;
	private RelativeLayout ll_chongzhi;
	private RelativeLayout ll_waimai_order;
	private RelativeLayout rl_zhuxiao;
	private RelativeLayout rl_systeiminfo;

	/**
	 * Dispatches on view id, so each row's id maps to exactly one destination. For example, a tap
	 * on ll_tuangou_orders opens MyShanGouActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_waimai_order:
			Constanst.startIntent(OrdersActivity.this,
					WaiMaiOrdersListActivity.class);
			break;
		case R.id.ll_tuangou_orders:
			Constanst.startIntent(this, MyShanGouActivity.class);
			break;
		case R.id.rl_gouwuorders:
			Constanst.startIntent(this, MyTuanGouOrdersActivity.class);
			break;
		case R.id.rl_gouwuorders_activity_tuangou:
			Constanst.startIntent(this, MyTuanAcHuoDongActivity.class);
			break;
		case R.id.rl_gouwuorders_activity_shop:
			Constanst.startIntent(this, MyTuanAcMaillActivity.class);
			break;
		default:
			break;
		}
	}

}
