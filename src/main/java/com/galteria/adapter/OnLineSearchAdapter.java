/*
 * Binds each search result to a shop name, a distance text and a LinearLayout that holds one
 * inflated item view per flash-sale product. Rows are rebound over and over as the countdown
 * ticks, so getView keeps repeat binds cheap. Item views are rebuilt only when the product count
 * changes, and images reload only when their URL changes. The texts and the countdown are
 * rewritten on every pass.
 */
package com.galteria.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteria.entity.OnLineQiangSearchEntity;
import com.galteria.entity.SearchSonEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 闪购搜索结果：每行一个商家（名称、距离）和它的闪购商品（图片、标题、闪购价、原价、已售、倒计时）。
 * 宿主每秒减少 djs_time（毫秒）并刷新，倒计时随之变化。点击行由宿主处理（打开商家详情）。
 */
public class OnLineSearchAdapter extends BaseAdapter {
    private List<OnLineQiangSearchEntity> listDatas;
    private Context context;

    public OnLineSearchAdapter(List<OnLineQiangSearchEntity> listDatas, Context context) {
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
                    R.layout.on_line_search_adapter_layout, null);
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnLineQiangSearchEntity entity = listDatas.get(position);
        holder.tv_shop_name.setText(entity.getShop_name());
        holder.tv_distance.setText(entity.getD());
        List<SearchSonEntity> goods = entity.getList();
        // 每秒刷新一次，商品数不变时沿用已有的商品视图。
        if (holder.ll_goods.getChildCount() != goods.size()) {
            holder.ll_goods.removeAllViews();
            for (int i = 0; i < goods.size(); i++) {
                // Inflated with the container as parent but not attached, so the item takes its
                // layout params from the LinearLayout. addView then attaches it.
                View item = LayoutInflater.from(context).inflate(
                        R.layout.on_line_search_adapter_item_layout, holder.ll_goods, false);
                TextView tv_price = (TextView) item.findViewById(R.id.tv_price);
                // setFlags replaces the paint's flags with strike-through plus anti-alias, so the
                // original price appears crossed out. This is done only when items are created,
                // and the flag stays on the reused view's paint.
                tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.ll_goods.addView(item);
            }
        }
        // Child i always belongs to product i, because the block above makes the child count equal
        // to goods.size().
        for (int i = 0; i < goods.size(); i++) {
            SearchSonEntity son = goods.get(i);
            View item = holder.ll_goods.getChildAt(i);
            ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
            String url = "http://shop.example/attachs/" + son.getPhoto();
            // The URL is kept in the view's tag so that per-second refreshes skip reloading an
            // unchanged image. A different product in the same slot has a different URL and loads
            // again.
            if (!url.equals(iv_icon.getTag())) {
                iv_icon.setTag(url);
                ImageLoader.getInstance().displayImage(url, iv_icon);
            }
            ((TextView) item.findViewById(R.id.tv_title)).setText(son.getTitle());
            ((TextView) item.findViewById(R.id.tv_tuan_price)).setText("￥" + son.getTuan_price());
            ((TextView) item.findViewById(R.id.tv_price)).setText("￥" + son.getPrice());
            ((TextView) item.findViewById(R.id.tv_sold_num)).setText("已售" + son.getSold_num() + "份");
            // Milliseconds become whole seconds, which are then split into hours, minutes and
            // seconds. For example, 3,725,000 ms gives 3725 s and shows "01:02:05". Hours are not
            // wrapped, so 90,000 s shows "25:00:00".
            int seconds = son.getDjs_time() / 1000;
            ((TextView) item.findViewById(R.id.tv_djs)).setText(son.getDjs_str() + " "
                    + String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_shop_name;
        TextView tv_distance;
        LinearLayout ll_goods;
    }
}
