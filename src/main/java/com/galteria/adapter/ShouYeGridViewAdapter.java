/*
 * Binds any GoodsEntity subtype to a cell showing a photo, title and mall price, and serves as the
 * base that TaoCan2Adapter extends. The public constructor uses the home-grid layout. The
 * protected constructor lets a subclass pass its own layout id, and that layout must contain
 * iv_icon, tv_name and tv_price views, because getView looks them up by those ids. getView
 * inflates the chosen layout once per recycled view, caches the three views in a ViewHolder tag,
 * and rewrites all three on every call.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.GoodsEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页红酒格子（及同样字段的商品列表）：商品图片、名称和价格。点击由宿主处理（打开商品详情）。
 */
public class ShouYeGridViewAdapter extends BaseAdapter {
    /**
     * The wildcard lets callers pass a list of any GoodsEntity subtype. The adapter only reads
     * from it, treating each element as a GoodsEntity.
     */
    private List<? extends GoodsEntity> listDatas;
    private Context context;
    /**
     * Layout resource id fixed at construction; every cell, fresh or recycled, is inflated from
     * it.
     */
    private int layout;

    public ShouYeGridViewAdapter(List<? extends GoodsEntity> listDatas, Context context) {
        this(listDatas, context, R.layout.shou_ye_grid_view_adapter_layout);
    }

    protected ShouYeGridViewAdapter(List<? extends GoodsEntity> listDatas, Context context, int layout) {
        this.listDatas = listDatas;
        this.context = context;
        this.layout = layout;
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
            convertView = LayoutInflater.from(context).inflate(layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsEntity entity = listDatas.get(position);
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getPhoto(), holder.iv_icon);
        holder.tv_name.setText(entity.getTitle());
        // The price is concatenated after a yuan sign, so a mall_price of 99 shows as "￥99".
        holder.tv_price.setText("￥" + entity.getMall_price());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_price;
    }
}
