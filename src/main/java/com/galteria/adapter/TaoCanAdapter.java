/*
 * Binds package entities to rows showing a title and a group-buy price, with no image. getView
 * inflates a row only when no recycled view is passed in and caches the two TextViews in a
 * ViewHolder tagged on the view. On every call it reads the entity at that position and sets both
 * texts, so recycled rows always show the current package. No listeners are installed here.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.TaoCanEntity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 团购活动的套餐：名称和团购价。点击由宿主处理（打开闪购详情）。
 */
public class TaoCanAdapter extends BaseAdapter {
    private List<TaoCanEntity> listDatas;
    private Context context;

    public TaoCanAdapter(List<TaoCanEntity> listDatas, Context context) {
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
                    R.layout.tao_can_adapter_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind reads the entity from the list again by position, rather than keeping a local
        // reference.
        holder.tv_name.setText(listDatas.get(position).getTitle());
        // The group-buy price is shown after a yuan sign, so a tuan_price of 58 appears as "￥58".
        holder.tv_price.setText("￥" + listDatas.get(position).getTuan_price());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_price;
    }
}
