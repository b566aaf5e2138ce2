/*
 * Feeds an expandable list of merchant categories. Each group row shows a category's photo, name
 * and title with an up or down arrow, and each group has one child row holding a grid of its
 * subcategory names. The grid is padded with blank cells to a multiple of three, and tapping a
 * cell that holds a real subcategory starts MoreKtvActivity with that subcategory's cate_id.
 * Images load through the shared ImageLoader with memory and disk caching, and the static fade-in
 * listener animates each URL only the first time it loads in the process.
 */
package com.galteria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.entity.ShangJiaCategoryEntity;
import com.galteria.entity.ShangJiaCategorySonEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.MoreKtvActivity;
import com.galteria.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ExpenderAdapter extends BaseExpandableListAdapter {
    private List<ShangJiaCategoryEntity> listDatas;
    private Context context;
    private DisplayImageOptions options;
    /**
     * One listener is shared by all group rows, so the fade-in state is tracked across rows.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public ExpenderAdapter(List<ShangJiaCategoryEntity> listDatas, Context context) {
        this.listDatas = listDatas;
        this.context = context;
        // The same default image is shown while an image loads and when it fails.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .showImageOnFail(R.mipmap.icon_default_zheng)
                .showImageOnLoading(R.mipmap.icon_default_zheng)
                .build(); // 构建完成
    }
    @Override
    public int getGroupCount() {
        return listDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group: the whole subcategory list goes into a single grid row
        // instead of one row per item.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole son list whatever childPosition is, to match the single child per
        // group.
        return listDatas.get(groupPosition).getSonList();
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
        ImageLoader.getInstance().displayImage(listDatas.get(groupPosition).getPhoto(), grouPHolder.iv_group_icon, options, animateFirstListener);
        grouPHolder.tv_group_name.setText(listDatas.get(groupPosition).getCate_name());
        grouPHolder.tv_group_content.setText(listDatas.get(groupPosition).getTitle());


        // Set on every bind because a recycled row would otherwise keep the arrow of the group it
        // showed before.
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
        // Builds the padded name list for this group; a new ArrayAdapter is made on each bind, so
        // a recycled grid shows the group it now belongs to.
        gridItem=setGridViewData(listDatas.get(groupPosition).getSonList(), groupPosition, childPosition);
        ArrayAdapter adapter=new ArrayAdapter(context,R.layout.channel_gridview_item,gridItem);
        // Reset on every bind so a recycled grid opens the subcategories of its current group, not
        // of a group it showed before.
        setGridViewListener(childPHolder.tv_child_name, groupPosition);
        childPHolder.tv_child_name.setAdapter(adapter);

        return convertView;
    }

    private void setGridViewListener(GridView gridView,final int groupPosition) {
       gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

               Intent intent =new Intent (context, MoreKtvActivity.class);
               // Padding cells sit past the end of the son list, so this check makes taps on blank
               // cells do nothing. Example: 4 subcategories give 6 cells, and positions 4 and 5
               // fail the check.
               if (position<listDatas.get(groupPosition).getSonList().size()){
                   String cat=listDatas.get(groupPosition).getSonList().get(position).getCate_id();
                   // NEW_TASK lets the activity start even when the adapter's context is not an
                   // Activity.
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   intent.putExtra("cat",cat);
                   intent.putExtra("fromwhere", "");
                   Log.e("rag","cat== "+cat);
                   context.startActivity(intent);
               }

           }
       });
    }

    /**
     * Returns each subcategory's cate_name in order, then blank strings until the count is a
     * multiple of three. Example: 7 names give 7 % 3 = 1, so 3 - 1 = 2 blanks and 9 cells; 6 names
     * give no blanks; an empty list gives an empty grid.
     */
    private List<String> setGridViewData(List<ShangJiaCategorySonEntity> data,int groupPosition,int childPosition) {
        List<String> gridItem=new ArrayList<>();
        for (int i=0;i<data.size();i++){
            gridItem.add(i,data.get(i).getCate_name());

        }
        int index=data.size();
        int lastIndex=data.size()%3;//最后一行已占的格数
        // Without this check a full last row, remainder 0, would get 3 - 0 = 3 extra blank cells.
        if (lastIndex!=0){
            lastIndex=3-lastIndex;
        }

        //用空字符串补满最后一行
        for (int i=index;i<index+lastIndex;i++){
            gridItem.add(i,"");
        }
        return gridItem;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so taps are handled by the grid's own item listener.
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


    /**
     * Fades an image in only the first time its URL finishes loading; later loads of the same URL,
     * such as in a recycled row, show it at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener shares one list and calls from different
         * threads are serialized; it keeps every distinct URL and is never cleared.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
