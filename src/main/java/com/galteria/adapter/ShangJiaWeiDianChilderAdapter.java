/*
 * Binds goods entities to rows showing a photo, title and mall price, each row with an add button
 * that reports the tapped goods to a Handler supplied by the host. getView inflates the row and
 * caches its views in a ViewHolder. It installs a fresh click listener on every call, so a
 * recycled row's button reports the position that row now shows. The goods id travels as the
 * message's what code, with no other payload.
 */
package com.galteria.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.WeiDianChildEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 微店右边的商品列表。点击"+"把商品id（int）作为what发给宿主，宿主加入购物车。
 */
public class ShangJiaWeiDianChilderAdapter extends BaseAdapter {
    private List<WeiDianChildEntity> listDatas;
    private Context context;
    /**
     * Receives one empty message per add tap; the message is handled on the thread of the looper
     * this Handler is bound to.
     */
    private Handler handler;

    public ShangJiaWeiDianChilderAdapter(List<WeiDianChildEntity> listDatas,
            Context context, Handler handler) {
        this.listDatas = listDatas;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never calls getItem or getView for it.
        return listDatas == null ? 0 : listDatas.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shang_jia_wei_dian_childer_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WeiDianChildEntity entity = listDatas.get(position);
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getPhoto(), holder.iv_icon);
        holder.tv_name.setText(entity.getTitle());
        holder.tv_price.setText("￥" + entity.getMall_price());
        // 描述：加入购物车
        holder.iv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entity is read from the list again at click time by position, so the id
                // belongs to whatever entity sits there when the tap happens. parseInt turns a
                // goods_id of "42" into what 42, and throws NumberFormatException for any id that
                // is not a plain decimal integer.
                handler.sendEmptyMessage(Integer.parseInt(listDatas.get(position).getGoods_id()));
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        ImageView iv_add;
        TextView tv_name;
        TextView tv_price;
    }
}
