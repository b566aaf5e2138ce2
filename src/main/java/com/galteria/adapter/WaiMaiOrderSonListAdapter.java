/*
 * Feeds a list of ordered products into a list widget, one row per item, showing each item's name,
 * quantity and price. getView inflates the row layout only when no recycled view is offered,
 * caches its three TextViews in a ViewHolder kept as the view's tag, then fills them from the item
 * at that position.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.OrderSonListEtity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 外卖订单里的菜品（只显示）：名称、份数、单价。
 */
public class WaiMaiOrderSonListAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so edits to the caller's list appear once
     * notifyDataSetChanged is called.
     */
    private List<OrderSonListEtity> listDatas;
    private Context context;

    public WaiMaiOrderSonListAdapter(List<OrderSonListEtity> listDatas, Context context) {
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
        // The position serves as the id, so an id does not stay with its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.wai_mai_order_son_list_adapter_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(listDatas.get(position).getProduct_name());
        // Values are shown as received: num "2" and price "15" give x2 and ￥15.
        holder.tv_num.setText("x" + listDatas.get(position).getNum());
        holder.tv_price.setText("￥" + listDatas.get(position).getPrice());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_num;
        TextView tv_price;
    }
}
