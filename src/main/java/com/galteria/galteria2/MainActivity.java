/*
 * Hosts three tab fragments under a RadioGroup and passes every location fix to
 * SharedPreferenceUtils.setLngLat. onCreate builds the fragments, shows the first one, wires the
 * tabs and starts location. A tab change hides the current fragment and shows or adds the chosen
 * one. startLocation either requests permission and stops, or feeds each enabled provider's last
 * fix to the listener and subscribes to updates; a granted permission calls it again, and
 * onDestroy drops the subscription.
 */
package com.galteria.galteria2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.galteria.base.BaseActivity;
import com.galteria.fragment.GuanZhuFragment;
import com.galteria.fragment.MyFragment;
import com.galteria.fragment.ShouYeFragment;
import com.galteria.utils.SharedPreferenceUtils;

/** 主界面: 首页, 关注, 我的; it stores the device's location for the lists that send it. */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_tab;
    /**
     * Filled once in initView; current and showTab index into it with 0 to 2.
     */
    private final Fragment[] fragments = new Fragment[3];
    /**
     * -1 means no fragment is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;
    /**
     * Both permissions are requested together, but only index 1, coarse location, is checked
     * before use and read back from the grant result.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stores longitude first, then latitude, for live updates and for the last known fix
            // that startLocation feeds in.
            SharedPreferenceUtils.setLngLat(location.getLongitude(), location.getLatitude(), MainActivity.this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initListener();
        startLocation();
    }

    /** The last known location at once, then updates, from every enabled provider. */
    private void startLocation() {
        // Without the coarse permission it requests both and returns; onRequestPermissionsResult
        // calls back here after a grant, so no location work happens before that.
        if (ActivityCompat.checkSelfPermission(this, LOCATION[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, LOCATION, 1);
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers; with none, no fix is stored and
        // nothing is subscribed.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                locationListener.onLocationChanged(last);
            }
            // Updates arrive at most once per 60000 ms, one minute, and only after a move of 100
            // metres.
            locationManager.requestLocationUpdates(provider, 60000, 100, locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 1 matches LOCATION[1]; the length check guards the empty array that Android
        // returns when the request is interrupted.
        if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // locationManager stays null if permission was never granted, so there is then nothing to
        // remove.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        fragments[0] = new ShouYeFragment();
        fragments[1] = new GuanZhuFragment();
        fragments[2] = new MyFragment();
        showTab(0);
    }

    @Override
    public void initListener() {
        rg_tab.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_shouye:
                showTab(0);
                break;
            case R.id.rb_guanzhu:
                showTab(1);
                break;
            case R.id.rb_my:
                showTab(2);
                break;
        }
    }

    /**
     * Reselecting the visible tab does nothing. Otherwise one transaction hides the current
     * fragment and shows the chosen one, adding it to fl_content the first time, so each fragment
     * keeps its views. Example: going from 0 to 2 hides 0 and adds 2; going back from 2 to 0 hides
     * 2 and shows 0 again.
     */
    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_content, fragments[index]);
        }
        transaction.commit();
        current = index;
    }
}
