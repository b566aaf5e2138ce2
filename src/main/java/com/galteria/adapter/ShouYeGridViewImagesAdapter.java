/*
 * Binds category entities to home-page grid cells showing the photo and name, except for the last
 * position. That cell always shows a fixed default icon and the label "外卖", whatever its entity
 * holds. The count is the full list size, so the last entry takes a cell even though its fields
 * are never read. Views are cached in a ViewHolder tag and rebound on every call.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.ShouYeImagesEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页分类格子：分类图片和名称。宿主在最后加了一个空的实体，它是"外卖"格子。
 */
public class ShouYeGridViewImagesAdapter extends BaseAdapter {
    private List<ShouYeImagesEntity> listDatas;
    private Context context;

    public ShouYeGridViewImagesAdapter(List<ShouYeImagesEntity> listDatas, Context context) {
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
                    R.layout.shou_ye_grid_view_images_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last position is the one equal to size minus one. With a single-element list,
        // position 0 is therefore the 外卖 cell, and no category cell is shown.
        if (position == listDatas.size() - 1) {
            // 最后一个格子：外卖
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon);
            holder.iv_icon.setImageResource(R.mipmap.icon_default_zheng);
            holder.tv_name.setText("外卖");
        } else {
            // Every other position loads its category photo from the fixed attachment base address
            // and shows its cate_name.
            ImageLoader.getInstance().displayImage(
                    "http://shop.example/attachs/" + listDatas.get(position).getPhoto(),
                    holder.iv_icon);
            holder.tv_name.setText(listDatas.get(position).getCate_name());
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
