/*
 * Binds each cart entry to a row with an image, title, quantity stepper, points stepper and cancel
 * button, and reuses inflated rows through a ViewHolder kept in the view's tag. Quantity and
 * points live only in the holder. Every tap recomputes the row total from the entity's unit price
 * and shows it rounded to three places. It then posts a Message to the shared handler: what 0 for
 * quantity and 1 for points, each with the new value in arg1, the position in arg2 and the total
 * under "money"; what 2 for cancel, with the position in arg1. Images come from the image loader
 * and fade in only the first time a URL is shown.
 */
package com.galteria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.GouWuSonEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**购物车商品信息
 * 
 * @ClassName: GuWuCheAdapter
 * 
 */
public class GuWuCheAdapter extends BaseAdapter {
	private Context context;
	// 商品详细信息
	private List<GouWuSonEntity> listDatas;
	/**
	 * Receives every quantity, points and cancel message posted by the row listeners.
	 */
	private Handler handler;
	/**
	 * One listener serves all rows; the set of URLs it has faded in is static, so every adapter of
	 * this class shares it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private DisplayImageOptions options;// 图片缓存

	public GuWuCheAdapter(List<GouWuSonEntity> listDatas, Context context,
			Handler handler) {
		this.listDatas = listDatas;
		this.context = context;
		this.handler = handler;
		// Caches in memory and on disk, and shows the same default icon while loading and when a
		// load fails.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.mipmap.icon_default_zheng)
				.showImageOnLoading(R.mipmap.icon_default_zheng).build();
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
		// The position doubles as the id, so ids follow list order rather than the entries.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row and looks up its child views only for a new row; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.go_wu_che_adapter, null);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);// 商品图片
			holder.tv_jian_nu = (TextView) convertView
					.findViewById(R.id.tv_jian_nu);// 商品减少
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);// 商品名称
			holder.tv_jia_nu = (TextView) convertView
					.findViewById(R.id.tv_jia_nu);// 商品增加
			holder.tv_nu = (TextView) convertView.findViewById(R.id.tv_nu);// 商品数量
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);// 商品价格

			holder.tv_cancle = (TextView) convertView
					.findViewById(R.id.tv_cancle);// 取消订单

			// 积分
			holder.tv_jf_jia = (TextView) convertView
					.findViewById(R.id.tv_jf_jia);// 积分加
			holder.tv_jf_jian = (TextView) convertView
					.findViewById(R.id.tv_jf_jian);// 积分减
			holder.tv_jf_num = (TextView) convertView
					.findViewById(R.id.tv_jf_num);// 积分数量

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image URL is the fixed attachment prefix followed by the entity's photo path.
		ImageLoader.getInstance().displayImage(
				"http://shop.example/attachs/"
						+ listDatas.get(position).getPhoto(), holder.iv_image,
				options, animateFirstListener);

		holder.tv_name.setText(listDatas.get(position).getTitle());
		holder.tv_money.setText(listDatas.get(position).getTotal_money() + "");
		// Each bind resets the quantity from the entity and the points to 0. The buttons then change
		// only the holder's copy.
		holder.count = listDatas.get(position).getBuy_num();
		holder.tv_nu.setText(listDatas.get(position).getBuy_num() + "");

		holder.jifen_count = 0;
		holder.tv_jf_num.setText(holder.jifen_count + "");

		// Rounded to three decimal places, e.g. 35.5 stays 35.5 and 12.3456 shows as 12.346.
		holder.tv_money
				.setText(roundTo3Places(listDatas.get(position).getTotal_money()) + "");

		// Listeners need a final reference; they are replaced on every bind, so a recycled row's
		// buttons act on the new position and holder.
		final ViewHolder holderRef = holder;

		holder.tv_jian_nu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quantity never drops below 1 here, nor below what the points take off. The total
				// is quantity times unit price minus one per point, e.g. 3 × 12.5 − 2 = 35.5.
				if (holderRef.count > 1 && (holderRef.count - 1) * listDatas.get(position).getTotal_money()
						/ listDatas.get(position).getBuy_num() >= holderRef.jifen_count) {
					holderRef.count--;
					holderRef.tv_nu.setText(holderRef.count + "");
					float jifen_p = holderRef.jifen_count;
					// The unit price is the entity's total over its stored quantity, e.g. 37.5 / 3
					// = 12.5; with count 3 and 2 points a tap gives 2 × 12.5 − 2 = 23.0.
					float price = listDatas.get(position).getTotal_money() / listDatas.get(position).getBuy_num();
					holderRef.tv_money
							.setText(roundTo3Places(holderRef.count * price - jifen_p)
									+ "");
					// The bundle gets the unrounded total, while the screen shows the rounded one.
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = holderRef.count;
					msg.arg2 = position;
					Bundle bundle = new Bundle();
					bundle.putFloat("money", holderRef.count * price - jifen_p);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		});

		holder.tv_jia_nu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantity stops at 99; at the cap a tap does nothing and posts nothing.
				if (holderRef.count < 99) {
					holderRef.count++;
					holderRef.tv_nu.setText(holderRef.count + "");
					float jifen_p = holderRef.jifen_count;
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = holderRef.count;
					msg.arg2 = position;
					Bundle bundle = new Bundle();
					// With unit price 12.5, count 4 and 2 points, the posted total is 48.0.
					float price = listDatas.get(position).getTotal_money() / listDatas.get(position).getBuy_num();
					bundle.putFloat("money", holderRef.count * price - jifen_p);
					msg.setData(bundle);
					handler.sendMessage(msg);
					holderRef.tv_money
							.setText(roundTo3Places(holderRef.count * price - jifen_p)
									+ "");
				}
			}
		});

		holder.tv_jf_jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Points never go below 0, so at 0 the tap posts nothing.
				if (holderRef.jifen_count > 0) {
					holderRef.jifen_count--;
					holderRef.tv_jf_num.setText(holderRef.jifen_count + "");
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = holderRef.jifen_count;
					msg.arg2 = position;
					float jifen_price = holderRef.jifen_count;
					// Here price is the whole row before points, e.g. 12.5 × 2 = 25, so one
					// remaining point gives 24.0.
					float price = listDatas.get(position).getTotal_money()
							/ listDatas.get(position).getBuy_num() * holderRef.count;
					holderRef.tv_money.setText(roundTo3Places(price - jifen_price) + "");
					Bundle bundle = new Bundle();
					bundle.putFloat("money", price - jifen_price);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		});

		holder.tv_jf_jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Points stop at the row total, so the total never drops below 0.
				if (holderRef.jifen_count + 1 > listDatas.get(position).getTotal_money()
						/ listDatas.get(position).getBuy_num() * holderRef.count) {
					// With unit price 12.5, count 1 and 12 points, 13 > 12.5, so the tap stops
					// here without a message.
					return;
				}
				holderRef.jifen_count++;
				holderRef.tv_jf_num.setText(holderRef.jifen_count + "");
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = holderRef.jifen_count;
				msg.arg2 = position;
				float jifen_price = holderRef.jifen_count;
				float price = listDatas.get(position).getTotal_money()
						/ listDatas.get(position).getBuy_num() * holderRef.count;
				holderRef.tv_money.setText(roundTo3Places(price - jifen_price) + "");
				Bundle bundle = new Bundle();
				bundle.putFloat("money", price - jifen_price);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});

		holder.tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// Cancel carries the position in arg1 instead of arg2 and sends no bundle.
				msg.what = 2;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's views plus its quantity and points; every bind overwrites the defaults.
	 */
	class ViewHolder {
		TextView tv_name;// 商品名称
		TextView tv_jian_nu;// 减少按钮
		TextView tv_jia_nu;// 增加按钮
		TextView tv_nu;// 显示商品数量
		TextView tv_money;// 总价格
		ImageView iv_image;// 显示

		TextView tv_cancle;

		// 积分
		TextView tv_jf_jian;// 积分减少按钮
		TextView tv_jf_jia;// 积分增加按钮
		TextView tv_jf_num;// 显示积分数

		int count = 1;
		int jifen_count = 0;

	}

	// 对float进行保存小数点后三位
	private float roundTo3Places(float f) {
		// The float widens to its exact binary value and is rounded half up at three places. It is
		// then narrowed back, so the result is the float nearest the rounded decimal.
		BigDecimal b = new BigDecimal(f);
		return b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 图片动画效果
	 * 
	 * @ClassName: AnimateFirstDisplayListener
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Grows by one entry for each new URL, and nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// With no bitmap, the view is neither animated nor recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the view in over 500 ms and records the URL, so later displays of it
					// appear without the fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
