/*
 * Shows a filterable list of shops, each with timed goods that count down, loaded by a backend GET
 * that sends the stored coordinates and the category, area, business and order filters. Four check
 * boxes open one dropdown at a time in lv_show, filled with option names from the last parsed
 * response. Picking an option stores that option's id in the matching filter field, closes the
 * dropdown and reloads. The first non-empty result starts a background thread that shortens every
 * good's djs_time, and its messages make the handler refresh the adapter on the main thread.
 * Tapping a shop row opens ShopDetailsActivity for that shop_id.
 */
package com.galteria.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.MoreKtvTiaojianAdapter;
import com.galteria.adapter.OnLineSearchAdapter;
import com.galteria.entity.BussinessEntity;
import com.galteria.entity.OnLineQiangSearchEntity;
import com.galteria.entity.SearchSonEntity;
import com.galteria.entity.areaEntity;
import com.galteria.entity.shopcateEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.ShopDetailsActivity;
import com.galteria.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShanGou extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Each box opens one filter dropdown; boxs keeps all four so checked() can clear the others
     * and onItemClick can tell which dropdown is open.
     */
    private CheckBox rb_shouye, rb_guanzhu, rb_my, rb_order_paixu;

    private TextView tv_back,ib_shouye;

    private ListView lv_show;

    /**
     * area, business and order start empty, so the first request sends those parameters blank;
     * onItemClick fills them from the picked option.
     */
    private String cat = "8", area = "", business = "", order = "";
    private MoreKtvTiaojianAdapter stringdapter;
    private ListView listView_content;
    /**
     * shopStrings and areaStrings hold display names built in the same order as shopDatas and
     * areaDatas, so a position tapped in lv_show indexes the matching entity.
     */
    private List<String> shopStrings, areaStrings, orderString, strings;
    /**
     * One list instance is kept for the fragment's life and is cleared in place, so the adapter,
     * the timer thread and onItemClick all read the same list.
     */
    private List<OnLineQiangSearchEntity> listDatas;
    private View view, view_header;
    private List<shopcateEntity> shopDatas;
    private List<areaEntity> areaDatas;
    /**
     * orderDatas holds fixed sort labels, and the picked label itself is sent as the order
     * parameter.
     */
    private List<String> bussinessString, orderDatas;
    private List<BussinessEntity> businessDatas;
    private List<CheckBox> boxs;
    private OnLineSearchAdapter adapter;
    private List<SearchSonEntity> sonDatas;
    private RadioGroup content_radiogroup;
    private int p = 1;
    /**
     * Set to false when the timer starts, so later reloads never start a second countdown thread.
     */
    private boolean isFirst = true;
    private Dialog dialog;
    private String lng = "";
    private String lat = "";
    /**
     * Created while the fragment is constructed, so it runs handleMessage on that thread's Looper;
     * the timer sends what == 1 so the adapter is notified there and not on its own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Supplied by setCanshu; cat_id is also replaced when a category is picked from the dropdown.
     */
    private String cat_id,shop_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_on_line_qiang_gou_search2, null);
        // Index 1 of the stored pair is used as longitude and index 0 as latitude.
        String[] strings = SharedPreferenceUtils.getLngLat(getActivity());
        lng = strings[1];
        lat = strings[0];
        // initView must run first, because initListener and loadContent use the views, the dialog
        // and the lists it creates.
        initView();
        initListener();
        loadContent();
        return view;
    }

    /**
     * Must be called before the view is created, since onCreateView calls loadContent, which puts
     * both values into the request URL.
     */
    public void setCanshu(String cat_id ,String shop_id){
        this.cat_id = cat_id;
        this.shop_id = shop_id;
    }

    public void initView() {
        dialog = Loading.getLoding(getActivity());
        ib_shouye = (TextView) view.findViewById(R.id.ib_shouye);
        ib_shouye.setVisibility(View.INVISIBLE);
        rb_shouye = (CheckBox) view.findViewById(R.id.rb_shouye);

        rb_guanzhu = (CheckBox) view.findViewById(R.id.rb_guanzhu);
        rb_my = (CheckBox) view.findViewById(R.id.rb_my);
        rb_order_paixu = (CheckBox) view.findViewById(R.id.rb_order_paixu);
        listView_content = (ListView) view.findViewById(R.id.listView_content);
        lv_show = (ListView) view.findViewById(R.id.lv_show);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        content_radiogroup = (RadioGroup) view.findViewById(R.id.content_radiogroup);

        // The lists exist before any response arrives, so opening a dropdown early shows an empty
        // list.
        listDatas = new ArrayList<OnLineQiangSearchEntity>();
        boxs = new ArrayList<CheckBox>();
        shopDatas = new ArrayList<shopcateEntity>();
        businessDatas = new ArrayList<BussinessEntity>();
        areaDatas = new ArrayList<areaEntity>();
        orderDatas = new ArrayList<String>();
        shopStrings = new ArrayList<String>();

        areaStrings = new ArrayList<String>();
        bussinessString = new ArrayList<String>();
        orderString = new ArrayList<String>();
        boxs.add(rb_shouye);
        boxs.add(rb_guanzhu);
        boxs.add(rb_my);
        boxs.add(rb_order_paixu);
        // Only these two labels are offered, so a position in the order dropdown maps straight to
        // one of them.
        orderDatas.add("按照时间");
        orderDatas.add("按照销量");
    }

    public void initListener() {
        tv_back.setOnClickListener(this);
        content_radiogroup.setOnCheckedChangeListener(this);
        listView_content.setOnItemClickListener(this);
        lv_show.setOnItemClickListener(this);
        rb_shouye.setOnClickListener(this);
        rb_guanzhu.setOnClickListener(this);
        rb_my.setOnClickListener(this);
        rb_order_paixu.setOnClickListener(this);
    }

    // Counts every item's remaining time down by one second, once per second
    private void setTimer() {
        // Runs while the fragment is added; loadContent starts it once.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (isAdded()) {
                    try {
                        Thread.sleep(1000);
                        for (int i = 0; i < listDatas.size(); i++) {
                            for (int j = 0; j < listDatas.get(i).getList().size(); j++) {
                                // Values are in milliseconds, and a value below 1000 is left
                                // unchanged so a countdown never goes negative: 2500 becomes 1500,
                                // then 500, then stays at 500.
                                if (listDatas.get(i).getList().get(j)
                                        .getDjs_time() - 1000 >= 0) {
                                    listDatas.get(i).getList().get(j)
                                            .setDjs_time(listDatas.get(i).getList().get(j)
                                                    .getDjs_time() - 1000);
                                }
                            }

                        }
                        // A single refresh per pass, sent even when no value changed.
                        handler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * Requests results for the current filters, with the filter options, and shows them in place
     * of the earlier ones.
     */
    private void loadContent() {
        dialog.show();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Filters are joined into the query as plain text; only order passes through Uri.encode,
        // because its values are the sort label text.
        StringRequest request = new StringRequest(Request.Method.GET, "http://shop-backend.example/index.php?g=app&m=city&a=onlineTuan&shop_id=" + shop_id + "&cat=" + cat_id
                + "&lng=" + lng + "&lat=" + lat +
                "&area=" + area + "&biz=" + business + "&order=" + Uri.encode(order), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("qiang", s);
                Log.e("qiang", "url== http://shop-backend.example/index.php?g=app&m=city&a=onlineTuan&shop_id=" + cat_id
                        + "&lng=" + lng + "&lat=" + lat);
                JSONObject object = null;
                try {

                    object = new JSONObject(s);
                    Log.e("qiang", "msg== " + object.getString("msg"));
                    // The response must hold a msg object with list, shopcate, area and biz
                    // arrays; a missing key throws JSONException, so the remaining steps are
                    // skipped.
                    JSONArray shopArray = object.getJSONObject("msg").getJSONArray("list");
                    JSONObject msg = object.getJSONObject("msg");
                    shopDatas = JSON.parseArray(msg.getJSONArray("shopcate").toString(), shopcateEntity.class);
                    areaDatas = JSON.parseArray(msg.getJSONArray("area").toString(), areaEntity.class);
                    businessDatas = JSON.parseArray(msg.getJSONArray("biz").toString(), BussinessEntity.class);
                    // The name lists are rebuilt from the freshly parsed entity lists so their
                    // positions keep matching in onItemClick.
                    shopStrings.clear();
                    areaStrings.clear();
                    // A fresh list is made here, so an adapter already built from the old business
                    // list keeps showing the old names until the dropdown is reopened.
                    bussinessString = new ArrayList<String>();
                    for (shopcateEntity e : shopDatas) shopStrings.add(e.getCate_name());
                    for (areaEntity e : areaDatas) areaStrings.add(e.getArea_name());
                    for (BussinessEntity e : businessDatas) bussinessString.add(e.getBusiness_name());
                    // Cleared in place, not replaced, so the running timer keeps counting the list
                    // the new adapter shows.
                    listDatas.clear();
                    // With no shops the list is hidden, and neither the adapter nor the timer is
                    // touched.
                    if (shopArray.length() == 0) {
                        listView_content.setVisibility(View.GONE);
                    } else {
                        listView_content.setVisibility(View.VISIBLE);
                        for (int i = 0; i < shopArray.length(); i++) {
                            OnLineQiangSearchEntity entity = new OnLineQiangSearchEntity();
                            JSONObject obj = shopArray.getJSONObject(i);
                            entity.setD(obj.getString("d"));
                            entity.setShop_id(obj.getString("shop_id"));
                            entity.setShop_name(obj.getString("shop_name"));
                            JSONArray jsonArray = obj.getJSONArray("sgoods");
                            List<SearchSonEntity> sonDatas = new ArrayList<SearchSonEntity>();
                            // Each shop's sgoods array becomes the SearchSonEntity list whose
                            // djs_time the timer thread decrements.
                            sonDatas = JSON.parseArray(jsonArray.toString(), SearchSonEntity.class);
                            entity.setList(sonDatas);
                            listDatas.add(entity);
                        }
                        // A new adapter is built for every non-empty response, and the handler
                        // notifies whichever adapter the field holds at that moment.
                        adapter = new OnLineSearchAdapter(listDatas, getActivity());
                        listView_content.setAdapter(adapter);
                        // Only the first non-empty result starts the countdown; later results
                        // reuse the same thread through the shared listDatas.
                        if (isFirst) {
                            isFirst = false;
                            setTimer();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                // The loading dialog is dismissed whether or not parsing succeeded.
                dialog.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error the result list is hidden.
                listView_content.setVisibility(View.GONE);

            }
        });
        // Volley sends the request in the background and delivers both callbacks later on the main
        // thread.
        queue.add(request);
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {


        // A box that becomes checked clears the other three, then fills lv_show with its option
        // names; a box that becomes unchecked just hides the dropdown.
        switch (v.getId()) {
            case R.id.rb_shouye:
                if (rb_shouye.isChecked()) {
                    checked(rb_shouye);
                    Log.e("rag", "shopstrings == " + shopStrings.toString());
                    Log.e("rag", "orderDatas == " + orderDatas.toString());
                    strings = shopStrings;
                    Log.e("rag", "strings == " + strings.toString());
                    stringdapter = new MoreKtvTiaojianAdapter(shopStrings, getActivity());
                    lv_show.setAdapter(stringdapter);
                    lv_show.setVisibility(View.VISIBLE);

                } else {
                    lv_show.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.rb_guanzhu:
                if (rb_guanzhu.isChecked()) {
                    checked(rb_guanzhu);
                    Log.e("rag", "shopstrings == " + shopStrings.toString());
                    Log.e("rag", "areaStrings == " + areaStrings.toString());
                    strings = areaStrings;
                    Log.e("rag", "strings == " + strings.toString());
                    stringdapter = new MoreKtvTiaojianAdapter(areaStrings, getActivity());
                    lv_show.setAdapter(stringdapter);
                    lv_show.setVisibility(View.VISIBLE);

                } else {
                    lv_show.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rb_my:
                if (rb_my.isChecked()) {
                    checked(rb_my);
                    // Shows business names taken from the last response's biz array.
                    stringdapter = new MoreKtvTiaojianAdapter(bussinessString, getActivity());
                    lv_show.setAdapter(stringdapter);
                    lv_show.setVisibility(View.VISIBLE);

                } else {
                    lv_show.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rb_order_paixu:
                if (rb_order_paixu.isChecked()) {
                    checked(rb_order_paixu);
                    Log.e("rag", "shopstrings == " + shopStrings.toString());
                    Log.e("rag", "areaStrings == " + shopStrings.toString());
                    Log.e("rag", "orderDatas == " + orderDatas.toString());
                    strings = orderString;
                    Log.e("rag", "strings == " + strings.toString());
                    // Shows the fixed sort labels from orderDatas.
                    stringdapter = new MoreKtvTiaojianAdapter(orderDatas, getActivity());
                    lv_show.setAdapter(stringdapter);
                    lv_show.setVisibility(View.VISIBLE);

                } else {
                    lv_show.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // checked() leaves at most one box checked, so normally one branch runs: it stores the id
        // at the tapped position and toggles that box off before the reload.
        if (parent == lv_show) {
            if (rb_shouye.isChecked()) {
                cat_id = shopDatas.get(position).getCate_id();
                rb_shouye.toggle();
            }
            if (rb_guanzhu.isChecked()) {
                area = areaDatas.get(position).getArea_id();
                rb_guanzhu.toggle();
            }
            if (rb_order_paixu.isChecked()) {
                order = orderDatas.get(position);
                rb_order_paixu.toggle();
            }
            if (rb_my.isChecked()) {
                business = businessDatas.get(position).getBusiness_id();
                rb_my.toggle();
            }
            lv_show.setVisibility(View.INVISIBLE);
            Log.e("rag", "dd== " + cat + "   " + area + "  " + order);
            loadContent();
        } else {
            // Any list other than lv_show is the shop list, whose rows line up with listDatas, so
            // position picks the shop.
            Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
            intent.putExtra("fromwhere", "");
            intent.putExtra("shop_id", listDatas.get(position).getShop_id());
            startActivity(intent);
        }
    }

    // Unchecks every filter box except the given one
    private void checked(CheckBox v) {
        // Boxes are compared by reference, so v must be one of the four instances stored in boxs.
        for (int i = 0; i < boxs.size(); i++) {
            if (v == boxs.get(i)) {

            } else {
                boxs.get(i).setChecked(false);
            }
        }
    }


}
