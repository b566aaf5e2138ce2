/*
 * Shows a list of flash-sale deals near the user, with a grid of categories placed as a header
 * above it. onCreate reads the stored coordinates, builds the views, wires the click listener and
 * then sends one GET request. Its callback fills both the category grid and the deal list from a
 * single JSON reply. One click handler serves both the list and the grid and tells them apart by
 * the parent view. A list tap opens the deal's details, and a grid tap opens a search filtered by
 * that category.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.adapter.OnLineHeadAdapter;
import com.galteria.adapter.OnlintQiangAdapter;
import com.galteria.adapter.OnlintQiangHeadGridViewAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.CateEntity;
import com.galteria.entity.OnLineQiangEntity;
import com.galteria.entity.OnLineQiangGridViewEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:更多闪购界面
 */
public class MoreShanGouActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    private View head_View;
    private MyGridView gv_jingpin_tuangou;
    private PullToRefreshListView mlv_tuangou;
    private List<OnLineQiangGridViewEntity> listHeadDatas;
    private List<OnLineQiangEntity> listDatas;
    private OnlintQiangAdapter listDataAdapter;
    private OnlintQiangHeadGridViewAdapter headAdapter;
    private List<CateEntity> cateDatas;
    private CateEntity cateEntity;
    private OnLineHeadAdapter cateAdapter;
    /**
     * These defaults are replaced in onCreate by the stored pair (index 0 is latitude, index 1 is
     * longitude) before the only request URL is built.
     */
    private String lat = "36.01";
    private String lng = "36.12";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_qiang_gou);
        ViewUtils.inject(this);
        String[] strings = SharedPreferenceUtils.getLngLat(this);
        lng = strings[1];
        lat = strings[0];
        // initView must run before getDatas, because the response callback uses head_View,
        // gv_jingpin_tuangou and mlv_tuangou, which are created there.
        initView();
        initListener();
        getDatas();
    }

    /**
     * Sends one GET with the current lng and lat, and fills the header grid and the list from the
     * reply's "cate" and "shan" arrays. A failed request reaches the empty error listener and
     * leaves the views as initView set them.
     */
    private void getDatas() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, "http://api.shop.example/index.php?g=app&m=city&a=onlineshan&lng=" + lng + "&lat=" + lat, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("shan_more", "  " + response);
                try {
                    JSONObject objecty = new JSONObject(response);
                    // Views are only updated when status is 200. Any other status shows the
                    // server's "msg" text instead.
                    if (objecty.getInt("status") == 200) {
                        JSONArray listArray = objecty.getJSONArray("shan");
                        JSONArray cateArrat = objecty.getJSONArray("cate");
                        // cateDatas is replaced here, so grid clicks index the same list that
                        // cateAdapter displays. This adapter takes the place of the empty
                        // placeholder set in initView.
                        cateDatas = JSON.parseArray(cateArrat.toString(), CateEntity.class);
                        listDatas = JSON.parseArray(listArray.toString(), OnLineQiangEntity.class);
                        cateAdapter = new OnLineHeadAdapter(cateDatas, getApplicationContext());
                        gv_jingpin_tuangou.setAdapter(cateAdapter);
                        // The header is added before setAdapter on the next lines, because older
                        // ListView versions reject headers added after an adapter is set.
                        mlv_tuangou.getRefreshableView().addHeaderView(head_View);
                        // With an empty "shan" array no adapter is set on the list, so listDatas
                        // stays empty and list taps fall through the bounds check.
                        if (listDatas.size() > 0) {
                            listDataAdapter = new OnlintQiangAdapter(listDatas, getApplicationContext(),true);
                            mlv_tuangou.getRefreshableView().setAdapter(listDataAdapter);
                        }
                    } else {
                        show(objecty.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(sr);
    }

    @Override
    public void initView() {
        ib_shouye.setVisibility(View.INVISIBLE);
        cateDatas = new ArrayList<>();
        // The header is inflated with no parent and kept detached. It is only attached to the list
        // once the reply arrives.
        head_View = LayoutInflater.from(this).inflate(R.layout.onlint_tuangou_head_layout, null);

        gv_jingpin_tuangou = (MyGridView) head_View.findViewById(R.id.gv_jingpin_tuangou);
        mlv_tuangou = (PullToRefreshListView) findViewById(R.id.mlv_tuangou);
        // All three pull features are turned off, so this list shows one batch with no paging or
        // refresh.
        mlv_tuangou.setPullLoadEnabled(false);
        mlv_tuangou.setPullRefreshEnabled(false);
        mlv_tuangou.setScrollLoadEnabled(false);
        tv_name_share.setText("在线闪购");
        listDatas = new ArrayList<>();
        listHeadDatas = new ArrayList<>();
        // listHeadDatas is never filled in this class. This adapter only keeps the grid valid
        // until getDatas swaps in cateAdapter.
        headAdapter = new OnlintQiangHeadGridViewAdapter(listHeadDatas, getApplicationContext());
        gv_jingpin_tuangou.setAdapter(headAdapter);
        headAdapter.notifyDataSetChanged();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        mlv_tuangou.getRefreshableView().setOnItemClickListener(this);
        gv_jingpin_tuangou.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both the list and the header grid send clicks here, so the parent view decides which
        // branch runs.
        if (parent == mlv_tuangou.getRefreshableView()) {
            // list positions count the header view added above the items
            int index = position - mlv_tuangou.getRefreshableView().getHeaderViewsCount();
            // With one header view, a tap on the header gives position 0 and index -1, so it
            // returns here. A tap at position 1 maps to listDatas[0].
            if (index < 0 || index >= listDatas.size()) {
                return;
            }
            String tuan_id = listDatas.get(index).getTuan_id();
            // These locals shadow the activity's fields, so the details screen receives the deal's
            // own coordinates, not the user's.
            String lat = listDatas.get(index).getLat();
            String lng = listDatas.get(index).getLng();
            Intent intent = new Intent(this, ShanGouDetailsActivity.class);
            intent.putExtra("tuan_id", tuan_id);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            startActivity(intent);
        }else if (parent == gv_jingpin_tuangou){
            Intent intent = new Intent(getApplicationContext(), OnLineQiangGouSearchActivity.class);
            // The grid has no header, so its position indexes cateDatas directly. shop_id is sent
            // as an empty string.
            intent.putExtra("cat_id", cateDatas.get(position).getCate_id());
            intent.putExtra("shop_id", "");
            startActivity(intent);
        }
    }
}
