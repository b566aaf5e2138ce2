/*
 * Turns a list of category entities into single-line rows showing each category name, and
 * highlights the row whose index was last passed to setPostion. setPostion only records the index.
 * The highlight moves when the list next redraws its rows, for example after notifyDataSetChanged,
 * because getView compares each position with the stored index.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.ShopShangjiaCatEntity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 外卖菜单和微店左边的分类列表，选中的分类以白底显示。
 */
public class CateAdapter extends BaseAdapter {
    private List<? extends ShopShangjiaCatEntity> listDatas;
    private Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the first category is highlighted before
     * any selection is made, and an index outside the list highlights no row.
     */
    private int ispostion = 0;

    public CateAdapter(List<? extends ShopShangjiaCatEntity> listDatas, Context context) {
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

    // 描述：记录选中的位置。
    public void setPostion(int position) {
        this.ispostion = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cate_adapter_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(listDatas.get(position).getCate_name());
        // Both branches set both the background and the text colour, because a recycled row view
        // may still carry the colours of the row it showed last.
        if (position == ispostion) {
            holder.tv_name.setBackgroundColor(0xFFFFFFFF);
            holder.tv_name.setTextColor(0xFFFF5722);
        } else {
            holder.tv_name.setBackgroundColor(0xFFF0F0F0);
            holder.tv_name.setTextColor(0xFF333333);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
    }
}
