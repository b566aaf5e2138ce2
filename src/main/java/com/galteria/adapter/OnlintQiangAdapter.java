/*
 * Binds a list of flash-sale entities to rows showing a photo, title, sale price, struck-through
 * original price and sold count, and adds the shop name only when isMore is true. The list view
 * asks getCount for the number of rows and calls getView for each visible row. getView inflates a
 * row only when no recycled view is passed in, keeps the row's child views in a ViewHolder stored
 * as the view's tag, and rebinds every field from the entity at that position on each call. The
 * list is held by reference, so changes the host makes to it appear after the adapter is notified.
 */
package com.galteria.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.OnLineQiangEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 在线闪购列表：图片、标题、闪购价、原价和已售份数。isMore 为 true（更多闪购页）时还显示商家名称，
 * 首页（false）不显示。点击由宿主处理（打开闪购详情）。
 */
public class OnlintQiangAdapter extends BaseAdapter {
    private List<OnLineQiangEntity> listDatas;
    private Context context;
    /**
     * Set once at construction and read on every bind to decide whether the shop-name line
     * appears.
     */
    private boolean isMore;

    public OnlintQiangAdapter(List<OnLineQiangEntity> listDatas, Context context, boolean isMore) {
        this.listDatas = listDatas;
        this.context = context;
        this.isMore = isMore;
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
                    R.layout.onlint_qiang_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_tuan_price = (TextView) convertView.findViewById(R.id.tv_tuan_price);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_sold_num = (TextView) convertView.findViewById(R.id.tv_sold_num);
            // The paint flag is set only when the row is first inflated, and it stays on the
            // TextView's paint, so recycled rows keep the strike-through without setting it again.
            // setFlags replaces all of the paint's flags, so anti-aliasing is passed in alongside
            // strike-through to keep it.
            holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnLineQiangEntity entity = listDatas.get(position);
        // The entity's photo path is appended to a fixed attachment base address, and a new load
        // is requested on every bind.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getPhoto(), holder.iv_icon);
        holder.tv_name.setText(entity.getTitle());
        // When isMore is false the shop-name view is GONE rather than empty, so it takes no space
        // in the row.
        if (isMore) {
            holder.tv_shop_name.setVisibility(View.VISIBLE);
            holder.tv_shop_name.setText(entity.getShop_name());
        } else {
            holder.tv_shop_name.setVisibility(View.GONE);
        }
        holder.tv_tuan_price.setText("￥" + entity.getTuan_price());
        holder.tv_price.setText("￥" + entity.getPrice());
        // The sold count is placed between fixed Chinese text by string concatenation; for
        // example, a sold_num of 12 gives "已售12份".
        holder.tv_sold_num.setText("已售" + entity.getSold_num() + "份");
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_shop_name;
        TextView tv_tuan_price;
        TextView tv_price;
        TextView tv_sold_num;
    }
}
