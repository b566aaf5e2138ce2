/*
 * Shows one shop's detail panel, filled from a single GET of Constant.WAIMAI_COMMENT__DETAIL plus
 * shop_id sent when the view is created. The name, photo and address come from the shoplist
 * object, while the minimum spend, delivery time, logistics, score, promotion and intro come from
 * the list object. The videoshop array is kept as raw JSON text and passed on to ZhiBoActivity
 * when tv_zhibo is tapped. setShop_id has to be called before the view is created.
 */
package com.galteria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.galteria2.R;
import com.galteria.ui.ZhiBoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShopWaimai extends Fragment implements View.OnClickListener {

    private ImageView iv_icon;
    private TextView tv_zhibo, tv_name, tv_address, tv_sendmoney, tv_send_time, tv_peisong, tv_info, tv_ads;
    private RatingBar rb_score;
    private View view;
    private String shop_id;
    /**
     * Holds the videoshop array as JSON text; it stays empty until a response has been parsed.
     */
    private String zhiboAtrtay = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop, null);
        initView();
        getData();
        return view;
    }

    /**
     * The id is appended to the request URL as is when onCreateView runs getData.
     */
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    private void initView() {
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_zhibo = (TextView) view.findViewById(R.id.tv_zhibo);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_sendmoney = (TextView) view.findViewById(R.id.tv_sendmoney);
        tv_send_time = (TextView) view.findViewById(R.id.tv_send_time);
        tv_peisong = (TextView) view.findViewById(R.id.tv_peisong);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_ads = (TextView) view.findViewById(R.id.tv_ads);
        rb_score = (RatingBar) view.findViewById(R.id.rb_score);

        tv_zhibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZhiBoActivity.class);
                // Passes whatever text is held at tap time, which is an empty string if the
                // response has not arrived.
                intent.putExtra("datas",zhiboAtrtay);
                startActivity(intent);
            }
        });
    }


    private void getData() {
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.WAIMAI_COMMENT__DETAIL + shop_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject objectlist = object.getJSONObject("shoplist");
                    JSONObject objectlist_list = object.getJSONObject("list");
                    // All three keys are read before any view is set, so if one is missing the
                    // whole panel keeps its layout defaults.
                    JSONArray videoarray = object.getJSONArray("videoshop");
                    zhiboAtrtay = videoarray.toString();
                    tv_name.setText(objectlist.getString("shop_name"));
                    tv_sendmoney.setText(objectlist_list.getString("since_money"));
                    tv_send_time.setText(objectlist_list.getString("distribution"));
                    tv_peisong.setText(objectlist_list.getString("logistics"));
                    // The photo field is a relative path joined to the attachments base address.
                    ImageLoader.getInstance().displayImage("http://shop-backend.example/attachs/" + objectlist.getString("photo"), iv_icon);
                    // The score is applied as raw progress, so how many stars it fills depends on
                    // the bar's maximum and star count set in the layout.
                    rb_score.setProgress(objectlist_list.getInt("score"));
                    // Builds the promotion line by placing full_money and new_money into the fixed
                    // text.
                    tv_ads.setText("商家活动:满" + objectlist_list.getString("full_money") + "减" + objectlist_list.getString("new_money"));
                    tv_info.setText(objectlist_list.getString("intro"));
                    tv_address.setText("商家地址：" + objectlist.getString("addr"));
                } catch (JSONException e) {
                    // A missing later field stops the filling there; views already set keep their
                    // new values.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(stringRequest);

    }


    @Override
    public void onClick(View v) {

    }
}
