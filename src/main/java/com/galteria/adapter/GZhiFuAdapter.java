/*
 * Lists payment options, each with a logo loaded from the shop's image path and a name, and checks
 * at most one of them: the one whose position equals isClick. Callers change the choice with
 * setPosition and then refresh the list, for example with notifyDataSetChanged, because
 * setPosition alone redraws nothing.
 */
package com.galteria.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteria.entity.ZhifuEntity;
import com.galteria.galteria2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GZhiFuAdapter extends BaseAdapter
{
    private List<ZhifuEntity> listDatas;
    private Context context;
    private Handler handler;
    /**
     * Position of the checked option. It starts at 0, so the first option is checked until
     * setPosition is called; a value outside the list checks none.
     */
    private int isClick=0;
    public GZhiFuAdapter(List<ZhifuEntity> listDatas, Context context,
                         Handler handler)
    {
        this.listDatas = listDatas;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount()
    {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Only stores the position; the check boxes change on the next getView call.
     */
    public void setPosition(int position)
    {
        isClick = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder=null;
        if (convertView==null)
        {
            holder=new ViewHolder();

            convertView= LayoutInflater.from(context).inflate(R.layout.zhi_fu,null);
            holder.ll_isvisi= (LinearLayout) convertView.findViewById(R.id.ll_isvisi);
            holder.iv_image= (ImageView) convertView.findViewById(R.id.no_pay_set);
            holder.cb_check= (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.tv_nouse_pay_order_set= (TextView) convertView.findViewById(R.id.tv_nouse_pay_order_set);
            convertView.setTag(holder);
        }else
        {
            holder= (ViewHolder) convertView.getTag();
        }

    // Set in both branches because a recycled row would otherwise keep the check state of the
    // option it showed before.
    if (isClick==position)
    {
        holder.cb_check.setChecked(true);
    }else{
        holder.cb_check.setChecked(false);
    }

        // The entity's logo name is appended to a fixed base URL, and the row's image is replaced
        // on every bind.
        ImageLoader.getInstance().displayImage("http://www.shop.example/Public/images/"+listDatas.get(position).getMobile_logo(),holder.iv_image);
        holder.tv_nouse_pay_order_set.setText(listDatas.get(position).getName());
        return convertView;
    }


    class ViewHolder
    {
        CheckBox cb_check;
        ImageView  iv_image;
        LinearLayout ll_isvisi;
        TextView tv_nouse_pay_order_set;
    }
}
