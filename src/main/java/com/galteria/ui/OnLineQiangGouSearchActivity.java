/*
 * Searches and lists shops with their goods, filtered by category, area, business district and
 * sort order. loadContent sends one GET with every current filter and the stored location, then
 * rebuilds both the option lists for the filter dropdown and listDatas from the response. Four
 * CheckBoxes act as tabs: onClick shows the checked one's options in the shared lv_show list, and
 * onItemClick stores the picked value and reloads. After the first successful load, a background
 * thread counts down every goods item's djs_time each second and asks the handler to redraw.
 * Tapping a result opens ShopDetailsActivity for that shop.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.galteria.base.BaseActivity;
import com.galteria.entity.BussinessEntity;
import com.galteria.entity.OnLineQiangSearchEntity;
import com.galteria.entity.SearchSonEntity;
import com.galteria.entity.areaEntity;
import com.galteria.entity.shopcateEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnLineQiangGouSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {


    private TextView tv_back;
    private String cat = "8"; //类型
    private String area = ""; //区域
    private String business = ""; //商圈

    private String order = ""; //排序
    /**
     * Category filter; starts as the Intent extra and is replaced when a category is picked in
     * lv_show.
     */
    private String cat_id;

    private ListView listView_content;
    private List<OnLineQiangSearchEntity> listDatas;
    private OnLineSearchAdapter adapter;
    private int p = 1;
    private boolean isFirst = true;
    /**
     * Taken from the Intent and sent unchanged as shop_id in each request.
     */
    private String shop_id;

    /**
     * The four filter boxes, kept in one list so checked() can uncheck all but one.
     */
    private List<CheckBox> boxs;
    /**
     * Dropdown shared by all four filters; its adapter is swapped to the options of whichever box
     * was checked.
     */
    private ListView lv_show;
    /**
     * Parsed option entities; shopStrings, bussinessString and areaStrings hold their display
     * names at the same indices.
     */
    private List<shopcateEntity> shopDatas;
    private List<BussinessEntity> businessDatas;
    private List<areaEntity> areaDatas;
    private List<String> orderDatas;

    private List<String> orderString, shopStrings, areaStrings, bussinessString;

    private CheckBox rb_shouye, rb_guanzhu, rb_my, rb_order_paixu;

    private MoreKtvTiaojianAdapter stringdapter;

    private List<SearchSonEntity> sonDatas;

    /**
     * Filled in onCreate from stored coordinates and sent as the lng and lat parameters.
     */
    private String lng = "", lat = "";

    private Dialog dialog;
    private RadioGroup content_radiogroup;

    private TextView ib_shouye;

    private List<String> strings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_qiang_gou_search);
        shop_id = getIntent().getStringExtra("shop_id");
        cat_id = getIntent().getStringExtra("cat_id");
        // The array holds latitude at index 0 and longitude at index 1, as the assignments below
        // read it.
        String[] strings = SharedPreferenceUtils.getLngLat(this);
        lng = strings[1];
        lat = strings[0];
        // initView must run before loadContent, which shows the dialog and fills the listDatas
        // created there.
        initView();
        initListener();
        loadContent();

    }

    /**
     * Once per second, subtracts 1000 from each goods item's djs_time, but only while the result
     * stays at or above zero, then posts message 1. Example: 2500 becomes 1500, then 500, then
     * stays 500 because 500 - 1000 is negative. The loop runs until the activity is destroyed.
     */
    private void setTimer() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!isDestroyed()) {

                    try {
                        Thread.sleep(1000);
                        // listDatas is read afresh on each tick, so items from a later search are
                        // counted down as well.
                        for (int i = 0; i < listDatas.size(); i++) {
                            for (int j = 0; j < listDatas.get(i).getList().size(); j++) {
                                if ((listDatas.get(i).getList().get(j).getDjs_time() - 1000) >= 0) {
                                    listDatas.get(i).getList().get(j).setDjs_time(listDatas.get(i).getList().get(j).getDjs_time() - 1000);
                                }
                            }
                        }
                        // Views cannot be touched from this thread, so the redraw is handed to the
                        // handler.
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
     * Created on the main thread along with the activity, so handleMessage runs there and may call
     * notifyDataSetChanged.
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
     * Sends the GET and, on a response, rebuilds the filter options and the result list from the
     * "msg" object.
     */
    private void loadContent() {
        dialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Only order goes through Uri.encode, since it carries the text of the chosen sort option.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=city&a=onlineTuan&shop_id=" + shop_id + "&cat=" + cat_id + "&lng=" + lng + "&lat=" + lat + "&area=" + area + "&biz=" + business + "&order=" + Uri.encode(order), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("qiang", s);
                Log.e("qiang","url== http://shop.example/index.php?g=app&m=city&a=onlineTuan&shop_id=" + cat_id + "&lng=" + lng + "&lat=" + lat);

                try {
                    JSONObject object = new JSONObject(s);
                    Log.e("qiang","msg== "+object.getString("msg"));
                    // "msg" is an object that carries the shopcate, area, biz and list arrays read
                    // below.
                    JSONObject object1 = object.getJSONObject("msg");
                    // The name lists are recreated for each response, so the dropdowns show the
                    // newest options.
                    shopStrings = new ArrayList<>();
                    areaStrings = new ArrayList<>();
                    orderString = new ArrayList<>();
                    bussinessString = new ArrayList<>();

                    JSONArray shopcateArray = object1.getJSONArray("shopcate");
                    JSONArray areaArray = object1.getJSONArray("area");
                    JSONArray businessArray = object1.getJSONArray("biz");
                    areaDatas = JSON.parseArray(areaArray.toString(), areaEntity.class);
                    shopDatas = JSON.parseArray(shopcateArray.toString(), shopcateEntity.class);
                    businessDatas = JSON.parseArray(businessArray.toString(), BussinessEntity.class);
                    // Each name is added at its entity's index, so a row position in lv_show maps
                    // back to that entity. Example: picking row 2 of the area dropdown sends
                    // areaDatas.get(2).getArea_id().
                    for (int i = 0; i < businessDatas.size(); i++) {
                        bussinessString.add(i, businessDatas.get(i).getBusiness_name());
                    }
                    for (int i = 0; i < shopDatas.size(); i++) {
                        shopStrings.add(i, shopDatas.get(i).getCate_name());
                    }
                    for (int i = 0; i < areaDatas.size(); i++) {
                        areaStrings.add(i, areaDatas.get(i).getArea_name());
                    }
                    JSONArray shopArray = object1.getJSONArray("list");
                    // Cleared before filling so that each search replaces the previous results
                    // rather than adding to them.
                    listDatas.clear();
                    for (int i = 0; i < shopArray.length(); i++) {
                        OnLineQiangSearchEntity entity = new OnLineQiangSearchEntity();
                        // Each row's d, shop_id and shop_name are read as strings, and its sgoods
                        // array becomes the SearchSonEntity list that the timer counts down.
                        JSONObject obj = shopArray.getJSONObject(i);
                        entity.setD(obj.getString("d"));
                        entity.setShop_id(obj.getString("shop_id"));
                        entity.setShop_name(obj.getString("shop_name"));
                        JSONArray jsonArray = obj.getJSONArray("sgoods");
                        List<SearchSonEntity> sonDatas = new ArrayList<>();
                        sonDatas = JSON.parseArray(jsonArray.toString(), SearchSonEntity.class);
                        entity.setList(sonDatas);
                        listDatas.add(entity);
                    }
                    adapter = new OnLineSearchAdapter(listDatas, getApplicationContext());
                    listView_content.setAdapter(adapter);
                    // The timer is started once; later loads reuse it because it rereads listDatas
                    // on every tick.
                    if (isFirst) {
                        isFirst = false;
                        setTimer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        requestQueue.add(stringRequest);
        dialog.dismiss();

    }

    @Override
    public void initView() {
        dialog = Loading.getLoding(OnLineQiangGouSearchActivity.this);
        ib_shouye = (TextView) findViewById(R.id.ib_shouye);
        ib_shouye.setVisibility(View.INVISIBLE);
        lv_show = (ListView) findViewById(R.id.lv_show);

        rb_shouye = (CheckBox) findViewById(R.id.rb_shouye);
        rb_guanzhu = (CheckBox) findViewById(R.id.rb_guanzhu);
        rb_my = (CheckBox) findViewById(R.id.rb_my);
        rb_order_paixu = (CheckBox) findViewById(R.id.rb_order_paixu);
        listView_content = (ListView) findViewById(R.id.listView_content);
        tv_back = (TextView) findViewById(R.id.tv_back);
        content_radiogroup = (RadioGroup) findViewById(R.id.content_radiogroup);
        // The lists start empty, so a filter box can open its dropdown before the first response
        // arrives.
        listDatas = new ArrayList<OnLineQiangSearchEntity>();
        boxs = new ArrayList<>();
        shopDatas = new ArrayList<>();
        businessDatas = new ArrayList<>();
        areaDatas = new ArrayList<>();
        orderDatas = new ArrayList<>();
        shopStrings = new ArrayList<>();
        areaStrings = new ArrayList<>();
        bussinessString = new ArrayList<>();
        orderString = new ArrayList<>();

        boxs.add(rb_shouye);
        boxs.add(rb_guanzhu);
        boxs.add(rb_my);
        boxs.add(rb_order_paixu);

        // The two sort choices; onItemClick sends the chosen string itself as order.
        orderDatas.add("按照时间");
        orderDatas.add("按照销量");
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        content_radiogroup.setOnCheckedChangeListener(this);
        // Both list views share onItemClick, which tells them apart by the parent argument.
        listView_content.setOnItemClickListener(this);
        rb_shouye.setOnClickListener(this);
        rb_guanzhu.setOnClickListener(this);
        rb_my.setOnClickListener(this);
        rb_order_paixu.setOnClickListener(this);
        lv_show.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A dropdown row applies to the box that is checked, and toggle unchecks that box again.
        // Filters keep their earlier values, so picks add up: choosing an area after a category
        // sends both.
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
            // Hides the dropdown and reloads with the updated filters.
            lv_show.setVisibility(View.INVISIBLE);
            Log.e("rag", "dd== " + cat + "   " + area + "  " + order);
            loadContent();
        } else {
            // A result row opens the detail screen with that row's shop_id and an empty fromwhere.
            Intent intent = new Intent(this.getApplicationContext(), ShopDetailsActivity.class);
            intent.putExtra("fromwhere", "");
            intent.putExtra("shop_id", listDatas.get(position).getShop_id());
            startActivity(intent);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }


    @Override
    public void onClick(View v) {
        // A box click shows or hides the dropdown depending on the box's new checked state;
        // checking a box first unchecks the other three.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rb_shouye:
                if (rb_shouye.isChecked()) {
                    checked(rb_shouye);
                    Log.e("rag", "shopstrings == " + shopStrings.toString());
                    Log.e("rag", "orderDatas == " + orderDatas.toString());
                    strings = shopStrings;
                    Log.e("rag", "strings == " + strings.toString());
                    stringdapter = new MoreKtvTiaojianAdapter(shopStrings, getApplicationContext());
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
                    stringdapter = new MoreKtvTiaojianAdapter(areaStrings, getApplicationContext());
                    lv_show.setAdapter(stringdapter);
                    lv_show.setVisibility(View.VISIBLE);

                } else {
                    lv_show.setVisibility(View.INVISIBLE);
                }


                break;
            case R.id.rb_my:
                if (rb_my.isChecked()) {
                    checked(rb_my);
                    // The business dropdown lists bussinessString, whose indices match
                    // businessDatas.
                    stringdapter = new MoreKtvTiaojianAdapter(bussinessString, getApplicationContext());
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
                    // The sort dropdown lists orderDatas, whose strings onItemClick reads back by
                    // position.
                    stringdapter = new MoreKtvTiaojianAdapter(orderDatas, getApplicationContext());
                    lv_show.setAdapter(stringdapter);
                    lv_show.setVisibility(View.VISIBLE);

                } else {
                    lv_show.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }

    /**
     * Unchecks every box except v and leaves v as it is, so the four behave as a single-choice set
     * after each click.
     */
    private void checked(CheckBox v) {
        for (int i = 0; i < boxs.size(); i++) {
            if (v != boxs.get(i)) {
                boxs.get(i).setChecked(false);
            }
        }
    }
}
