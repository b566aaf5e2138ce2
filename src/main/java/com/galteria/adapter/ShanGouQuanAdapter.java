/*
 * Binds coupon rows: a price scaled down by 100, a code, a photo and a refund label that depends
 * on status. Tapping the photo loads the same image into one enlarged-image dialog built in the
 * constructor. Tapping the label sends a Message to the Handler, with arg1 0 to request a refund
 * or 1 to cancel one, and what set to the parsed code_id. Status "2" only sets a label and sends
 * nothing.
 */
package com.galteria.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.ShanGouQuanEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ShanGouQuanAdapter extends BaseAdapter {
	private List<ShanGouQuanEntity> listDatas;
	private Context context;
	private View weixin_view;
	private ImageView iv_weixin;
	private AlertDialog dialog;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Handler handler;

	public ShanGouQuanAdapter(List<ShanGouQuanEntity> listDatas,
			Context context, Handler handler) {
		this.listDatas = listDatas;
		this.context = context;

		this.handler = handler;
		// The enlarged-image view and its dialog are created once per adapter. Every row's photo
		// click reuses them, so only one enlarged image is shown at a time.
		weixin_view = LayoutInflater.from(context).inflate(
				R.layout.weixin_layout, null);
		iv_weixin = (ImageView) weixin_view.findViewById(R.id.iv_weixin);
		dialog = new AlertDialog.Builder(context).create();

		// Images are cached in memory and on disk, and the same placeholder appears while loading
		// and after a failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.mipmap.icon_default_zheng)
				.showImageOnLoading(R.mipmap.icon_default_zheng).build();
		Log.e("tuan", listDatas.toString());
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
					R.layout.shan_gou_quan, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_passwrod = (TextView) convertView
					.findViewById(R.id.tv_passwrod);
			holder.tv_isuse = (TextView) convertView
					.findViewById(R.id.tv_isuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Integer division drops the remainder: a price of "1999" shows as 19. A non-numeric price
		// throws NumberFormatException while the row is being bound.
		holder.tv_price.setText(""
				+ Integer.parseInt(listDatas.get(position).getPrice()) / 100);
		holder.tv_passwrod.setText(listDatas.get(position).getCode());

		final String statue = listDatas.get(position).getStatus();

		Log.e("quan", listDatas.get(position).getPhoto());

		ImageLoader.getInstance().displayImage(
				"http://" + listDatas.get(position).getPhoto(), holder.iv_icon,
				options, animateFirstListener);

		// A status other than "0", "1" or "2" leaves the label text from whatever row this view
		// showed before.
		if ("0".equals(statue)) {
			holder.tv_isuse.setText("申请退款");
		} else if ("1".equals(statue)) {
			holder.tv_isuse.setText("取消退款");
		} else if ("2".equals(statue)) {
			holder.tv_isuse.setText("退款完成");
		}

		holder.iv_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().displayImage(
						"http://" + listDatas.get(position).getPhoto(), iv_weixin,
						options, animateFirstListener);
				// The content view is set after show(). Set before, it would be replaced by the
				// AlertDialog's own layout, which is installed when the dialog is first shown.
				dialog.show();
				dialog.setContentView(weixin_view);

			}
		});

		holder.tv_isuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// Only "0" and "1" send; "2" means the refund is complete.
				if ("0".equals(statue)) {// 申请退款
					msg.arg1 = 0;
				} else if ("1".equals(statue)) {// 取消退款
					msg.arg1 = 1;
				} else {
					return;
				}
				// code_id must parse as an int, or the click throws before any message is sent.
				msg.what = Integer.parseInt(listDatas.get(position)
						.getCode_id());
				handler.sendMessage(msg);

			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_price;
		TextView tv_passwrod;
		TextView tv_isuse;
	}
}
