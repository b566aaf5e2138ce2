/*
 * Shows a list of addresses, one row each, with a radio button for name, mobile and address, and
 * two clickable labels. Clicks are not handled here. They become Messages sent to the Handler
 * given to the constructor: arg1 says which label was tapped (1 for set-default, 2 for
 * change-address) and what holds the row position. setAddress chooses which row's radio button
 * ends up checked. The constructor's tag decides whether the radio indicator drawable is replaced.
 */
package com.galteria.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galteria.entity.OrderSetAddressEntity;
import com.galteria.galteria2.R;

import java.util.List;

public class OrderSetAddressAdapter extends BaseAdapter {
	private List<OrderSetAddressEntity> listDatas;
	private Context mContext;
	private int position;
	private AlertDialog dialog_add_address;
	/**
	 * Index of the row whose radio button is shown checked. It starts at 0, so the first row is
	 * checked until setAddress is called. setAddress only stores the value, so the change appears
	 * the next time rows are bound.
	 */
	private int mPosition;
	private Handler handler;
	/**
	 * getView calls equals on this, so the tag passed to the constructor must not be null.
	 */
	private String fromWhere = "";

	public OrderSetAddressAdapter(List<OrderSetAddressEntity> listDatas,
			Context context, Handler handler, String tag) {
		this.listDatas = listDatas;
		this.mContext = context;
		this.handler = handler;
		fromWhere = tag;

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

	public void setAddress(int position) {
		this.mPosition = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_set_add_address_adapter_layout, null);
			holder.rb_address = (RadioButton) convertView
					.findViewById(R.id.rb_address);
			holder.tv_setdefault = (TextView) convertView
					.findViewById(R.id.tv_setdefault);
			holder.tv_change_address = (TextView) convertView
					.findViewById(R.id.tv_change_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only "1" and "0" set the label. Any other value leaves whatever text a recycled row
		// showed before.
		String is_default = listDatas.get(position).getIs_default();
		if ("1".equals(is_default)) {
			holder.tv_setdefault.setText("[当前默认]");
			holder.rb_address.setChecked(true);
		} else if ("0".equals(is_default)) {
			holder.tv_setdefault.setText("设为默认");
			holder.rb_address.setChecked(false);
		}
		// For every tag except "adapter", the radio indicator becomes a BitmapDrawable with no
		// bitmap, so no indicator image is drawn.
		if (!fromWhere.equals("adapter")) {
			Bitmap bitmap = null;
			holder.rb_address.setButtonDrawable(new BitmapDrawable(bitmap));
		}
		holder.rb_address.setText(listDatas.get(position).getName() + ","
				+ listDatas.get(position).getMobile() + ","
				+ listDatas.get(position).getAddr());
		// This overwrites the checked state set from is_default above. The final checked row
		// therefore depends only on mPosition, and is_default affects only the label text.
		if (mPosition == position) {
			holder.rb_address.setChecked(true);
		} else {
			holder.rb_address.setChecked(false);
		}
		// Listeners are attached again on every bind so that a recycled view reports its current
		// position, not the one it was created for.
		holder.tv_change_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, tapping change-address on the third row sends arg1 = 2 and what =
				// 2.
				Message msg = new Message();
				msg.arg1 = 2;
				msg.what = position;
				handler.sendMessage(msg);
			}
		});
		holder.tv_setdefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.what = position;
				handler.sendMessage(msg);

			}
		});

		return convertView;
	}

	class ViewHolder {
		RadioButton rb_address;
		TextView tv_setdefault;
		TextView tv_change_address;
	}
}
