/*
 * Shows each category's name in one grid cell of the flash-sale header. Clicks are left to the
 * host, which matches the clicked position back to a CateEntity in the same list.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.CateEntity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 在线闪购头部的分类格子。点击由宿主处理（按分类打开闪购搜索）。
 */
public class OnLineHeadAdapter extends BaseAdapter {
    private List<CateEntity> listDatas;
    private Context context;

    public OnLineHeadAdapter(List<CateEntity> listDatas, Context context) {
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
                    R.layout.on_line_head_adapter_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name is bound. Cells are otherwise identical, so a recycled cell needs nothing
        // reset.
        holder.tv_name.setText(listDatas.get(position).getCate_name());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
    }
}
