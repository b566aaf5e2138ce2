/*
 * Binds each product of a shopping order to a row with its picture, title, unit price and
 * quantity. The product photo path is relative, so it is joined to the server's attachment path
 * prefix before ImageLoader loads it into the row's icon.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.GlistEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 购物订单里的商品：图片、名称、单价和数量。
 */
public class GoWuOrdersChilderAdapter extends BaseAdapter {
    private List<GlistEntity> listDatas;
    private Context context;

    public GoWuOrdersChilderAdapter(List<GlistEntity> listDatas, Context context) {
        this.listDatas = listDatas;
        this.context = context;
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
                    R.layout.go_wu_orders_childer_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GlistEntity entity = listDatas.get(position);
        // The photo path is relative. ImageLoader receives the full address built from the
        // attachment prefix.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getPhoto(), holder.iv_icon);
        holder.tv_name.setText(entity.getTitle());
        // The price string is shown unchanged after a yuan sign. For example, "12.50" displays as
        // "￥12.50", with no rounding or formatting applied.
        holder.tv_price.setText("￥" + entity.getPrice());
        // Quantity is prefixed with "x", so a num of "2" displays as "x2".
        holder.tv_num.setText("x" + entity.getNum());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_price;
        TextView tv_num;
    }
}
