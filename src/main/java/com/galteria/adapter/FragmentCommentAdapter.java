/*
 * Binds each merchant comment to a row showing the avatar, nickname, date, star score, text, an
 * optional merchant reply and a strip of comment pictures. Image paths from the entity are
 * relative and are prefixed with the server's attachment path before being handed to ImageLoader.
 * The picture strip is rebuilt on every bind, so a recycled row never keeps pictures from another
 * comment.
 */
package com.galteria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galteria.entity.WaiMaiCommentsEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 外卖商家的评论：头像、昵称、时间、评分、内容、商家回复和评论图片。
 */
public class FragmentCommentAdapter extends BaseAdapter {
    private List<WaiMaiCommentsEntity> listDatas;
    private Context context;

    public FragmentCommentAdapter(List<WaiMaiCommentsEntity> listDatas, Context context) {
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
                    R.layout.fragment_comment_adapter_layout, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.ll_pics = (LinearLayout) convertView.findViewById(R.id.ll_pics);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WaiMaiCommentsEntity entity = listDatas.get(position);
        // The avatar path is relative, so it is joined to the attachment path prefix before
        // ImageLoader fetches it.
        ImageLoader.getInstance().displayImage(
                "http://shop.example/attachs/" + entity.getFace(), holder.iv_head);
        holder.tv_name.setText(entity.getNickname());
        holder.tv_time.setText(entity.getShow_date());
        // The score string is parsed to an int and used as the RatingBar progress. A non-numeric
        // score makes parseInt throw NumberFormatException and fails the whole row.
        holder.rb_score.setProgress(Integer.parseInt(entity.getScore()));
        holder.tv_content.setText(entity.getContents());
        // 商家没有回复时不显示回复栏。
        if ("".equals(entity.getReply())) {
            holder.tv_reply.setVisibility(View.GONE);
        } else {
            holder.tv_reply.setVisibility(View.VISIBLE);
            holder.tv_reply.setText("商家回复：" + entity.getReply());
        }
        // Recycled rows still hold the previous comment's picture views, so they are cleared
        // before this comment's pictures are added.
        holder.ll_pics.removeAllViews();
        // Thumbnails are 60 dp, converted to pixels through the screen density. At density 2.0
        // that gives 120 px, and the right margin below is 120 / 6 = 20 px.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < entity.getPic().size(); i++) {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // Gap between thumbnails is a sixth of the thumbnail edge, using integer division.
            lp.rightMargin = size / 6;
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(
                    "http://shop.example/attachs/" + entity.getPic().get(i), iv);
            holder.ll_pics.addView(iv);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_time;
        RatingBar rb_score;
        TextView tv_content;
        TextView tv_reply;
        LinearLayout ll_pics;
    }
}
