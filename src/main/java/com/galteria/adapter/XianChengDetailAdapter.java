/*
 * Binds product rows, each showing a photo loaded from a fixed base path plus the entity's photo
 * value, the product name and description on two lines, and the price after a currency sign.
 * Tapping the riv_waimai text opens the shop list detail screen for that row's shop. It passes the
 * shop id and name, the city id read from shared preferences and an empty category id. The
 * constructor takes only the list and context.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.XianChengDetailEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.ShopListDetailActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class XianChengDetailAdapter extends BaseAdapter {
	private Context context;
	private List<XianChengDetailEntity> listDatas;
	private XianChengSonAdapter adapter;
	private Handler handler;

	public XianChengDetailAdapter(List<XianChengDetailEntity> listDatas,
			Context context) {
		this.listDatas = listDatas;
		this.context = context;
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
	 * Caches a row's image and text views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RoundAngleImageView raiv_head;
		TextView riv_waimai, tv_name, tv_yuan_price, tv_price;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means a new row is inflated and its holder is stored in the tag; otherwise
		// the holder comes from the recycled row's tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.xiangcheng_detail_adapter_layout, null);
			holder.riv_waimai = (TextView) view.findViewById(R.id.riv_waimai);
			holder.tv_yuan_price = (TextView) view
					.findViewById(R.id.tv_yuan_price);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.raiv_head = (RoundAngleImageView) view
					.findViewById(R.id.raiv_head);
			holder.raiv_head = (RoundAngleImageView) view
					.findViewById(R.id.raiv_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The photo value is appended directly after the base path's trailing slash.
		ImageLoader.getInstance().displayImage(
				"http://app.example/attachs/"
						+ listDatas.get(position).getPhoto(), holder.raiv_head);
		// The name and description are joined by a newline, so they show as two lines in one view.
		holder.tv_name.setText(listDatas.get(position).getProduct_name()
				+ "\n" + listDatas.get(position).getDesc());
		holder.tv_price.setText("￥" + listDatas.get(position).getPrice());
		// The listener is attached again on each bind so the captured position matches the product
		// now shown.
		holder.riv_waimai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ShopListDetailActivity.class);
				intent.putExtra("shop_id", listDatas.get(position).getShop_id());
				// The city id is read when the text is tapped, not when the row is bound, so it
				// follows the current preference.
				intent.putExtra("city_id", SharedPreferenceUtils.getCity_id(context));
				intent.putExtra("cat_id", "");
				intent.putExtra("shopname", listDatas.get(position).getShop_name());
				context.startActivity(intent);
			}
		});
		return view;
	}

}
