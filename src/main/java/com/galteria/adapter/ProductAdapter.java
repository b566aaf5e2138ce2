/*
 * Binds product rows: an image loaded by ImageLoader from a fixed attachment prefix plus the photo
 * name, then name, price, monthly sold count and the quantity in the cart. The plus and minus
 * icons do not change any quantity here. Each sends a Message to the constructor's Handler, with
 * what 1 for add or 2 for subtract and a Bundle holding "product_id". Updating the cart and
 * refreshing listDatas is left to the owner of that Handler. The nested listener fades in an image
 * the first time its URI finishes loading.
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

import com.galteria.entity.ShopShangjiaProductEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private List<ShopShangjiaProductEntity> listDatas;
	private Context context;
	private Handler handler;
	private int ispostion = 0;

	public ProductAdapter(List<ShopShangjiaProductEntity> listDatas,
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

	// 描述：记录选中的位置。
	public void setPostion(int position) {

		this.ispostion = position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.product_layout, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_numsub = (ImageView) convertView
					.findViewById(R.id.iv_numsub);
			holder.iv_numadd = (ImageView) convertView
					.findViewById(R.id.iv_numadd);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_soldnum = (TextView) convertView
					.findViewById(R.id.tv_soldnum);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// No display options or listener are passed, so the loader's global defaults apply.
		ImageLoader.getInstance().displayImage(
				"http://shop.example/attachs/" + listDatas.get(position).getPhoto(),
				holder.iv_icon);
		holder.tv_name.setText(listDatas.get(position).getProduct_name());
		holder.tv_price.setText("￥" + listDatas.get(position).getPrice());
		holder.tv_soldnum.setText("月售：" + listDatas.get(position).getSold_num()
				+ "份");
		// num is a snapshot taken when the row is bound. The minus guard below sees a new cart
		// count only after this row is bound again.
		final int num = listDatas.get(position).getCart_num();
		// The int is turned into a String first, because setText(int) would treat the number as a
		// string resource id.
		holder.tv_num.setText(num + "");
		// 描述：++
		holder.iv_numadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The product id is read from listDatas at click time, so it comes from whatever
				// item is at this position when the user taps.
				Message msg = new Message();
				Bundle bundler = new Bundle();
				bundler.putString("product_id",
						listDatas.get(position).getProduct_id());
				msg.what = 1;
				msg.setData(bundler);
				handler.sendMessage(msg);

			}
		});
		// 描述：--
		holder.iv_numsub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At a count of 0 nothing is sent, so this row never asks for a quantity below
				// zero.
				if (num > 0) {
					Message msg = new Message();
					Bundle bundler = new Bundle();
					bundler.putString("product_id",
							listDatas.get(position).getProduct_id());
					msg.what = 2;
					msg.setData(bundler);
					handler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		ImageView iv_numsub;
		ImageView iv_numadd;
		TextView tv_name;
		TextView tv_soldnum;
		TextView tv_price;
		TextView tv_num;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static and synchronized, so every listener instance shares one record of
		 * URIs already shown, and it can be updated from loader threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI is animated, with a 500 ms fade. Later
				// loads of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
