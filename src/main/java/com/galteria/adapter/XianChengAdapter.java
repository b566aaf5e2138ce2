/*
 * Binds category entries into rows that each show a picture, a name, a description and a nested
 * MyGridView of the category's children. Tapping the row or any cell of its grid opens
 * XianChengDetailsActivity with that row's category id. getView fills a row cached through a
 * ViewHolder, gives the grid a fresh XianChengSonAdapter over the entity's child list and attaches
 * both click listeners, which route through startDetails to build the intent.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.XianChengEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.XianChengDetailsActivity;
import com.galteria.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 精选分类：分类图片、名称、描述，下面是它的子项格子。点击分类或子项打开精选详情（cat_id=分类id）。
 */
public class XianChengAdapter extends BaseAdapter {
    private List<XianChengEntity> listDatas;
    private Context context;

    public XianChengAdapter(List<XianChengEntity> listDatas, Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.xian_cheng_adapter_layout, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.mgv_son = (MyGridView) convertView.findViewById(R.id.mgv_son);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XianChengEntity entity = listDatas.get(position);
        // The logo value is appended to a fixed attachment base URL, so a logo of "cat/1.png"
        // loads from that base followed by cat/1.png.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getCatelogo(), holder.iv_icon);
        holder.tv_name.setText(entity.getCatename());
        holder.tv_desc.setText(entity.getCatedesc());
        // A new child adapter is built on every bind, because a recycled row's grid still holds
        // the previous category's children.
        holder.mgv_son.setAdapter(new XianChengSonAdapter(entity.getSonEntityList(), context));

        // Both listeners are replaced on every bind, not only after inflating, because each
        // captures this call's position; without this a recycled row would open the category it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDetails(position);
            }
        });
        holder.mgv_son.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The tapped cell index i is ignored, so every cell in a row opens the same
                // category as the row itself.
                startDetails(position);
            }
        });
        return convertView;
    }

    /**
     * Reads the entity when the tap happens, so it uses whatever sits at that index at that
     * moment.
     */
    private void startDetails(int position) {
        Intent intent = new Intent(context, XianChengDetailsActivity.class);
        intent.putExtra("cat_id", listDatas.get(position).getCateid());
        context.startActivity(intent);
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_desc;
        MyGridView mgv_son;
    }
}
