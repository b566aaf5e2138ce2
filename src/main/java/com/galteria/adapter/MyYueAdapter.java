/*
 * Binds each reservation to a row with the shop name, reservation date and time, contact name and
 * mobile, number of people and a cancel button. Clicking cancel parses the reservation's id and
 * sends it to the host Handler as the what of an empty message, so the host receives the id
 * directly rather than a row index.
 */
package com.galteria.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.MyYueEntity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 我的预约：商家、预约时间、联系人和人数。"取消预约"把预约 id 作为 what 发给宿主。
 */
public class MyYueAdapter extends BaseAdapter {
    private List<MyYueEntity> listDatas;
    private Context context;
    private Handler handler;

    public MyYueAdapter(List<MyYueEntity> listDatas, Context context, Handler handler) {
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
     * Final so the cancel listener can use this row's position when it is clicked.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_yue_adapter_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tv_cancle = (TextView) convertView.findViewById(R.id.tv_cancle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyYueEntity entity = listDatas.get(position);
        holder.tv_name.setText(entity.getShop_name());
        // Date and time are joined with one space after the label, for example "预约时间：" followed by
        // the date, a space and the time.
        holder.tv_time.setText("预约时间：" + entity.getYuyue_date() + " " + entity.getYuyue_time());
        holder.tv_person.setText("联系人：" + entity.getName() + "  " + entity.getMobile());
        holder.tv_number.setText("人数：" + entity.getNumber());
        holder.tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the list at click time and parsed, so "57" sends what 57. An
                // id that is not an integer string throws NumberFormatException when the button is
                // tapped.
                handler.sendEmptyMessage(Integer.parseInt(listDatas.get(position).getYuyue_id()));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_person;
        TextView tv_number;
        TextView tv_cancle;
    }
}
