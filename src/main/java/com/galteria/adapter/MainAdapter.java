/*
 * Shows the locally picked photos as thumbnails, one image per row. Each Photo's path is turned
 * into a file URI so that ImageLoader, which also loads remote images elsewhere, can read the
 * picture from local storage.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galteria.entity.Photo;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 评论时选中的本地图片的缩略图。
 */
public class MainAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Photo> listDatas;

    public MainAdapter(Context context, ArrayList<Photo> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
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
            // Inflated once per new view. Recycled views reuse the ImageView stored in the holder
            // instead of looking it up again.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.main_adapter_layout, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // path 是本地文件路径。
        ImageLoader.getInstance().displayImage(
                "file://" + listDatas.get(position).path, holder.iv_image);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_image;
    }
}
