/*
 * Shows a list of filter condition strings, one per row, in a drop-down. The row text is the
 * string itself, and the host works out which condition was chosen from the clicked position.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.galteria2.R;

import java.util.List;

/**
 * 筛选条件下拉列表：每行一个条件（分类、区域、商圈或排序）。点击由宿主按位置处理。
 */
public class MoreKtvTiaojianAdapter extends BaseAdapter {
    private List<String> listDatas;
    private Context context;

    public MoreKtvTiaojianAdapter(List<String> listDatas, Context context) {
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
                    R.layout.more_ktv_tiaojian_adapter_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The string is shown exactly as given. Its position in listDatas is the only link back to
        // the condition it stands for.
        holder.tv_name.setText(listDatas.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
    }
}
