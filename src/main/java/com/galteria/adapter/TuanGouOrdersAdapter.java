/*
 * Binds group-buy order rows: photo, title, total price, quantity and a status label. Status "1"
 * is treated as completed. Every other status is treated as awaiting payment and shows the pay and
 * cancel actions. Each row can go three ways: see-detail opens OrdersDetailActivity with the
 * order's fields as extras, pay opens OrderSureActicity with parsed amounts, and cancel sends an
 * empty Message whose what is the order id. Both activity starts add FLAG_ACTIVITY_NEW_TASK, so
 * they also work when the context given is not an Activity.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.TuanGouOrdersEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.OrderSureActicity;
import com.galteria.ui.OrdersDetailActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TuanGouOrdersAdapter extends BaseAdapter {
	private List<TuanGouOrdersEntity> listDatas;
	private Context context;
	/**
	 * Receives only cancel requests, keyed by order id in msg.what.
	 */
	private Handler handler;

	public TuanGouOrdersAdapter(List<TuanGouOrdersEntity> listDatas,
			Context context, Handler handler) {
		this.listDatas = listDatas;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tuan_orders_adapter_layout, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_see_detail = (TextView) convertView
					.findViewById(R.id.tv_see_detail);
			holder.tv_price_tuangou = (TextView) convertView
					.findViewById(R.id.tv_price_tuangou);
			holder.tv_see_detail = (TextView) convertView
					.findViewById(R.id.tv_see_detail);
			holder.tv_guantou_count = (TextView) convertView
					.findViewById(R.id.tv_guantou_count);
			holder.tv_pay_state = (TextView) convertView
					.findViewById(R.id.tv_pay_state);
			holder.tv_cancle = (TextView) convertView
					.findViewById(R.id.tv_cancle);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			holder.tv_spend = (TextView) convertView.findViewById(R.id.tv_spend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Loaded with the loader's defaults, with no options or listener passed.
		ImageLoader.getInstance().displayImage(
				"http://shop.example/attachs/" + listDatas.get(position).getPhoto(),
				holder.iv_icon);
		holder.tv_name.setText(listDatas.get(position).getTitle());
		holder.tv_price_tuangou.setText(listDatas.get(position)
				.getTotal_price());
		holder.tv_guantou_count.setText("数量:"
				+ listDatas.get(position).getNum());

		String statue = listDatas.get(position).getStatus();

		// Status "1" is a finished order: it shows the spend view and hides pay and cancel. Any other
		// status shows pay and cancel again, because a recycled row keeps an earlier order's views.
		if ("1".equals(statue)) {
			holder.tv_pay_state.setText("已完成");
			holder.tv_pay_state.setTextColor(Color.BLACK);
			holder.tv_spend.setVisibility(View.VISIBLE);
			holder.tv_pay.setVisibility(View.GONE);
			holder.tv_cancle.setVisibility(View.GONE);
		} else {
			holder.tv_pay_state.setText("待付款");
			// The red comes from a color resource, while the completed state uses the fixed
			// Color.BLACK.
			holder.tv_pay_state.setTextColor(context.getResources().getColor(R.color.red));
			holder.tv_spend.setVisibility(View.GONE);
			holder.tv_pay.setVisibility(View.VISIBLE);
			holder.tv_cancle.setVisibility(View.VISIBLE);
		}
		// Here "count" is put as the String from getNum. The pay path puts "count" as a parsed
		// int, so each receiving activity has to read the type it is given.
		holder.tv_see_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrdersDetailActivity.class);
				intent.putExtra("count", listDatas.get(position).getNum());
				intent.putExtra("name", listDatas.get(position).getTitle());
				intent.putExtra("creat_time", listDatas.get(position)
						.getCreate_time());
				intent.putExtra("order_id", listDatas.get(position)
						.getOrder_id());
				intent.putExtra("settlement_price", listDatas.get(position)
						.getTotal_price());
				intent.putExtra("use_integral", listDatas.get(position)
						.getUse_integral());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		holder.tv_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderSureActicity.class);
				intent.putExtra("use_integral", listDatas.get(position)
						.getUse_integral());
				intent.putExtra("price", listDatas.get(position)
						.getTuan_price());
				// Total price and quantity are parsed when tapped. A non-numeric total or count
				// throws before the confirmation screen starts. For example, "25.5" and "3" become
				// 25.5f and 3.
				intent.putExtra("sumprice", Float.parseFloat(listDatas.get(
						position).getTotal_price()));
				intent.putExtra("count",
						Integer.parseInt(listDatas.get(position).getNum()));
				intent.putExtra("shop_names", listDatas.get(position).getTitle());
				intent.putExtra("tuan_price",
						listDatas.get(position).getTuan_price());
				// The order id goes under the key "tuan_id", not "order_id" as in the detail path.
				intent.putExtra("tuan_id", listDatas.get(position).getOrder_id());
				intent.putExtra("tell_phone", "0");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SharedPreferenceUtils.setptypet("", context);
				context.startActivity(intent);

			}
		});
		holder.tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// msg.what carries the order id itself, so the Handler must read what as an id,
				// not as a message type. An id that is not numeric or is outside int range throws
				// here.
				handler.sendEmptyMessage(Integer.parseInt(listDatas
						.get(position).getOrder_id()));

			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_price_tuangou;
		TextView tv_see_detail;
		TextView tv_guantou_count;
		TextView tv_pay_state;
		TextView tv_cancle;
		TextView tv_pay;
		TextView tv_spend;
	}
}
