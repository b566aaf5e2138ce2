/*
 * Shows one shop on an AMap 2D map. onCreate reads the lat, lng, shop_names and addr extras and
 * hands the saved state to map_view. initView then centres the camera on the shop at zoom 16 and
 * adds a marker with its info window open. The lifecycle overrides pass each activity callback on
 * to map_view, which the MapView needs to run its map.
 */
package com.galteria.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 商家地图: the shop's place on the map, from the extras lat, lng, shop_names and addr.
 */
public class ShangJiaMap extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_addr)
    private TextView tv_addr;
    @ViewInject(R.id.map_view)
    private MapView map_view;

    /**
     * The coordinates arrive as strings and are parsed in initView.
     */
    private String lat, lng, shop_names, addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shang_jia_map);
        ViewUtils.inject(this);
        lat = getIntent().getStringExtra("lat");//纬度
        lng = getIntent().getStringExtra("lng");//经度
        shop_names = getIntent().getStringExtra("shop_names");
        addr = getIntent().getStringExtra("addr");
        // This must come before initView, which calls getMap on this view.
        map_view.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        tv_name_share.setText("商家位置");
        tv_shop_name.setText(shop_names);
        tv_addr.setText("地址：" + addr);
        // A missing extra makes parseDouble throw NullPointerException, and non-numeric text makes
        // it throw NumberFormatException, so both coordinates are required.
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        AMap aMap = map_view.getMap();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // The marker uses the shop name as its title and the address as its snippet.
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(shop_names).snippet(addr));
        // Opens the info window at once, without waiting for a tap on the marker.
        marker.showInfoWindow();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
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
    protected void onResume() {
        super.onResume();
        map_view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map_view.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map_view.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map_view.onDestroy();
    }
}
