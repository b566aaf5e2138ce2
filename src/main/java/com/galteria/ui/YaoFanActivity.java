/*
 * Runs a shake screen that picks a product for the shop whose id arrives in the shopid extra.
 * initView inflates the product dialog's layout once and registers a callback on ShakeListener.
 * Each shake closes the dialog, starts the animations, stops the listener, and then vibrates and
 * plays a sound. Two seconds later it fetches a product and restarts the listener. getDatas fills
 * the dialog's image, name and price and shows the dialog, and it stops the animations whether the
 * request succeeds or fails. Tapping the dialog's detail area opens the product page and closes
 * this screen, and onDestroy drops pending tasks and stops the listener.
 */
package com.galteria.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoFanActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.iv_yaoyiyao)
    private ImageView iv_yaoyiyao;
    @ViewInject(R.id.iv_fonut)
    private ImageView iv_fonut;
    @ViewInject(R.id.iv_circle)
    private ImageView iv_circle;
    @ViewInject(R.id.iv_point)
    private ImageView iv_point;
    @ViewInject(R.id.fl_shaker)
    private FrameLayout fl_shaker;

    private Dialog dialog;
    /**
     * One dialog and one inflated view are reused for every result; showDialogs attaches that same
     * view each time before showing it.
     */
    private AlertDialog productDialog;
    private View view;
    private ImageView iv_photo;
    @ViewInject(R.id.shakeImgUp)
    private RelativeLayout mImgUp;
    @ViewInject(R.id.shakeImgDown)
    private RelativeLayout mImgDn;

    private String shopid;
    private RequestQueue volleyQueue;
    private StringRequest stringRequest;
    private TextView tv_price;
    private TextView tv_name;
    /**
     * Set only by a successful response in getDatas, and read when ll_detail is tapped.
     */
    private String product_id;
    private LinearLayout ll_detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yao_fan);
        ViewUtils.inject(this);
        shopid = getIntent().getStringExtra("shopid");
        // Log is BaseActivity's logging helper, used here with the tag yaofan.
        Log("yaofan",shopid);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // Touches outside the dialog do not close it; the next shake dismisses it before a new
        // fetch begins.
        productDialog = new AlertDialog.Builder(this).create();
        productDialog.setCanceledOnTouchOutside(false);
        view = LayoutInflater.from(this).inflate(R.layout.yaofan_dialog_layout,null);
        iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        dialog = Loading.getLoding(this);
        volleyQueue = Volley.newRequestQueue(this);
        tv_name_share.setText("摇饭摇你所爱");
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            public void onShake() {
                if (productDialog != null){
                    productDialog.dismiss();
                }
                startAnim(); //开始 摇一摇 手掌动画
                // Stopping the listener here keeps further shakes from starting another cycle
                // until the delayed task below starts it again.
                mShakeListener.stop();

                try {
                    // Waits 1000 ms after the animations start before the sound and vibration
                    // begin.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startVibrato(); //开始 震动
                // The Handler was created together with the activity, so this task runs on that
                // thread's looper 2000 ms later, after the vibration pattern of about 1.4 s has
                // finished.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // 获取数据
                        getDatas();
                        mVibrator.cancel();
                        mShakeListener.start();
                    }
                }, 2000);
            }

        });
    }

    private void getDatas() {
        // The request URL is the YAOFAN constant followed directly by shopid.
        stringRequest = new StringRequest(Request.Method.GET, Constant.YAOFAN + shopid, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log("yaofan",s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Only status 200 fills and shows the dialog; with any other status the
                    // finally block still stops the animations and no dialog appears.
                    if (object.getInt("status") == 200) {
                        JSONObject listObject = object.getJSONObject("list");
                        ImageLoader.getInstance().displayImage("http://shop.example/attachs/"+listObject.getString("photo"),iv_photo);
                        tv_name.setText(listObject.getString("product_name"));
                        // The price text is shown exactly as the server sends it, between the ￥
                        // prefix and a fixed suffix.
                        tv_price.setText("￥"+listObject.getString("price")+"币");
                        product_id = listObject.getString("product_id");
                        showDialogs();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    dialog.dismiss();
                    // These three fields are set by startAnim, which onShake calls before it
                    // schedules getDatas, so they are non-null here. The rotation would otherwise
                    // repeat forever.
                    rotateAnimation_self.cancel();
                    animation.cancel();
                    translateAnimation.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error a wait message is shown and the animations stop; no product
                // dialog opens and product_id keeps its earlier value.
                show(getResources().getString(R.string.wait_moment));
                rotateAnimation_self.cancel();
                animation.cancel();
                translateAnimation.cancel();
            }
        });
        volleyQueue.add(stringRequest);
    }

    /**
     * Treats price as an amount in hundredths and formats it with two decimals, so "1250" gives
     * 12.50 and "5" gives 0.05. Null or empty input returns an empty string, and text that is not
     * a number throws NumberFormatException.
     */
    private String getRightPrice(String price) {
        String str = "";
        if (price != null && !"".equals(price)) {
            Double dP = Double.parseDouble(price);
            DecimalFormat df = new DecimalFormat("0.00");
            str = df.format(dP / 100);
        }
        return str;
    }
    private void showDialogs( ) {
        // setView is called on every show, with the same inflated view whose fields getDatas has
        // just filled.
        productDialog.setView(view);
        productDialog.show();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        // ll_detail belongs to the dialog view that initView inflates, so initView must run before
        // this line or the view would be null.
        ll_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_detail:
                Intent intent = new Intent(YaoFanActivity.this,WaiMaiShopGoodsDetailActivity.class);
                intent.putExtra("product_id",product_id);
                startActivity(intent);
                // finish closes the shake screen, so going back from the product page skips it.
                finish();
                break;
        }
    }


    ShakeListener mShakeListener = null;
    Vibrator mVibrator;
    // Runs the task after a shake; onDestroy drops a task still waiting, so the listener stays stopped.
    Handler handler = new Handler();

    RotateAnimation rotateAnimation_self;
    ScaleAnimation animation;
    TranslateAnimation translateAnimation;

    SensorEventListener sensorEventListener;

    /*开始摇一摇*/
    public void startAnim() {

        // Ending at 359 rather than 360 keeps each repeat from showing the same angle twice in a
        // row. Pivot is the view's centre, 3000 ms per turn, repeated until getDatas cancels it.
        rotateAnimation_self = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation_self.setRepeatCount(Animation.INFINITE);
        rotateAnimation_self.setDuration(3000);
        iv_point.startAnimation(rotateAnimation_self);
        rotateAnimation_self.start();

        // Shrinks iv_yaoyiyao from full size to nothing about its centre over 1000 ms; a repeat
        // count of 2 means three runs in all, about 3000 ms.
        animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(2);
        animation.setDuration(1000);

        iv_yaoyiyao.startAnimation(animation);

        // Moves iv_fonut from -10% to +10% of its own width. Each run takes 100 ms, and a repeat
        // count of 5 gives six runs, about 600 ms of shaking.
        translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(100);
        translateAnimation.setRepeatCount(5);

        iv_fonut.startAnimation(translateAnimation);

    }

    /*开始 震动*/
    public void startVibrato() {
        // A new MediaPlayer is created on each call to play the raw aw sound once.
        MediaPlayer mp= MediaPlayer.create(YaoFanActivity.this, R.raw.aw);
        mp.setLooping(false);
        mp.start();
        // The pattern alternates wait and buzz: 500 ms wait, 200 ms buzz, 500 ms wait, 200 ms
        // buzz, about 1400 ms in total.
        mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组， 第二个参数是重复起始下标，-1为不重复，0为一直震动
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches everything, so every pending Runnable and message posted to this
        // handler is removed.
        handler.removeCallbacksAndMessages(null);
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each set holds one translation with a 1000 ms start offset and a 1000 ms duration. mImgUp
     * moves down by half its own height and mImgDn moves up by half its own height, and
     * setFillAfter on each set keeps the end position.
     */
    private void getAnimation() {
        //上面的动画
        AnimationSet animup = new AnimationSet(true);
        //平移动画
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(1 * 1000);
        mytranslateanimup0.setFillAfter(true);


        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(1 * 1000);
        mytranslateanimup1.setStartOffset(1 * 1000);
        animup.setFillAfter(true);
        animup.addAnimation(mytranslateanimup1);


        mImgUp.startAnimation(animup);

        //下面的动画
        AnimationSet animdn = new AnimationSet(true);
        //平移动画
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(1 * 1000);
        mytranslateanimdn0.setFillAfter(true);


        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(1 * 1000);
        mytranslateanimdn1.setStartOffset(1 * 1000);
        animdn.setFillAfter(true);
        animdn.addAnimation(mytranslateanimdn1);

        mImgDn.startAnimation(animdn);

    }
}
