/*
 * Binds each saved merchant to a row with its logo, shop name, address and a cancel button.
 * Clicking the cancel button sends an empty message to the host Handler whose what is the row's
 * position. The host must therefore look that position up in the same list this adapter shows.
 */
package com.galteria.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.MyShouCangEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的收藏：商家图片、名称和地址。"取消收藏"把行的位置作为 what 发给宿主。
 */
public class MyShouCangAdapter extends BaseAdapter {
    private List<MyShouCangEntity> listDatas;
    private Context context;
    private Handler handler;

    public MyShouCangAdapter(List<MyShouCangEntity> listDatas, Context context, Handler handler) {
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

    /**
     * position is final so the cancel listener created below can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_shou_cang_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.tv_cancle = (TextView) convertView.findViewById(R.id.tv_cancle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyShouCangEntity entity = listDatas.get(position);
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getLogo(), holder.iv_icon);
        holder.tv_name.setText(entity.getShop_name());
        holder.tv_addr.setText(entity.getAddr());
        // A new listener is set on every bind. A recycled row therefore reports its current
        // position rather than the position it had when it was first created.
        holder.tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the index, for example 3 for the fourth row. The host resolves it to
                // a merchant against listDatas, so the list must not change between this bind and
                // the click.
                handler.sendEmptyMessage(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_addr;
        TextView tv_cancle;
    }
}
