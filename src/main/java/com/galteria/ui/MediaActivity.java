/*
 * Plays a camera's live stream with a Vitamio VideoView. onCreate takes the "sn" value out of the
 * "url" extra, and initView requests Constant.ZHIBO plus that value. When errorCode is 0, it plays
 * the first returned "rtmp" address as a live stream, starting playback once the player is
 * prepared. getUrl is a second path: it posts the uid to Constant.SHIPIN2 and on status 200 loads
 * the url into the WebView. A handler message 1 thanks the viewer, finishes and destroys the
 * WebView, and the back key finishes the activity.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.http.QueuePool;
import com.lidroid.xutils.ViewUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends BaseActivity {

    private Dialog dialog;
    private WebView wv;
    private String url = "";
    private RequestQueue requestQueue;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(MediaActivity.this, "谢谢观看", Toast.LENGTH_SHORT).show();
                finish();
                wv.destroy();
            }
            super.handleMessage(msg);
        }

        ;
    };
    private VideoView vv;
    private String sn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the library check returns false, onCreate returns before setting content or
        // starting any request.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_media);
        ViewUtils.inject(this);
        dialog = Loading.getLoding(this);
        vv = (VideoView) findViewById(R.id.vv);
        url = getIntent().getStringExtra("url");
        if (url == null) url = ""; // MyFragment's video entry names no camera
        Log(TAG, "msg =url =  " + url);
        // The value runs from after "sn=" to the last "&", so "live?sn=A1&t=2" gives "A1". The url
        // must have an "&" after "sn=", or substring throws. Without "sn=", sn stays empty and
        // ZHIBO is requested with nothing appended.
        sn = url.contains("sn=") ? url.substring(url.indexOf("sn=") + 3, url.lastIndexOf("&")) : "";
        Log(TAG, "msg =url =  " + url);
        initView();
    }

    /**
     * Posts the uid as a form field. On status 200 it enables JavaScript and loads url in the
     * WebView; otherwise it shows the server message and finishes.
     */
    private void getUrl() {
        dialog.show();
        // Uses the shared queue from QueuePool rather than a queue of its own.
        RequestQueue queue = QueuePool.getInstance().getQueue();
        StringRequest request = new StringRequest(Method.POST, Constant.SHIPIN2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {

                        wv.getSettings().setJavaScriptEnabled(true);
                        wv.loadUrl(url);
                    } else {
                        Log.e("more", object.getString("msg"));
                        show(object.getString("msg"));
                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                show("请稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", getUid());
                Log.e("url", "uid   " + getUid());
                return map;
            }
        };
        queue.add(request);
        // This dismissal runs right after queuing; the finally block in the listener dismisses
        // again once the response is handled.
        dialog.dismiss();
    }

    @Override
    public void initView() {
        dialog.show();
        // Each call builds a new Volley queue and keeps it in requestQueue.
        requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Method.GET, Constant.ZHIBO + sn, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log(TAG, s);
                try {
                    JSONObject object = new JSONObject(s);
                    // errorCode 0 means success; only the "rtmp" field of the first element of
                    // "data" is used.
                    if (object.getInt("errorCode")==0){
                        JSONObject object1 = object.getJSONArray("data").getJSONObject(0);
                        String rtmpUrl = object1.getString("rtmp");
                        Log(TAG, "msg =url =  " + rtmpUrl);
                        // An empty url extra skips playback even when an rtmp address came back.
                        if (!url.equals("")) {

                            HashMap<String, String> options = new HashMap<>();
                            // This option map is passed with the URI so the player opens the
                            // stream in live mode.
                            options.put("rtmp_live", "1");
                            vv.setVideoURI(Uri.parse(rtmpUrl), options);
                            vv.setMediaController(new MediaController(MediaActivity.this));
                            vv.requestFocus();
                            // The loading dialog closes only when the player is prepared, and
                            // playback then starts at normal speed.
                            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    dialog.dismiss();
                                    mp.setPlaybackSpeed(1.0f);
                                    mp.start();
                                }
                            });
                            vv.start();
                        }
                    }else{
                        dialog.dismiss();
                        show(getResources().getString(R.string.wait_moment));
                    }
                    // "errorMsg" is read after either branch; if it is absent, the JSONException
                    // is caught below.
                    Log(TAG, "msg = "+object.getString("errorMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                show("请稍后再试");
            }
        });
        requestQueue.add(stringRequest);

    }

    @Override
    public void initListener() {

    }

    private String TAG = "media";

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return false;
    }
}
