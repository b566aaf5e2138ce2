/*
 * Binds takeaway orders into list rows, each row holding a nested list fed by a child adapter
 * built from that order's item list. The status codes "0", "1", "2" and "8" choose which of the
 * pay, cancel, pending-review, delivering and completed sections show. For "8", the isping flag
 * chooses between a comment button and an already-reviewed label. Detail opens with the whole
 * entity as an extra and comment opens with the order id. Pay saves order id, amount in hundredths
 * and logistics to shared preferences before opening payment setup, while cancel sends the order
 * id to the handler as the message code.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteria.entity.OrdersListEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.PayOrderSetActivity;
import com.galteria.ui.WaiMaiOrderDetailsActivity;
import com.galteria.ui.WaimaiCommentActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 外卖订单列表adapter
 */
public class WaiMaiOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<OrdersListEntity> listDatas;
	/**
	 * Receives cancel requests as empty messages whose what is the order id.
	 */
	private Handler handler;

	public WaiMaiOrderListAdapter(List<OrdersListEntity> listDatas,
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
		return position;
	}

	/**
	 * Caches a row's views, including the nested list and the status sections, for reuse through
	 * the row tag.
	 */
	class ViewHolder {
		TextView tv_datatime, tv_deliver, tv_bianhao, tv_say_comment,
				tv_go_pay, tv_price, tv_over, tv_sending, tv_cancle_order;
		MListView mlv_list;
		RelativeLayout rl_detail;
		LinearLayout ll_daishenhe, ll_over;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.waimai_order_list_adapter_layout, null);
			holder.tv_bianhao = (TextView) view.findViewById(R.id.tv_bianhao);
			holder.tv_datatime = (TextView) view.findViewById(R.id.tv_datatime);
			holder.tv_say_comment = (TextView) view
					.findViewById(R.id.tv_say_comment);
			holder.rl_detail = (RelativeLayout) view
					.findViewById(R.id.rl_detail);
			holder.tv_go_pay = (TextView) view.findViewById(R.id.tv_go_pay);
			holder.tv_deliver = (TextView) view.findViewById(R.id.tv_deliver);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_over = (TextView) view.findViewById(R.id.tv_over);
			holder.tv_sending = (TextView) view.findViewById(R.id.tv_sending);
			holder.tv_cancle_order = (TextView) view
					.findViewById(R.id.tv_cancle_order);
			holder.mlv_list = (MListView) view.findViewById(R.id.mlv_list);
			holder.ll_daishenhe = (LinearLayout) view
					.findViewById(R.id.ll_daishenhe);
			holder.ll_over = (LinearLayout) view.findViewById(R.id.ll_over);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();

		}
		// putSerializable needs OrdersListEntity to implement Serializable; the detail screen gets
		// the order under the key "entity".
		holder.rl_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						WaiMaiOrderDetailsActivity.class);
				Bundle bundle = new Bundle();

				bundle.putSerializable("entity", listDatas.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// The courier text is set on every bind whatever the status; the switch below only decides
		// whether it is visible.
		holder.tv_deliver.setText("配送小哥："
				+ listDatas.get(position).getDelivery_name()
				+ "\n配送小哥电话:"
				+ listDatas.get(position).getDelivery_mobile());
		holder.tv_bianhao.setText(listDatas.get(position).getOrder_id());
		holder.tv_datatime.setText(listDatas.get(position).getCreate_time());
		holder.tv_price.setText("费用：￥" + listDatas.get(position).getNeed_pay());

		// A fresh child adapter is built on each bind, so a recycled row's nested list shows the
		// current order's items.
		WaiMaiOrderSonListAdapter adapter = new WaiMaiOrderSonListAdapter(
				listDatas.get(position).getList(), context);
		holder.mlv_list.setAdapter(adapter);

		/**
		 * 0 待支付 1待审核 2正在配送 8交易成功
		 */
		String statue = listDatas.get(position).getStatus();
		// A switch on a null status throws NullPointerException, and values other than the four
		// cases leave the recycled row's visibility as it was.
		switch (statue) {
		case "0":
			holder.tv_deliver.setVisibility(View.GONE);
			holder.tv_go_pay.setVisibility(View.VISIBLE);
			holder.tv_cancle_order.setVisibility(View.VISIBLE);
			holder.ll_daishenhe.setVisibility(View.GONE);
			holder.ll_over.setVisibility(View.GONE);
			holder.tv_sending.setVisibility(View.GONE);
			break;
		case "1":
			holder.tv_deliver.setVisibility(View.GONE);
			holder.tv_go_pay.setVisibility(View.GONE);
			holder.ll_daishenhe.setVisibility(View.VISIBLE);
			holder.ll_over.setVisibility(View.GONE);
			holder.tv_sending.setVisibility(View.GONE);
			holder.tv_cancle_order.setVisibility(View.GONE);
			break;
		case "2":
			holder.tv_deliver.setVisibility(View.VISIBLE);
			holder.tv_go_pay.setVisibility(View.GONE);
			holder.ll_daishenhe.setVisibility(View.GONE);
			holder.ll_over.setVisibility(View.GONE);
			holder.tv_sending.setVisibility(View.VISIBLE);
			holder.tv_cancle_order.setVisibility(View.GONE);
			break;
		// For "8", any isping value other than "0" hides the comment button and shows the reviewed
		// label; "0" shows the button and the plain completed label.
		case "8":
			holder.tv_deliver.setVisibility(View.VISIBLE);
			// 传0 表示没有评论
			if (!listDatas.get(position).getIsping().equals("0")) {
				holder.tv_say_comment.setVisibility(View.GONE);
				holder.tv_over.setText("已评价  已完成");
			} else {
				holder.tv_say_comment.setVisibility(View.VISIBLE);
				holder.tv_over.setText("已完成");
			}
			holder.tv_go_pay.setVisibility(View.GONE);
			holder.ll_daishenhe.setVisibility(View.GONE);
			holder.ll_over.setVisibility(View.VISIBLE);
			holder.tv_sending.setVisibility(View.GONE);
			holder.tv_cancle_order.setVisibility(View.GONE);
			break;
		}

		holder.tv_say_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WaimaiCommentActivity.class);
				intent.putExtra("order_id",
						listDatas.get(position).getOrder_id());
				context.startActivity(intent);
			}
		});

		// Pay saves need_pay multiplied by 100 (for example "12.5" becomes 1250.0f), the parsed
		// logistics integer and the constant 1 before starting the payment screen, which gets no
		// extras, so it must read these values from shared preferences.
		holder.tv_go_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 开启支付吧
				SharedPreferenceUtils.setOrderInfo(listDatas.get(position)
						.getOrder_id(), Float.parseFloat(listDatas
						.get(position).getNeed_pay()) * 100, Integer
						.parseInt(listDatas.get(position).getLogistics()), 1, context);
				context.startActivity(new Intent(context,
						PayOrderSetActivity.class));
			}
		});
		// Cancel needs a numeric order id, because the id is parsed into the message what.
		holder.tv_cancle_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 取消该订单
				handler.sendEmptyMessage(Integer.parseInt(listDatas.get(
						position).getOrder_id()));
			}
		});

		return view;
	}

	/**
	 * Fades an image in only the first time its URI finishes loading; a failed load with a null
	 * bitmap is ignored.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static and synchronized, so it is shared by every listener instance and
		 * kept across threads, and it gains one entry per new URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade runs over 500 milliseconds, and the URI is recorded afterwards so
					// later loads of it show without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
