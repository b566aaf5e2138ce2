/*
 * Binds branch-shop entities to rows showing the name, distance, address and phone. getView
 * inflates a row once per recycled view and keeps its four TextViews in a ViewHolder tagged on
 * that view. It rewrites all four on every call, so a recycled row never shows text from the shop
 * it displayed before. Rows are display-only, with no listeners installed here.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.OtherShopEntity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 分店列表：名称、距离、地址和电话，只用于显示。
 */
public class OtherShopAdapter extends BaseAdapter {
    private List<OtherShopEntity> listDatas;
    private Context context;

    public OtherShopAdapter(List<OtherShopEntity> listDatas, Context context) {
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
                    R.layout.other_shop_adapter_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OtherShopEntity entity = listDatas.get(position);
        holder.tv_name.setText(entity.getShop_name());
        // Distance is shown exactly as the entity holds it, with no label or unit added, unlike
        // the address and phone below.
        holder.tv_distance.setText(entity.getD());
        // The labels are joined to the value by string concatenation, so a null value would appear
        // as the text "null" after the label.
        holder.tv_addr.setText("地址：" + entity.getAddr());
        holder.tv_tel.setText("电话：" + entity.getTel());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_distance;
        TextView tv_addr;
        TextView tv_tel;
    }
}
