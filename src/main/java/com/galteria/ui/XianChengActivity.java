/*
 * Shows a list of categories that is fetched once when the screen opens. onCreate binds the
 * annotated views, then initView creates the request queue, loading dialog and empty list, and
 * getData sends one GET request. Each entry of the response's cates array becomes a
 * XianChengEntity, and its own list array is parsed by fastjson into child entities. The
 * accumulated field list then goes to a new XianChengAdapter. The loading dialog shown before the
 * request is closed after a success, a JSON error or a network error.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.XianChengAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.XianChengEntity;
import com.galteria.entity.XianChengSonEntity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianChengActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.mlv_list)
    private ListView mlv_list;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;

    private RequestQueue requestQueue;
    /**
     * Filled only by getData's response loop and then handed to the adapter; with a status other
     * than 200 it stays empty and no adapter is set.
     */
    private List<XianChengEntity> listDatas;
    private XianChengAdapter adapter;
    private String city_id = "";
    private Dialog diaogLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xian_cheng);
        // ViewUtils.inject fills the @ViewInject fields from the inflated layout, so it must come
        // after setContentView and before any of those views are used.
        ViewUtils.inject(this);
        
        // initView must run before getData, because getData uses requestQueue, diaogLoad and
        // listDatas, and only initView creates them.
        initView();
        initListener();
        getData();
    }

    @Override
    public void initView() {
        requestQueue = Volley.newRequestQueue(this);
        diaogLoad = Loading.getLoding(this);
        // The shared title bar's home button is hidden on this screen, and only the back button
        // gets a listener.
        ib_shouye.setVisibility(View.INVISIBLE);
        tv_name_share.setText("精品");
        listDatas = new ArrayList<>();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void getData(){
        diaogLoad.show();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, Constant.XIANCHENG_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Only status 200 builds the list. A category missing any of the read keys
                    // throws JSONException, which ends the loop; categories added before it stay
                    // in the field, but no adapter is set.
                    if (object.getInt("status") == 200) {
                        JSONArray cateArray = object.getJSONArray("cates");
                        for (int i = 0;i < cateArray.length();i++){
                            JSONObject sonobject = cateArray.getJSONObject(i);
                            JSONArray listArray = sonobject.getJSONArray("list");
                            XianChengEntity entity = new XianChengEntity();
                            entity.setCatedesc(sonobject.getString("catedesc"));
                            entity.setCateid(sonobject.getString("cateid"));
                            entity.setCatename(sonobject.getString("catename"));
                            entity.setCatelogo(sonobject.getString("catelogo"));
                            entity.setCatetime(sonobject.getString("catetime"));
                            entity.setCateorder(sonobject.getString("cateorder"));
                            // Inside the loop this local list shadows the field of the same name,
                            // so the field is reached through XianChengActivity.this; after
                            // the loop, the plain name is the field again.
                            List<XianChengSonEntity> listDatas = new ArrayList<>();
                            // fastjson maps each element of this category's list array onto
                            // XianChengSonEntity, and its result replaces the empty list created
                            // just above.
                            listDatas =JSON.parseArray(listArray.toString(), XianChengSonEntity.class);
                            entity.setSonEntityList(listDatas);
                            XianChengActivity.this.listDatas.add(entity);
                        }
                        // Outside the loop, listDatas is the field again and holds every category
                        // in the order the response gave them.
                        adapter = new XianChengAdapter(listDatas,XianChengActivity.this);
                        mlv_list.setAdapter(adapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the dialog on every path through onResponse,
                    // including a JSON error or a non-200 status.
                    diaogLoad.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure a wait message from resources is shown through
                // BaseActivity.show, and the list is left as it was.
                show(getResources().getString(R.string.wait_moment));
                diaogLoad.dismiss();
            }
        });
        requestQueue.add(stringRequest);
    }

}
