/*
 * Shows one flash-sale deal. On creation it reads the deal id from the launching intent and the
 * stored user coordinates, builds the views, and then fetches the deal details over Volley. When
 * the server reports status 200, it fills the price, shop, rating and sales fields. The fetched
 * values are kept in instance fields, and the click handler later reads them to dial the shop,
 * open the map, start an order or share. Because of this, those actions only see server values
 * once the response has arrived.
 */
package com.galteria.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanGouDetailsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_title_title)
    private TextView tv_title_title;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_yuan_price)
    private TextView tv_yuan_price;
    @ViewInject(R.id.tv_nouse3)
    private TextView tv_nouse3;
    @ViewInject(R.id.tv_nouse4)
    private TextView tv_nouse4;
    @ViewInject(R.id.tv_name_shopdetail)
    private TextView tv_name_shopdetail;
    @ViewInject(R.id.tv_address_shopdetail)
    private TextView tv_address_shopdetail;
    @ViewInject(R.id.tv_people_count)
    private TextView tv_people_count;
    @ViewInject(R.id.tv_daphang)
    private TextView tv_daphang;
    @ViewInject(R.id.rb_score)
    private RatingBar rb_score;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.rl_image)
    private RelativeLayout rl_image;
    @ViewInject(R.id.ll_daohang)
    private LinearLayout ll_daohang;
    @ViewInject(R.id.ll_call)
    private LinearLayout ll_call;
    @ViewInject(R.id.rl_head_image)
    private ImageView rl_head_image;
    @ViewInject(R.id.wv_jieshao)
    private WebView wv_jieshao;
    @ViewInject(R.id.tv_gou)
    private TextView tv_gou;

    private LatLng startLatLng;

    /**
     * Set from the response. Value 1 keeps buying enabled, while 2 and 3 replace both buy labels
     * and make tv_gou unclickable. It stays null until data arrives.
     */
    private Integer isTuan;
    private PopupWindow popupWindow;
    private View popupWindow_view;
    private TextView tv_buy_now;
    private TextView tv_share;
    private ImageView iv_tell;
    private LinearLayout ll_pop;
    /**
     * Fallback dial number, used if the call button is tapped before the response replaces it with
     * the shop's tel field.
     */
    private String tell_phone = "13800000000";
    RequestQueue queue;
    /**
     * lat and lng start as the user's stored position for the request URL. They are then
     * overwritten with the shop's coordinates from the response, and the navigation button passes
     * those on.
     */
    private String lat = "";
    private String lng = "";
    private String tuan_id = "";
    private String shop_names = "";
    private String addr = "";
    private String tuan_price = "";
    private String title = "";
    private String tphoto;
    /**
     * price and tphoto have no initial value, so they are null until the response arrives. An
     * early buy passes a null price, and an early share builds an image URL ending in null.
     */
    private String price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuan_gou);
        ViewUtils.inject(this);
        tuan_id = getIntent().getStringExtra("tuan_id");
        String[] lngs = SharedPreferenceUtils.getLngLat(this);
        this.lat = lngs[0];
        this.lng = lngs[1];
        // getLngLat can return null entries. Substituting "0" keeps the literal text null out of
        // the request query.
        if (lat == null) {
            lat = "0";
        }
        if (lng == null) {
            lng = "0";
        }
        Log.e("de", tuan_id + "   " + lat + "   " + lng);
        initView();
        initListener();
        // Must run after initView, which creates the request queue that getDatas posts to.
        getDatas();
    }

    private void getDatas() {
        StringRequest request = new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=person&a=tuan_detail&tuan_id=" + tuan_id + "&lng=" + lng + "&lat=" + lat, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Log.e("rag", "de  " + s);
                    JSONObject object = new JSONObject(s);
                    // Only status 200 fills the views; any other status shows the server's msg. A
                    // missing key throws JSONException, which is only logged. Fields set before
                    // the failing key stay filled, and the rest keep their layout text.
                    if (object.getInt("status") == 200) {
                        JSONObject obj = object.getJSONObject("list");
                        BitmapUtils bitmapUtils = new BitmapUtils(ShanGouDetailsActivity.this);
                        tphoto = obj.getString("tphoto");
                        bitmapUtils.display(rl_head_image, "http://shop.example/attachs/" + tphoto);
                        shop_names = obj.getString("shop_name");
                        tuan_price = obj.getString("tuan_price");
                        title = obj.getString("title");
                        price = obj.getString("price");

                        tv_title.setText(title);
                        tv_title_title.setText(obj.getString("intro"));
                        tv_price.setText(tuan_price);
                        //设置价格加粗
                        tv_price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // Fake bold is also set on the paint, which thickens the strokes even when
                        // the font has no bold face.
                        TextPaint tp = tv_price.getPaint();
                        tp.setFakeBoldText(true);
                        tv_yuan_price.setText(price + "￥");

                        tv_nouse4.setText(obj.getString("distance"));
                        tv_name_shopdetail.setText(shop_names);
                        addr = obj.getString("addr");
                        tell_phone = obj.getString("tel");
                        // From here on, lat and lng hold the shop's position rather than the
                        // user's, and the navigation intent uses these values.
                        lat = obj.getString("lat");
                        lng = obj.getString("lng");
                        isTuan = obj.getInt("isTuan");
                        // The buy listeners are attached in initListener before this response
                        // arrives. setOnClickListener marks a view clickable, so
                        // setClickable(false) only takes effect because it runs later, as it does
                        // here. tv_buy_now keeps its listener in every state.
                        if (isTuan == 1) {
                            tv_buy_now.setText("立刻闪购");
                            tv_gou.setText("立即购买");
                        } else if (isTuan == 2) {
                            tv_buy_now.setText("即将开枪");
                            tv_gou.setText("即将开枪");
                            tv_gou.setClickable(false);
                        } else if (isTuan == 3) {
                            tv_buy_now.setText("已过期");
                            tv_gou.setText("已过期");
                            tv_gou.setClickable(false);
                        }
                        tv_address_shopdetail.setText(addr);
                        tv_people_count.setText(obj.getString("pingnum") + "人评价了该团购");

                        tv_nouse3.setText("已售"+obj.getString("sold_num")+"份");
                        rb_score.setProgress(Integer.parseInt(obj.getString("score")));
                    }else {
                        show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }

    @Override
    public void initView() {
        // One queue is created here for the whole screen. It must exist before onCreate calls
        // getDatas.
        queue = Volley.newRequestQueue(this);
        wv_jieshao.loadUrl("http://shop.example/index.php?g=mobile&m=tuan&a=tuan_intro&tuan_id=" + tuan_id);
        // setFlags replaces all paint flags with strike-through, which also clears anti-aliasing.
        // The next line turns anti-aliasing back on.
        tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_yuan_price.getPaint().setAntiAlias(true);//抗锯齿
        popupWindow_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shopdetail_popwindow, null);
        // These views are looked up in the activity's own layout, not in popupWindow_view. They
        // must be found before initListener attaches listeners to them.
        tv_buy_now = (TextView) findViewById(R.id.tv_buy_now);
        tv_share = (TextView) findViewById(R.id.tv_share);
        ll_pop = (LinearLayout) findViewById(R.id.ll_pop);
        iv_tell = (ImageView) findViewById(R.id.iv_tell);
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The image area takes the full screen width and one third of the height. For example, a
        // 1080×1920 display gives a 1080×640 header.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height / 3);
        rl_image.setLayoutParams(params);
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        ll_call.setOnClickListener(this);
        ll_daohang.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_buy_now.setOnClickListener(this);//立刻闪购按钮
        tv_daphang.setOnClickListener(this);
        iv_tell.setOnClickListener(this);
        tv_gou.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share:
                share();
                break;
            //导航按钮
            case R.id.ll_daohang:
                Intent intent = new Intent(getApplicationContext(), ShangJiaMap.class);
                intent.putExtra("lat", lat);//纬度
                intent.putExtra("lng", lng);//经度
                intent.putExtra("shop_names", shop_names);
                intent.putExtra("addr", addr);
                startActivity(intent);
                break;
            case R.id.ll_call:
                Intent tell = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + tell_phone);
                tell.setData(data);
                startActivity(tell);
                break;
            //立刻闪购
            case R.id.tv_buy_now:
                // isLogin and Login come from BaseActivity. When isLogin returns false, Login() is
                // called instead of opening the order screen.
                if (isLogin()) {
                    Intent intent1 = new Intent(getApplicationContext(), CommitOrderActivity.class);
                    intent1.putExtra("price", price);
                    intent1.putExtra("tuan_price", tuan_price);
                    intent1.putExtra("tell_phone", tell_phone);
                    // The order screen's shop_names extra carries the deal title, not the shop
                    // name.
                    intent1.putExtra("shop_names", title);
                    intent1.putExtra("tuan_id", tuan_id);
                    startActivity(intent1);
                } else {
                    Login();
                }
                break;
            //立刻购买
            case R.id.tv_gou:
                // Same order launch as tv_buy_now. This is the entry point that is made
                // unclickable for states 2 and 3.
                if (isLogin()) {
                    Intent intent1 = new Intent(getApplicationContext(), CommitOrderActivity.class);
                    intent1.putExtra("price", price);
                    intent1.putExtra("tuan_price", tuan_price);
                    intent1.putExtra("tell_phone", tell_phone);
                    intent1.putExtra("shop_names", title);
                    intent1.putExtra("tuan_id", tuan_id);
                    startActivity(intent1);
                } else {
                    Login();
                }
                break;
        }
    }

    private void share() {
        // All share fields are read at click time, so sharing before the response arrives gives an
        // empty title and text. The same deal page URL, built from tuan_id, serves as the title
        // link, the content link and the site link.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl 是标题的网络链接
        oks.setTitleUrl("http://shop.example/mobile/tuan/detail/tuan_id/" + tuan_id + ".html");
        // text是分享文本
        oks.setText(shop_names);
        oks.setUrl("http://shop.example/mobile/tuan/detail/tuan_id/" + tuan_id + ".html");

        //网络图片
        oks.setImageUrl("http://shop.example/attachs/"+tphoto);
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://shop.example/mobile/tuan/detail/tuan_id/" + tuan_id + ".html");

        // 启动分享GUI
        oks.show(this);
    }

    private void initPopWindow() {
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup content dismisses it and clears the field, so
                // getPopupWindow will build a new one. Returning false leaves the event
                // unconsumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_off));
    }

    private void getPopupWindow() {
        // When a window exists, it is dismissed and the field is kept. When the field is null,
        // initPopWindow builds a new window but does not show it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            return;
        } else {
            initPopWindow();
        }
    }
}
