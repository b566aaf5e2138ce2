/*
 * Fills a list with one row per group-buy order from the supplied list, reusing inflated rows
 * through a holder kept in each row's tag. Each row shows the photo, title, total price and
 * quantity. A status of "0" or "1" decides which of the pay, cancel and spend controls are
 * visible. Detail opens the order detail screen with the order's fields as extras. Pay saves a
 * remapped pay type to shared preferences and then opens the order confirmation screen, while
 * cancel passes the order id to the supplied handler as a message code.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.TuanGouOrders2Entity;
import com.galteria.galteria2.R;
import com.galteria.ui.OrderSureActicity;
import com.galteria.ui.OrdersDetailActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的订单adapter
 * 
 */
public class TuanGouOrdersAdapter2 extends BaseAdapter {
	/**
	 * Rows behind getCount, getItem and getView; a position indexes straight into this list.
	 */
	private List<TuanGouOrders2Entity> listDatas;
	private Context context;
	/**
	 * Receives cancel requests; each message carries only the order id as its what code.
	 */
	private Handler handler;

	public TuanGouOrdersAdapter2(List<TuanGouOrders2Entity> listDatas,
			Context context, Handler handler) {
		this.listDatas = listDatas;
		this.context = context;
		this.handler = handler;
	}

	public int getCount() {
		return listDatas.size();
	}

	public Object getItem(int position) {
		return listDatas.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so it does not follow an order if the list is
		// reordered.
		return position;
	}

	/**
	 * Caches a row's child views so a recycled row can skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name, tv_guantou_count, tv_see_detail, tv_pay_state,
				tv_price_tuangou, tv_cancle, tv_pay, tv_spend;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means there is no row to recycle, so one is inflated and its holder is
		// stored in the tag; otherwise the holder is read back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.tuan_orders_adapter_layout, null);
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_see_detail = (TextView) view
					.findViewById(R.id.tv_see_detail);
			holder.tv_price_tuangou = (TextView) view
					.findViewById(R.id.tv_price_tuangou);
			holder.tv_see_detail = (TextView) view
					.findViewById(R.id.tv_see_detail);
			holder.tv_guantou_count = (TextView) view
					.findViewById(R.id.tv_guantou_count);
			holder.tv_pay_state = (TextView) view
					.findViewById(R.id.tv_pay_state);
			holder.tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
			holder.tv_pay = (TextView) view.findViewById(R.id.tv_pay);
			holder.tv_spend = (TextView) view.findViewById(R.id.tv_spend);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		// The image address is a fixed base path with the entity's photo value appended directly
		// after its trailing slash.
		ImageLoader.getInstance().displayImage(
				"http://app.example/attachs/"
						+ listDatas.get(position).getPhoto(), holder.iv_icon);

		holder.tv_name.setText(listDatas.get(position).getTitle());
		holder.tv_price_tuangou
				.setText(listDatas.get(position).getTotal_price());
		holder.tv_guantou_count.setText("数量:"
				+ listDatas.get(position).getNum());
		// 0 待付款 1已完成
		String statue = listDatas.get(position).getStatus();
		// Only "0" (shows pay and cancel, hides spend) and "1" (the reverse) change the row; any
		// other status leaves the label, colour and controls as the recycled row last had them.
		if ("0".equals(statue)) {
			holder.tv_pay_state.setText("待付款");
			holder.tv_pay_state.setTextColor(context.getResources().getColor(R.color.red));
			holder.tv_spend.setVisibility(View.GONE);
			holder.tv_pay.setVisibility(View.VISIBLE);
			holder.tv_cancle.setVisibility(View.VISIBLE);
		} else if ("1".equals(statue)) {
			holder.tv_pay_state.setText("已完成");
			holder.tv_pay_state.setTextColor(Color.BLACK);
			holder.tv_spend.setVisibility(View.VISIBLE);
			holder.tv_pay.setVisibility(View.GONE);
			holder.tv_cancle.setVisibility(View.GONE);
		}

		// Listeners are attached again on every bind so the captured final position matches the
		// order shown now, not the one the recycled row showed before.
		holder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
				// NEW_TASK lets startActivity work when the stored context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		holder.tv_pay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 去支付
				// 开启支付方式
				Intent intent = new Intent(context, OrderSureActicity.class);
				intent.putExtra("use_integral", listDatas.get(position)
						.getUse_integral());
				intent.putExtra("price", listDatas.get(position)
						.getTotal_price());
				// The quantity and total are parsed here, so a non-numeric value throws
				// NumberFormatException; for example, num "2" becomes 2 and total "19.5" becomes
				// 19.5f.
				intent.putExtra("count", Integer.parseInt(listDatas.get(position).getNum()));
				intent.putExtra("sumprice", Float.parseFloat(listDatas.get(position).getTotal_price()));
				intent.putExtra("shop_names", listDatas.get(position)
						.getTitle());
				intent.putExtra("tuan_price", listDatas.get(position)
						.getTuan_price());
				intent.putExtra("tuan_id", listDatas.get(position)
						.getOrder_id());
				intent.putExtra("tell_phone","0");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The order's actype is remapped before it is saved: "1" becomes "0", "2" becomes
				// "1", and any other value is stored unchanged; a null actype throws at equals.
				String pctype = listDatas.get(position).getActype();
				Log.e("tuangou", "pay == " + pctype);
				if (pctype.equals("1")) {
					pctype = "0";
				} else if (pctype.equals("2")) {
					pctype = "1";
				}
				// The pay type is written before the confirmation screen starts.
				SharedPreferenceUtils.setptypet(pctype, context);
				context.startActivity(intent);

			}

		});
		holder.tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order id "1234" is sent as what 1234; a non-numeric id throws before any message
				// is sent.
				handler.sendEmptyMessage(Integer.parseInt(listDatas.get(
						position).getOrder_id()));
			}
		});
		return view;
	}

}
