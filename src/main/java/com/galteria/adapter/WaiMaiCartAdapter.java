/*
 * Binds cart product entities to rows showing a photo, name, unit price and cart quantity, with
 * add, subtract and delete controls. Every control's click goes through send, which posts a
 * Message whose what is the action code and whose data carries only the product_id. The host's
 * Handler applies the change. The adapter never changes a quantity itself, so the number shown
 * changes only after an entity is updated and its row is bound again.
 */
package com.galteria.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.ShopShangjiaProductEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 外卖购物车的菜品。每次点击只把product_id放进消息数据发给宿主：what 1 加，2 减，3 删除。
 */
public class WaiMaiCartAdapter extends BaseAdapter {
    private List<ShopShangjiaProductEntity> listDatas;
    private Context context;
    /**
     * Host handler that receives the action-code messages built by send.
     */
    private Handler handler;

    public WaiMaiCartAdapter(List<ShopShangjiaProductEntity> listDatas,
            Context context, Handler handler) {
        this.listDatas = listDatas;
        this.context = context;
        this.handler = handler;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.wai_mai_cart_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_numsub = (TextView) convertView.findViewById(R.id.tv_numsub);
            holder.tv_numadd = (TextView) convertView.findViewById(R.id.tv_numadd);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + listDatas.get(position).getPhoto(),
                holder.iv_icon);
        holder.tv_name.setText(listDatas.get(position).getProduct_name());
        holder.tv_price.setText("￥" + listDatas.get(position).getPrice());
        // The quantity is copied into a final local so the subtract listener can read it. The
        // check therefore uses the count as it stood when the row was bound, not any later value.
        final int num = listDatas.get(position).getCart_num();
        // Concatenating with "" turns the int into text. An int passed directly to setText would
        // be read as a string resource id.
        holder.tv_num.setText(num + "");
        // 描述：++
        holder.tv_numadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is the final parameter captured at bind time, and because the listeners
                // are replaced on every bind, a recycled row reports its current position.
                send(1, position);
            }
        });
        // 描述：--
        holder.tv_numsub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap is sent only while the bound quantity is above zero. For example, with a
                // quantity of 0 the tap does nothing, and with 1 it sends what 2, leaving the host
                // to decide what happens at zero.
                if (num > 0) {
                    send(2, position);
                }
            }
        });
        // 描述：删除
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send(3, position);
            }
        });
        return convertView;
    }

    /**
     * The product is looked up by position when the click happens, so the product_id comes from
     * whatever entity is at that index at that moment.
     */
    private void send(int what, int position) {
        Message msg = new Message();
        Bundle bundler = new Bundle();
        // The host's Handler reads the product id from getData() under the key "product_id"; no
        // other field travels.
        bundler.putString("product_id", listDatas.get(position).getProduct_id());
        msg.what = what;
        msg.setData(bundler);
        handler.sendMessage(msg);
    }

    /**
     * Declared static, so unlike the inner holders elsewhere it keeps no reference to the adapter.
     */
    static class ViewHolder {
        ImageView iv_icon;
        TextView tv_numsub;
        TextView tv_numadd;
        TextView tv_name;
        TextView tv_price;
        TextView tv_num;
        TextView tv_delete;
    }
}
