/*
 * Binds list entries into cells that show a picture from each entry's vpic path and text from its
 * videodesc, recycling cells through a ViewHolder stored in the view's tag.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.ZhiBoEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 全景直播格子：主播图片和视频描述。点击由宿主处理（播放videourl）。
 */
public class ZhiboAdapter extends BaseAdapter {
    private List<ZhiBoEntity> listDatas;
    private Context context;

    public ZhiboAdapter(List<ZhiBoEntity> listDatas, Context context) {
        this.listDatas = listDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ZhiBoEntity itself, which is what an AdapterView hands back through
        // getItemAtPosition inside the host's item-click callback.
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
                    R.layout.zhibo_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            // The tag is a ViewHolder here, since the only inflation branch above sets one.
            holder = (ViewHolder) convertView.getTag();
        }
        // vpic is appended to the fixed attachment base URL; a vpic of "v/3.jpg" loads from that
        // base plus v/3.jpg.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + listDatas.get(position).getVpic(),
                holder.iv_icon);
        holder.tv_name.setText(listDatas.get(position).getVideodesc());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
