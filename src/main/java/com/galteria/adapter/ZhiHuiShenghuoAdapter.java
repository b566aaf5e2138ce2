/*
 * Supplies one row per list element, each an inflated copy of a fixed layout with nothing bound
 * from the data, so only the list's size affects what is shown.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galteria.entity.ZhiHuiShengHuo;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 智慧生活：实体没有字段，每一行都是布局里固定的内容。
 */
public class ZhiHuiShenghuoAdapter extends BaseAdapter {
    private List<ZhiHuiShengHuo> listDatas;
    private Context context;

    public ZhiHuiShenghuoAdapter(List<ZhiHuiShengHuo> listDatas, Context context) {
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
        // A recycled view is returned untouched, which works only because no row differs from
        // another; binding any entity field would need a fill step after this check.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.zhi_hui_shenghuo_adapter_layout, null);
        }
        return convertView;
    }
}
