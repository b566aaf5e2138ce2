/*
 * Binds shop entities to home-page grid cells showing the shop's photo and name. getView inflates
 * a cell only when no recycled view is passed in, keeps the ImageView and TextView in a ViewHolder
 * attached as the view's tag, and on every call sets both from the entity at that position. A
 * recycled cell therefore never keeps another shop's name. Item ids are positions, not shop ids.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.ShoplistEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页商家格子：商家图片和名称。点击由宿主处理（打开商家详情）。
 */
public class ShouYeGridViewShopAdapter extends BaseAdapter {
    private List<ShoplistEntity> listDatas;
    private Context context;

    public ShouYeGridViewShopAdapter(List<ShoplistEntity> listDatas, Context context) {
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
                    R.layout.shou_ye_grid_view_shop_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShoplistEntity entity = listDatas.get(position);
        // The shop's photo path is appended to a fixed attachment base address before loading.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getPhoto(), holder.iv_icon);
        // The cell's label is the shop name.
        holder.tv_name.setText(entity.getShop_name());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
