/*
 * Binds each nearby-merchant review to a row with the reviewer's avatar, nickname, text and a
 * strip of review pictures. Avatar and picture paths are relative and are joined to the attachment
 * path prefix before ImageLoader loads them. The picture strip is emptied and refilled on every
 * bind because row views are recycled.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteria.entity.FuJinShangjiaEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商家点评：头像、昵称、内容和点评图片。
 */
public class FuJinShangjiaAdapter extends BaseAdapter {
    private List<FuJinShangjiaEntity> listDatas;
    private Context context;

    public FuJinShangjiaAdapter(List<FuJinShangjiaEntity> listDatas, Context context) {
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
                    R.layout.fu_jin_shangjia_adapter_layout, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ll_pics = (LinearLayout) convertView.findViewById(R.id.ll_pics);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FuJinShangjiaEntity entity = listDatas.get(position);
        // The avatar path from the entity is relative, so the attachment prefix is added first.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getFace(), holder.iv_head);
        holder.tv_name.setText(entity.getNickname());
        holder.tv_content.setText(entity.getContents());
        // Without this, a recycled row would keep the previous review's pictures and then append
        // this review's pictures after them.
        holder.ll_pics.removeAllViews();
        // Each thumbnail is 60 dp in pixels. For example, density 3.0 gives 180 px squares with a
        // 30 px right margin.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < entity.getList().size(); i++) {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 6;
            iv.setLayoutParams(lp);
            // CENTER_CROP fills the square thumbnail and crops whatever does not fit, so photos of
            // any aspect ratio line up evenly.
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(
                    "http://shop.example/attachs/" + entity.getList().get(i), iv);
            holder.ll_pics.addView(iv);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_content;
        LinearLayout ll_pics;
    }
}
