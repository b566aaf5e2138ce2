/*
 * Binds a list of coupon entities to list rows, reusing row views through a ViewHolder kept in
 * each row's tag. getView fills in the date, title, coupon number and use status. It then styles
 * the row by its is_over flag and wires the detail text either to open WebViewActivity with a URL
 * built from the coupon's code_id or to show an expired toast. The list is held by reference, so
 * later changes the caller makes to it show up on the next getView. The click handler also reads
 * the entity again at tap time.
 */
package com.galteria.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteria.Constants.Constant;
import com.galteria.entity.YouHuiQuanEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.WebViewActivity;
import com.galteria.utils.AnimateFirstDisplayListener;
import com.galteria.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YouHuiQuanAdapter extends BaseAdapter {

    private List<YouHuiQuanEntity> listDatas;
    private Context context;
    private View weixin_view;
    private ImageView iv_weixin;
    private Handler handler;
    private AlertDialog dialog;
    /**
     * Images are cached in memory and on disk, and the same default picture shows while loading
     * and on failure.
     */
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public YouHuiQuanAdapter(List<YouHuiQuanEntity> listDatas, Context context, Handler handler) {
        this.listDatas = listDatas;
        this.context = context;
        this.handler = handler;
        // Inflated once per adapter with no parent, so the XML root's layout params are not
        // applied at this point.
        weixin_view = LayoutInflater.from(context).inflate(R.layout.weixin_layout, null);

        iv_weixin = (ImageView) weixin_view.findViewById(R.id.iv_weixin);
        dialog = new AlertDialog.Builder(context).create();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.icon_default_zheng)
                .showImageOnLoading(R.mipmap.icon_default_zheng)
                .build();
        // listDatas must be non-null here, since its toString is called during construction; each
        // element's toString ends up in the log.
        Log.e("tuan", listDatas.toString());
    }


    @Override
    public int getCount() {
        // The row count follows the list's current size, so after changing the list,
        // notifyDataSetChanged is enough to refresh the rows.
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A null convertView means there is no row to recycle: a fresh you_hui_quan layout is
        // inflated, its views are looked up once and the holder is stored on the tag. Otherwise
        // the tag already holds the holder from that earlier inflation.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.you_hui_quan, null);
            vh.ll_nouse = (LinearLayout) convertView.findViewById(R.id.ll_nouse);
            vh.ll_big = (LinearLayout) convertView.findViewById(R.id.ll_big);
            vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            vh.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
            vh.tv_bianhao = (TextView) convertView.findViewById(R.id.tv_bianhao);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Each view set below must be set for every item, because a recycled row still carries the
        // previous item's text, colors and visibility.
        vh.tv_data.setText(listDatas.get(position).getEptime());
        vh.tv_name.setText(listDatas.get(position).getTitle());

        String status = listDatas.get(position).getQuan_status();
        // The number shown is the entity's order_id, after a fixed label.
        vh.tv_bianhao.setText("优惠券编号：" + listDatas.get(position).getOrder_id());
        // Only "1" (unused) and "2" (used) set the label; any other value leaves the text the view
        // already had. status must be non-null.
        if (status.equals("1")) {
            vh.tv_status.setText("未使用");
        } else if (status.equals("2")) {
            vh.tv_status.setText("已使用");
        }
        String is_over = listDatas.get(position).getIs_over();
        // "1" marks an expired coupon: it gets a brown background, ll_nouse is hidden and the
        // detail text reads expired. Any other row gets the layout's look back.
        if (is_over.equals("1")) {
            vh.ll_big.setBackgroundColor(context.getResources().getColor(R.color.brown));
            vh.ll_nouse.setVisibility(View.GONE);
            vh.tv_detail.setText("已过期");
        } else {
            vh.ll_big.setBackgroundColor(Color.parseColor("#FF5722"));
            vh.ll_nouse.setVisibility(View.VISIBLE);
            vh.tv_detail.setText("查看详情");
        }



        //查看详情
        vh.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured as a final value and the flag is fetched at tap time, so
                // the list's current content at that moment decides the outcome. Each bind
                // replaces the previous listener.
                String is_over = listDatas.get(position).getIs_over();

                // "0" opens the detail page and "1" only shows a toast; any other value does
                // nothing, even though the binding above styles such rows as not expired.
                if (is_over.equals("0")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    SharedPreferenceUtils.setptypet("4", context);
                    // The URL is Constant.WEB_VIEW2, then the code_id, then ".html"; for example,
                    // code_id 57 gives WEB_VIEW2 + "57.html".
                    intent.putExtra("url", Constant.WEB_VIEW2 + listDatas.get(position).getCode_id() + ".html");
                    context.startActivity(intent);

                } else if (is_over.equals("1")) {
                    Toast.makeText(context, "优惠券已经过期", Toast.LENGTH_SHORT).show();
                }



            }
        });


        return convertView;
    }

    /**
     * 按年月日格式化，millis 为毫秒时间戳
     */
    public static String formatDate(String millis) {
        // millis must be a decimal string of epoch milliseconds; Long.parseLong throws
        // NumberFormatException on null, empty or non-numeric input. The date uses the default
        // time zone, so "0" gives "1970-01-01" in UTC and zones east of it, but "1969-12-31" west
        // of UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(Long.parseLong(millis)));
    }

    /**
     * Keeps a row's child views so that a recycled row needs no findViewById. As a non-static
     * inner class, each holder also keeps a reference to the adapter.
     */
    class ViewHolder {
        LinearLayout ll_nouse;
        TextView tv_status;
        TextView tv_data;
        TextView tv_bianhao;
        TextView tv_name;
        TextView tv_detail;
        LinearLayout ll_big;

    }

}
