/*
 * Binds shop rows for display only: name, distance, minimum order amount, sales count, photo,
 * delivery fee, a rebate label, a discount line and a rating. There are no click handlers. Every
 * optional view is explicitly shown or hidden in both branches. A recycled row therefore never
 * keeps another shop's visibility.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galteria.entity.WaiMaiShangJiaEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	private List<WaiMaiShangJiaEntity> listDatas;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ShopListAdapter(List<WaiMaiShangJiaEntity> listDatas, Context contex) {
		this.listDatas = listDatas;
		this.context = contex;
		// Only memory caching is configured. There is no disk cache and no placeholder image.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.build();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_list_layout, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_ispeisong = (ImageView) convertView
					.findViewById(R.id.iv_ispeisong);
			holder.iv_isfan = (TextView) convertView
					.findViewById(R.id.iv_isfan);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_ismianfei = (TextView) convertView
					.findViewById(R.id.tv_ismianfei);
			holder.tv_xiaoliang = (TextView) convertView
					.findViewById(R.id.tv_xiaoliang);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			holder.rb_score = (RatingBar) convertView
					.findViewById(R.id.rb_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(listDatas.get(position).getShop_name());
		holder.tv_distance.setText(listDatas.get(position).getD());
		holder.tv_price.setText("￥"
				+ listDatas.get(position).getSince_money());
		holder.tv_xiaoliang.setText("已销售"
				+ listDatas.get(position).getSold_num() + "份");
		ImageLoader.getInstance().displayImage(
				"http://shop.example/attachs/"
						+ listDatas.get(position).getPhoto(), holder.iv_icon,
				options);
		// A logistics value of 0 means free delivery and shows the icon. Any other value hides the
		// icon and puts the fee in the text. For example, 5 becomes "配送费5币".
		if (listDatas.get(position).getLogistics() == 0) {

			// recycled rows may have hidden this icon
			holder.iv_ispeisong.setVisibility(View.VISIBLE);
			holder.tv_ismianfei.setText("免配送费");
		} else {

			holder.iv_ispeisong.setVisibility(View.GONE);

			holder.tv_ismianfei.setText("配送费"
					+ listDatas.get(position).getLogistics() + "币");
		}
		// equals is called on getIs_fan's result, so that value must not be null. Only "1" shows
		// the rebate, built from fan_money.
		if (!listDatas.get(position).getIs_fan().equals("1")) {

			holder.iv_isfan.setVisibility(View.GONE);

		} else {
			holder.iv_isfan.setVisibility(View.VISIBLE);
			holder.iv_isfan.setText("返" + listDatas.get(position).getFan_money());
		}
		// The discount line is hidden when new_money is 0. Its text is still filled in below for
		// every row.
		if (listDatas.get(position).getNew_money() == 0) {
			holder.tv_sub.setVisibility(View.GONE);
		} else {
			holder.tv_sub.setVisibility(View.VISIBLE);
		}
		// The score must be an integer string. It is set as raw progress, so what it means in
		// stars depends on the RatingBar's max and step in the layout.
		holder.rb_score.setProgress(Integer.parseInt(listDatas.get(position)
				.getScore()));
		// For example, full_money 30 and new_money 5 give "满30减5".
		holder.tv_sub.setText("满"
				+ listDatas.get(position).getFull_money()
				+ "减"
				+ listDatas.get(position).getNew_money());

		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		ImageView iv_ispeisong;
		TextView iv_isfan;
		TextView tv_name;
		TextView tv_price;
		TextView tv_ismianfei;
		TextView tv_xiaoliang;
		TextView tv_distance;
		TextView tv_sub;
		RatingBar rb_score;

	}
}
