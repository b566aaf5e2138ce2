/*
 * Binds each home-page merchant to a row with its picture, shop name, star score, comment count
 * and address. The photo path is joined to the attachment path prefix before loading. The score
 * string is parsed into the RatingBar progress, so each merchant's score must be a plain integer
 * string for the row to bind.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galteria.entity.KtvShouYeEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页商家列表：图片、名称、星级、评论数和地址。点击由宿主处理（打开商家详情）。
 */
public class KtvShouYeAdapter extends BaseAdapter {
    private List<KtvShouYeEntity> listDatas;
    private Context context;

    public KtvShouYeAdapter(List<KtvShouYeEntity> listDatas, Context context) {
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
                    R.layout.ktv_shou_ye_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
            holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KtvShouYeEntity entity = listDatas.get(position);
        // The photo path is relative to the attachment prefix added here.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getPhoto(), holder.iv_icon);
        holder.tv_name.setText(entity.getShop_name());
        // The score string is parsed to an int and used as the RatingBar progress. How far the
        // stars fill depends on that bar's max. A non-numeric score throws NumberFormatException.
        holder.rb_score.setProgress(Integer.parseInt(entity.getScore()));
        // The count is shown followed by a label, so a count of 35 displays as "35条评论".
        holder.tv_comment_count.setText(entity.getComment_count() + "条评论");
        holder.tv_addr.setText(entity.getAddr());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        RatingBar rb_score;
        TextView tv_comment_count;
        TextView tv_addr;
    }
}
