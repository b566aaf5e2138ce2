/*
 * Builds one row per initial-letter group: a header text and a nested grid holding the names of
 * that group's cities. Each bind gives the grid a fresh ArrayAdapter of names and a new click
 * listener. The listener posts a Message to the host Handler, so the host learns the chosen city's
 * id and name without reading the grid itself.
 */
package com.galteria.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteria.entity.CityEntity;
import com.galteria.entity.SonCityEntity;
import com.galteria.galteria2.R;
import com.galteria.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表：每行一个首字母，下面是该字母的城市格子。点击城市把城市 id（what）和名称（data "name"）发给宿主。
 */
public class CityListAdapter extends BaseAdapter {
    private List<CityEntity> listDatas;
    private Context context;
    private Handler handler;

    public CityListAdapter(List<CityEntity> listDatas, Context context, Handler handler) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.city_list_adapter_layout, null);
            holder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
            holder.gv_city = (MyGridView) convertView.findViewById(R.id.gv_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_head.setText(listDatas.get(position).getHead());
        // Final so the click listener below reads the city list of the group bound on this pass.
        // The listener is replaced on every bind, so a recycled row never reports cities from an
        // earlier group.
        final List<SonCityEntity> cities = listDatas.get(position).getList();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < cities.size(); i++) {
            names.add(cities.get(i).getName());
        }
        // A new adapter is set on every bind because a recycled row's grid would otherwise keep
        // showing the previous group's cities.
        holder.gv_city.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, names));
        holder.gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("name", cities.get(index).getName());
                // The city id string becomes msg.what, so an id of "12" gives what 12. An id that
                // is not a plain integer makes parseInt throw NumberFormatException inside the
                // click handler.
                msg.what = Integer.parseInt(cities.get(index).getCity_id());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_head;
        MyGridView gv_city;
    }
}
