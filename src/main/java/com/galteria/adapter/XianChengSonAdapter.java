/*
 * Binds a category's child items into grid cells, each showing a picture loaded through
 * ImageLoader and a title, recycling cells through a ViewHolder kept in the view's tag. Taps are
 * not handled here; XianChengAdapter sets the item listener on the grid that uses this adapter.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.XianChengSonEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 精选分类下的子项格子：图片和名称。
 */
public class XianChengSonAdapter extends BaseAdapter {
    private List<XianChengSonEntity> listDatas;
    private Context context;

    public XianChengSonAdapter(List<XianChengSonEntity> listDatas, Context context) {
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
        // Ids equal positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.xian_cheng_son_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo path is appended to the fixed attachment base URL, so a photo of "son/2.jpg"
        // loads from that base plus son/2.jpg.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + listDatas.get(position).getPhoto(),
                holder.iv_icon);
        holder.tv_name.setText(listDatas.get(position).getTitle());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
