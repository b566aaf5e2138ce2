/*
 * Feeds an expandable list of shopping orders. Each group row shows an order's number, its
 * shipping fee and goods total, and an up or down arrow for its expanded state. Each group has one
 * child row with a grid of the titles of the goods in that order. It reuses the category layouts
 * and holder pattern of ExpenderAdapter, but sets no group icon and adds no blank grid cells.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.GlistEntity;
import com.galteria.entity.GoWuOrdersEntity;
import com.galteria.entity.ShangJiaCategorySonEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.MoreKtvActivity;
import com.galteria.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ExpenderGuWuOrdersAdapter extends BaseExpandableListAdapter {
    private List<GoWuOrdersEntity> listDatas;
    private Context context;


    public ExpenderGuWuOrdersAdapter(List<GoWuOrdersEntity> listDatas, Context context) {

        this.listDatas = listDatas;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return listDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per order; the whole goods list is shown as a grid in that row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns the order's whole goods list whatever childPosition is.
        return listDatas.get(groupPosition).getGlist();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GrouPHolder grouPHolder;
        // Inflates and looks up the views only for a new row; a recycled row takes its holder back
        // from the tag.
        if (convertView==null){
            grouPHolder=new GrouPHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.shangjia_category_group_layout,null);
            grouPHolder.iv_group_arr= (ImageView) convertView.findViewById(R.id.iv_group_arr);
            grouPHolder.iv_group_icon= (ImageView) convertView.findViewById(R.id.iv_group_icon);
            grouPHolder.tv_group_name= (TextView) convertView.findViewById(R.id.tv_group_name);
            grouPHolder.tv_group_content= (TextView) convertView.findViewById(R.id.tv_group_content);
            convertView.setTag(grouPHolder);
        }else {
            grouPHolder= (GrouPHolder) convertView.getTag();
        }
        // Both texts are rebuilt from the order at this position on every bind. iv_group_icon is
        // never set here, so it shows whatever the layout gives it.
        grouPHolder.tv_group_name.setText("订单编号：" + listDatas.get(groupPosition).getOrder_id());
        // Example: shipping 10 and goods 99.5 read 运费：￥10 商品：￥99.5; the values are joined exactly
        // as the entity returns them, with no formatting.
        grouPHolder.tv_group_content.setText("运费：￥" + listDatas.get(groupPosition).getTotal_express()
                + " 商品：￥" + listDatas.get(groupPosition).getTotal_price());

        // Set in both branches so a recycled row does not keep the arrow of the order it showed
        // before.
        if (isExpanded)
        {
            grouPHolder.iv_group_arr.setBackgroundResource(R.mipmap.ic_arrow_up_black);
        }else {
            grouPHolder.iv_group_arr.setBackgroundResource(R.mipmap.ic_arrow_down_black);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildPHolder childPHolder;

        if (convertView==null){
            childPHolder=new ChildPHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.shangjia_categoty_child_layout,parent,false);
            childPHolder.tv_child_name= (MyGridView) convertView.findViewById(R.id.tv_child_name);
            convertView.setTag(childPHolder);
        }else{
            childPHolder= (ChildPHolder) convertView.getTag();
        }

        List<String> gridItem=new ArrayList<>();
        // One cell per goods item in list order, with no blank padding, so the last grid row may
        // be only partly filled; an empty goods list gives an empty grid.
        for (GlistEntity goods : listDatas.get(groupPosition).getGlist()) {
            gridItem.add(goods.getTitle());
        }
        // A new adapter on each bind keeps a recycled grid in step with the order it now shows.
        ArrayAdapter adapter=new ArrayAdapter(context,R.layout.channel_gridview_item,gridItem);
        setGridViewListener(childPHolder.tv_child_name, groupPosition);
        childPHolder.tv_child_name.setAdapter(adapter);

        return convertView;
    }

    private void setGridViewListener(GridView gridView,int groupPosition) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new Intent (context, MoreKtvActivity.class);
            }
        });
    }

    private List<String> setGridViewData(List<ShangJiaCategorySonEntity> data,int groupPosition,int childPosition) {
        List<String> gridItem=new ArrayList<>();
        for (int i=0;i<data.size();i++){
            gridItem.add(i,data.get(i).getCate_name());

        }
        int index=data.size();
        int lastIndex=data.size()%3;//最后一行已占的格数

        for (int i=index;i<=index+lastIndex;i++){
            gridItem.add(i,"");
        }
        return gridItem;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so tap handling stays with the grid.
        return false;
    }


    static class ChildPHolder {
        MyGridView tv_child_name;
    }

    static class GrouPHolder {
        ImageView iv_group_arr;
        ImageView iv_group_icon;
        TextView tv_group_name;
        TextView tv_group_content;
    }
}
