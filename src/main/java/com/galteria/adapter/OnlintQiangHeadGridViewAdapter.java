/*
 * Gives a grid one cell per list entry, and each cell is the same inflated layout with no data
 * bound to it, so only the size of the list affects what is shown. getView inflates a cell when no
 * recycled view is passed in and otherwise returns the recycled view unchanged.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galteria.entity.OnLineQiangGridViewEntity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 在线闪购头部格子的占位适配器；OnLineQiangGridViewEntity 没有字段，每格只显示默认图。
 */
public class OnlintQiangHeadGridViewAdapter extends BaseAdapter {
    private List<OnLineQiangGridViewEntity> listDatas;
    private Context context;

    public OnlintQiangHeadGridViewAdapter(List<OnLineQiangGridViewEntity> listDatas, Context context) {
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
        // A recycled cell needs no rebinding, because nothing in it depends on position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.onlint_qiang_head_grid_view_adapter_layout, null);
        }
        return convertView;
    }
}
