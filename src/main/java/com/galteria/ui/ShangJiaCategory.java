/*
 * Shows merchant categories as an expandable list. After the views and loading dialog are set up,
 * one GET request fetches the category tree. Each top-level entry becomes a
 * ShangJiaCategoryEntity, with its photo URL made absolute and its children parsed by fastjson.
 * The list is bound to ExpenderAdapter once it holds at least one entry. The loading dialog is
 * shown for the request and dismissed on both the success and failure callbacks.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galteria.Constants.Loading;
import com.galteria.adapter.ExpenderAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.ShangJiaCategoryEntity;
import com.galteria.entity.ShangJiaCategorySonEntity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家类别
 */
public class ShangJiaCategory extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private ExpandableListView expandableListView;
    private ExpenderAdapter adapter;
    private TextView tv_back;
    /**
     * Filled in place by the response. It is created in initView so that it exists before getData
     * runs.
     */
    private List<ShangJiaCategoryEntity> listData;
    private TextView ib_shouye;
    private HttpUtils httpUtils;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shang_jia_catogray);
        initView();
        initListener();
        // The argument is the connection timeout in milliseconds. getData must run after initView
        // and this line, because it uses the dialog, listData and this client.
        httpUtils = new HttpUtils(3000);
        getData();
    }

    private void getData() {
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://shop.example/index.php?g=app&m=city&a=shopshow", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("rag", "dd  === " + responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("status") == 200) {
                        JSONObject shopObject = object.getJSONObject("shop");
                        JSONArray shopcateArray = shopObject.getJSONArray("shopcate");
                        for (int i = 0; i < shopcateArray.length(); i++) {
                            JSONObject ob = shopcateArray.getJSONObject(i);
                            ShangJiaCategoryEntity entity = new ShangJiaCategoryEntity();
                            entity.setCate_id(ob.getString("cate_id"));
                            entity.setCate_name(ob.getString("cate_name"));
                            entity.setParent_id(ob.getString("parent_id"));
                            // photo holds a path under attachs, so the base address is prepended.
                            // For example, cate/a.png becomes .../attachs/cate/a.png.
                            entity.setPhoto("http://shop.example/attachs/" + ob.getString("photo"));
                            entity.setTitle(ob.getString("title"));
                            JSONArray sonArray = ob.getJSONArray("son");
                            // The empty ArrayList is immediately replaced by the list that
                            // fastjson parses from the son array. An empty son array gives an
                            // empty child list.
                            List<ShangJiaCategorySonEntity> list = new ArrayList<ShangJiaCategorySonEntity>();
                            list = JSON.parseArray(sonArray.toString(), ShangJiaCategorySonEntity.class);
                            entity.setSonList(list);
                            listData.add(entity);
                        }
                        // With zero categories no adapter is set, and the list stays blank.
                        if (listData.size() > 0) {
                            adapter = new ExpenderAdapter(listData, getApplicationContext());
                            expandableListView.setAdapter(adapter);
                        }
                        Log.e("rag", "listdata-==== " + listData.toString());
                    } else {
                        // A non-200 status shows the same wait message as a network failure.
                        show(getResources().getString(R.string.wait_moment));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
            }
        });
    }

    @Override
    public void initView() {
        //加载试图
        dialog = Loading.getLoding(this);
        tv_back = (TextView) findViewById(R.id.tv_back);
        ib_shouye = (TextView) findViewById(R.id.ib_shouye);
        ib_shouye.setVisibility(View.INVISIBLE);
        expandableListView = (ExpandableListView) findViewById(R.id.expand_activities_listview);
        // The response appends to this list instead of replacing it. getData is called once per
        // onCreate, so entries are not duplicated.
        listData = new ArrayList<>();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
    }


    /**
     * Required by AdapterView.OnItemSelectedListener; both callbacks are left empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only tv_back is given this listener, so this switch handles that single id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
