/*
 * Binds each order to a row with its number, shipping and goods cost, a nested list of its goods,
 * and a bottom bar chosen by the order's status. Tapping pay saves the order and a remapped
 * payment type through SharedPreferenceUtils, then opens PayOrderSetActivity with the order's id,
 * points, price and shipping. Tapping cancel posts an empty message whose what is the order id.
 * Tapping the detail area opens OrdersDetailTuanGouActivity carrying the whole entity.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteria.entity.GoWuOrdersEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.OrdersDetailTuanGouActivity;
import com.galteria.ui.PayOrderSetActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;

import java.util.List;

/**
 * 购物车订单
 * 
 * @ClassName: GuWuOrdersAdapter2
 * 
 */
public class GuWuOrdersAdapter2 extends BaseAdapter {
	private Context context;
	private List<GoWuOrdersEntity> listDatas;
	/**
	 * Receives only the cancel requests, as empty messages keyed by order id.
	 */
	private Handler handler;

	/**
	 * Replaced on every bind, so it only refers to the child adapter of the last row bound.
	 */
	private GoWuOrdersChilderAdapter adapter;

	public GuWuOrdersAdapter2(List<GoWuOrdersEntity> listDatas, Context context,
			Handler handler) {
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
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only for a new row; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gu_wu_orders_layoyt, null);

			holder.tv_orders_number = (TextView) convertView
					.findViewById(R.id.tv_orders_number);
			holder.rl_di = (RelativeLayout) convertView.findViewById(R.id.rl_di);
			holder.rl_order_detail = (RelativeLayout) convertView
					.findViewById(R.id.rl_order_detail);
			holder.tv_orders_spend = (TextView) convertView
					.findViewById(R.id.tv_orders_spend);

			holder.tv_guwu_order_cancle = (TextView) convertView
					.findViewById(R.id.tv_guwu_order_cancle);//取消支付
			holder.tv_guwu_order_gopay = (TextView) convertView
					.findViewById(R.id.tv_guwu_order_gopay);//前往支付
			holder.tv_guwu_order_hadpay = (TextView) convertView
					.findViewById(R.id.tv_guwu_order_hadpay);//已付款

			holder.mlist_view = (MListView) convertView
					.findViewById(R.id.mlist_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The status string must parse as an integer; anything else throws NumberFormatException
		// here.
		int status = Integer.parseInt(listDatas.get(position).getStatus());
		// Statuses 1 and 2 show the paid label, 3 hides the bottom bar, and any other status shows the
		// pay and cancel buttons. Each branch sets what it shows, because a recycled row keeps an earlier
		// order's views.
		switch (status) {
		case 1:
		case 2:
			//已付款
			holder.rl_di.setVisibility(View.VISIBLE);
			holder.tv_guwu_order_hadpay.setText("已付款");
			holder.tv_guwu_order_hadpay.setVisibility(View.VISIBLE);
			holder.tv_guwu_order_gopay.setVisibility(View.GONE);
			holder.tv_guwu_order_cancle.setVisibility(View.GONE);
			break;
		case 3:
			// Only the bar is hidden; its buttons keep their earlier visibility until another
			// status rebinds them.
			holder.rl_di.setVisibility(View.GONE);
			break;

		default:
			holder.rl_di.setVisibility(View.VISIBLE);
			holder.tv_guwu_order_hadpay.setVisibility(View.GONE);
			holder.tv_guwu_order_gopay.setVisibility(View.VISIBLE);
			holder.tv_guwu_order_cancle.setVisibility(View.VISIBLE);
			break;
		}

		holder.tv_orders_number.setText("订单编号：" + listDatas.get(position).getOrder_id());
		// Shipping comes first, then the goods total, each after its own label.
		holder.tv_orders_spend.setText("运费：￥"
				+ listDatas.get(position).getTotal_express()
				+ " 商品：￥"
				+ listDatas.get(position).getTotal_price());

		// A new child adapter per bind keeps the nested list on this order's goods.
		adapter = new GoWuOrdersChilderAdapter(listDatas.get(position)
				.getGlist(), context);
		holder.mlist_view.setAdapter(adapter);

		
		
		// Listeners are replaced on each bind, so a recycled row's buttons act on the current
		// position.
		holder.tv_guwu_order_gopay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PayOrderSetActivity.class);
				intent.putExtra("order_id", listDatas.get(position).getOrder_id());
				intent.putExtra("use_jf", listDatas.get(position).getUse_integral());
				intent.putExtra("price", listDatas.get(position).getTotal_price());
				intent.putExtra("youfei", listDatas.get(position).getTotal_express());
				// The payment type is remapped before it is saved: "1" becomes "0", "2" becomes
				// "1", and any other value is stored unchanged.
				String pctype = listDatas.get(position).getPtype();
				if(pctype.equals("1")){
					pctype = "0";
				}else if(pctype.equals("2")){
					pctype = "1";
				}
				// The price goes to its string form and back to a float before scaling, e.g. 12.5
				// gives "12.5" and then 1250.0; shipping is stored as it is, with 0 as the fourth
				// argument.
				SharedPreferenceUtils.setOrderInfo(listDatas.get(position).getOrder_id(), Float.parseFloat(""+listDatas.get(position).getTotal_price()) * 100, listDatas.get(position).getTotal_express(), 0, context);
				// Saved after the order info and before the payment screen starts.
				SharedPreferenceUtils.setptypet(pctype, context);
				// Starting an activity from a context that may not be an Activity requires the
				// new-task flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		holder.tv_guwu_order_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order id must parse as an int; the handler gets it as the message's what and
				// nothing else.
				handler.sendEmptyMessage(Integer.parseInt(listDatas.get(position).getOrder_id()));
			}
		});
		
		holder.rl_order_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OrdersDetailTuanGouActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundler=new Bundle();
				// The entity is passed whole as a Serializable extra under "entity".
				bundler.putSerializable("entity",listDatas.get(position));
				intent.putExtras(bundler);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds only view references; these rows keep no counters of their own.
	 */
	class ViewHolder {
		TextView tv_orders_number;// 编号
		TextView tv_orders_spend;// 花费

		TextView tv_guwu_order_cancle;
		TextView tv_guwu_order_gopay;
		TextView tv_guwu_order_hadpay;

		MListView mlist_view;// 显示

		RelativeLayout rl_order_detail;// 点击事件
		RelativeLayout rl_di;
	}

}
