/*
 * Shows one shop's detail page. onCreate reads a shop id and an origin tag from the launching
 * intent, builds the views, wires the clicks, and then calls getData. getData fetches the shop
 * detail JSON and fills the labels, rating, logo, section visibility and comment list. The fields
 * set from that response (coordinates, phone, names, weidian id, logo) are the shared state that
 * later click handlers read, so a tap made before the response arrives sees their default null
 * values. Following the shop posts through Volley and then re-runs getData to refresh the counts.
 * Sharing hands the shop link and logo to OnekeyShare.
 */
package com.galteria.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.adapter.FuJinShangjiaAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.FuJinShangjiaEntity;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.http.RequestInterface;
import com.galteria.http.RequestPool;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近商家界面
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header labels on the main layout; getData writes shop name, address, phone, view count,
     * score, fans and business hours into them.
     */
    private TextView shop_name,tv_views,tv_frequency, tv_function,tv_view_score, tv_more_comments,tv_daohang,tv_fujinshangjia_phone,tv_fujinshangjia_location,tv_guanzhu,
            tv_back,tv_share ,anothershop;
    private WebView webview;

    /**
     * ll_dibu and ll_no are hidden when the page is opened from "adapter", and ll_no is also
     * hidden when the comment list is empty or fails to parse.
     */
    private LinearLayout ll_call,ll_no,ll_daohang2,ll_dibu,ll_pop,ll_yuyue;
    private LinearLayout ll_mingpian,ll_daohang;
    private ImageView  iv_icon,tv_guanzhu_fujianShangjia,iv_weixin;
    /**
     * Share targets looked up inside the popup layout, not the activity layout; only the lookups
     * happen here.
     */
    private TextView tv_qqzong,tv_qqpriend,tv_xweibo,tv_tweibo,tv_renren,tv_kaixin, tv_weixin,tv_close ;
    private RatingBar rb_score;
    private RelativeLayout rl_qianggou,rl_weidian,rl_spend,rl_chakan_dianpu;
    private MListView mlistview_shangjia;

    /**
     * Comment rows for the list adapter; getData clears it before refilling, so repeated fetches
     * replace rows instead of appending.
     */
    private List<FuJinShangjiaEntity> listDatas;
    private FuJinShangjiaAdapter adapter;

    /**
     * All but shop_id and uid stay null until getData's success branch assigns them; onClick and
     * share read them as they stand at tap time.
     */
    private String lat, lng, addr, tel,logo,shop_id = "",uid,weidian_id,shop_names,score_num;
    /**
     * Origin tag from the "fromwhere" extra; initView compares it to choose which bottom sections
     * stay visible.
     */
    private String fromWhere = "",cate_id;

    /**
     * Only assigned in the rl_spend branch of onClick; onCreate and ll_daohang2 use local
     * variables of the same name.
     */
    private Intent intent ;

    /**
     * Collects photo, name, address, score, comment count and shop id across getData and onClick,
     * then travels as a Serializable to MoreCommentsActivity.
     */
    private KtvShouYeEntity kevEntity;
    /**
     * One dialog serves two roles: it shows the WeChat card for ll_mingpian, and it acts as a busy
     * indicator while the follow request runs.
     */
    private AlertDialog dialog ;
    private RequestQueue queue;

    /**
     * Inflated once without a parent; its child views are captured in initView and it becomes the
     * content of the PopupWindow built in initPopWindow.
     */
    private View popupWindow_view;
    private PopupWindow popupWindow;
    /**
     * WeChat card view, inflated once; getData loads the "wei_pic" image into its ImageView and
     * ll_mingpian shows it in the dialog.
     */
    private View weixin_view;
    /**
     * Separators paired with the purchase, micro-shop and coupon rows, hidden together with their
     * rows when the matching response field is empty.
     */
    private View view_qiangogu,view_weidian,view_spend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, otherwise every findViewById lookup returns
        // null.
        setContentView(R.layout.activity_fu_jin_shang_jiang);
        // This local is the launching intent; it does not touch the intent field.
        Intent intent = getIntent();
        fromWhere = intent.getStringExtra("fromwhere");
        shop_id = intent.getStringExtra("shop_id");
        kevEntity = new KtvShouYeEntity();
        // Order matters: initView needs fromWhere and shop_id already read, initListener needs the
        // views found, and getData's callback writes into those views.
        initView();
        initListener();
        getData();
    }

    @Override
    public void initView() {

        // Read once here for the follow request, and read again on each follow tap in case the
        // user logged in since.
        uid  = SharedPreferenceUtils.getUid(this);
        // Queue owned by this activity, used only by guangZhuShangJia; getData goes through
        // addPost instead.
        queue = Volley.newRequestQueue(this);
         weixin_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.weixin_layout, null);
         iv_weixin = (ImageView)weixin_view.findViewById(R.id.iv_weixin);

        webview = (WebView)findViewById(R.id.webview);
        ll_dibu = (LinearLayout)findViewById(R.id.ll_dibu);
        ll_call = (LinearLayout)findViewById(R.id.ll_call);
        ll_daohang2 = (LinearLayout)findViewById(R.id.ll_daohang2);
        ll_no  = (LinearLayout)findViewById(R.id.ll_no);

        view_qiangogu= findViewById(R.id.view_qiangogu);
        view_weidian= findViewById(R.id.view_weidian);
        view_spend= findViewById(R.id.view_spend);

        mlistview_shangjia = (MListView)findViewById(R.id.mlistview_shangjia);
        listDatas = new ArrayList<FuJinShangjiaEntity>();
        popupWindow_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shopdetail_popwindow, null);

        iv_icon = (ImageView)findViewById(R.id.iv_icon);
        ll_pop = (LinearLayout)findViewById(R.id.ll_pop);
        tv_fujinshangjia_location  = (TextView)findViewById(R.id.tv_fujinshangjia_location);
        tv_view_score = (TextView)findViewById(R.id.tv_view_score);
        anothershop = (TextView)findViewById(R.id.anothershop);
        tv_views = (TextView)findViewById(R.id.tv_views);
        tv_frequency = (TextView)findViewById(R.id.tv_frequency);
        tv_guanzhu  = (TextView)findViewById(R.id.tv_guanzhu);
        tv_back=(TextView)findViewById(R.id.tv_back);

        rb_score = (RatingBar)findViewById(R.id.rb_score);
        tv_function=(TextView)findViewById(R.id.tv_function);
        tv_more_comments=(TextView)findViewById(R.id.tv_more_comments);
        tv_daohang=(TextView)findViewById(R.id.tv_daohang);
        tv_fujinshangjia_phone= (TextView)findViewById(R.id.tv_fujinshangjia_phone);
        shop_name= (TextView)findViewById(R.id.shop_name);

        tv_xweibo = (TextView)popupWindow_view.findViewById(R.id.tv_xweibo);
        tv_tweibo = (TextView)popupWindow_view.findViewById(R.id.tv_tweibo);
        tv_kaixin = (TextView)popupWindow_view.findViewById(R.id.tv_kaixin);
        tv_renren = (TextView)popupWindow_view.findViewById(R.id.tv_renren);
        tv_qqzong = (TextView)popupWindow_view.findViewById(R.id.tv_qqzone);
        tv_qqpriend = (TextView)popupWindow_view.findViewById(R.id.tv_qqfriend);
        tv_weixin = (TextView)popupWindow_view.findViewById(R.id.tv_weixin);
        tv_close = (TextView)popupWindow_view.findViewById(R.id.tv_close);


        tv_share=(TextView)findViewById(R.id.tv_share);
        tv_guanzhu_fujianShangjia=(ImageView)findViewById(R.id.tv_guanzhu_fujianShangjia);
        rl_chakan_dianpu = (RelativeLayout)findViewById(R.id.rl_chakan_dianpu);
        rl_weidian = (RelativeLayout) findViewById (R.id.rl_weidian);
        rl_qianggou = (RelativeLayout)findViewById(R.id.rl_qianggou);
        rl_spend = (RelativeLayout)findViewById(R.id.rl_spend);

        ll_daohang=(LinearLayout)findViewById(R.id.ll_daohang);
        ll_mingpian=(LinearLayout)findViewById(R.id.ll_mingpian);
        ll_yuyue = (LinearLayout)findViewById(R.id.ll_yuyue); //预约和购物车按钮


        // "MoreKtvActivity" and "shouye" keep the default layout, "adapter" hides the bottom bar
        // and the no-comment area, and any other value also keeps the default.
        if (fromWhere.equals("MoreKtvActivity") || fromWhere.equals("shouye") ){
        }else if (fromWhere.equals("adapter")){
            ll_dibu.setVisibility(View.GONE);
            ll_no.setVisibility(View.GONE);
        }
        // The embedded web view shows the shop's info part straight from the portal for this
        // shop_id, separate from the JSON fetch in getData.
        webview.loadUrl("http://shop-portal.example/index.php?g=mobile&m=shop&a=part_info&shop_id="+shop_id);
        // Created empty; content is supplied later, either through setContentView or by whatever
        // the dialog shows on its own.
        dialog = new AlertDialog.Builder(ShopDetailsActivity.this).create();

    }

    @Override
    public void initListener() {
        // Every view registered here routes to onClick, which branches on the view id.
        ll_call.setOnClickListener(this);
        ll_daohang2.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_guanzhu_fujianShangjia.setOnClickListener(this);
        rl_chakan_dianpu.setOnClickListener(this);
        rl_qianggou.setOnClickListener(this);
        rl_spend.setOnClickListener(this);
        ll_mingpian.setOnClickListener(this);
        ll_daohang.setOnClickListener(this);
        tv_more_comments.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        ll_yuyue.setOnClickListener(this);
        rl_weidian.setOnClickListener (this);
    }

    /**
     * Builds a RequestPool with the detail URL, an empty TreeMap of parameters and a callback,
     * then hands it to addPost. The callback is the only place the shop fields are set. It also
     * runs again after each follow response.
     */
    private void getData (){
        TreeMap<String,Object> map = new TreeMap<>() ;
        RequestPool pool = new RequestPool() ;
        pool.setUrl("http://shop-portal.example/index.php?g=app&m=city&a=shopdetail&shop_id=" + shop_id);
        pool.setTree(map);
        pool.setRequest(new RequestInterface() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 200 is treated as success; any other status just shows the
                    // wait_moment string.
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject jsStatus = jsonObject.getJSONObject("detail");
                        cate_id = jsStatus.getString("cate_id");
                        lat = jsStatus.getString("lat");
                        lng = jsStatus.getString("lng");
                        // The server returns a relative photo path, so the attachment prefix is
                        // prepended. The full URL is kept in logo for the share image.
                        logo = "http://shop-portal.example/attachs/" + jsStatus.getString("photo");
                        ImageLoader.getInstance().displayImage(logo,iv_icon);

                        shop_names =jsStatus.getString("shop_name");
                        kevEntity.setPhoto(logo);
                        kevEntity.setShop_name(shop_names);
                        shop_name.setText(shop_names);

                        addr  = jsStatus.getString("addr");
                        kevEntity.setAddr(addr);
                        tv_fujinshangjia_location.setText(addr);


                        tel = jsStatus.getString("tel");
                        tv_fujinshangjia_phone.setText(tel);


                        tv_views.setText("每天浏览量："+jsStatus.getString("view")+"次");
                        score_num = jsStatus.getString("score_num");
                        tv_view_score.setText(score_num);
                        // The score is stored twice on kevEntity: first as score_num, then
                        // overwritten a few lines below with the scaled score.
                        kevEntity.setScore(score_num);

                        tv_guanzhu.setText(jsStatus.getString("fans_num"));


                        // Integer division scales the server score down for the rating bar; for
                        // example a score of 45 becomes 4, and 9 becomes 0.
                        int score = jsStatus.getInt("score")/10;
                        kevEntity.setScore(score+"");
                        rb_score.setProgress(score);

                        // This fans count is immediately replaced by business_time from the "ex"
                        // object, so tv_frequency ends up showing business hours.
                        tv_frequency.setText(jsStatus.getString("fans_num"));

                        JSONObject jsObj = jsonObject.getJSONObject("ex");
                        tv_frequency.setText(jsObj.getString("business_time"));//营业时间
                        weidian_id = jsObj.getString("weidian_id");

                        // Persisted so other screens can read the micro-shop id; the field copy is
                        // what the rl_weidian and ll_yuyue branches use.
                        SharedPreferenceUtils.setWeiDian_id(ShopDetailsActivity.this,weidian_id);
                        String anothershop_count = jsObj.getString("anothershop");
                       // Compared as a string, so only the exact text "0" hides the other-shops
                       // row; "00" or an empty string would still show it.
                       if(!"0".equals(anothershop_count))
                       {
                           anothershop.setText("查看另外"+anothershop_count+"店铺");
                       }
                        else  rl_chakan_dianpu.setVisibility(View.GONE);

                        String qiangou = jsObj.getString("tuan");
                        // An empty "tuan" value hides the purchase row and its separator.
                        if(qiangou.equals(""))
                    {

                        rl_qianggou.setVisibility(View.GONE);
                        view_qiangogu.setVisibility(View.GONE);
                    }

                      String goods = jsObj.getString("goods");
                        // The "goods" value decides the label text, and the ll_yuyue branch of
                        // onClick later compares that text to choose between the shopping and
                        // booking screens.
                        if(goods.equals(""))
                        {
                            tv_function.setText("去预约");
                            rl_weidian.setVisibility(View.GONE);
                            view_weidian.setVisibility(View.GONE);

                        } else {tv_function.setText("去购物"); }


                        String coupon = jsObj.getString("coupon");
                        // An empty "coupon" value hides the spend row and its separator.
                        if(coupon.equals("")){
                            rl_spend.setVisibility(View.GONE);
                            view_spend.setVisibility(View.GONE);
                        }

                        String weiixn_mingpian = jsObj.getString("wei_pic");

                       ImageLoader.getInstance().displayImage (weiixn_mingpian, iv_weixin);

                        // The comment list is parsed under its own catch, so a bad or missing
                        // "list" only hides ll_no and keeps the fields already set. A missing key
                        // earlier in "detail" or "ex" instead jumps to the outer JSONException
                        // catch, leaving the remaining views unfilled.
                        try {
                            listDatas.clear();
                            JSONArray list = jsonObject.getJSONArray("list");
                            if (list.length() == 0 ){
                                ll_no.setVisibility(View.GONE);
                            }else {
                                for (int i = 0; i  < list.length(); i++ ){
                                    JSONObject jsList = list.getJSONObject(i);
                                    FuJinShangjiaEntity entity = new FuJinShangjiaEntity();
                                    entity.setNickname(jsList.getString("nickname"));
                                    entity.setContents(jsList.getString("contents"));
                                    entity.setFace(jsList.getString("face"));

                                    // Each picture entry is turned into a string with toString, so
                                    // both plain URL strings and other JSON values end up as text
                                    // in the entity's list.
                                    JSONArray array = jsList.getJSONArray("pics");
                                    List<String> mlist = new ArrayList<String>();
                                    for (int j = 0 ; j < array.length() ; j ++){
                                        mlist.add(array.get(j).toString());
                                    }
                                    entity.setList(mlist);
                                    listDatas.add(entity);
                                }
                                // A new adapter is created on every successful fetch rather than
                                // refreshing the old one.
                                adapter = new FuJinShangjiaAdapter(listDatas,ShopDetailsActivity.this);
                                mlistview_shangjia.setAdapter(adapter);
                            }
                        }catch (Exception e){
                            ll_no.setVisibility(View.GONE);
                        }


                    }
                    else {
                        show(getResources().getString(R.string.wait_moment));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Passes the assembled pool to the base activity; the callback above runs when the
        // response arrives.
        addPost(pool);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share://分享
                share();
                break;
            case R.id.tv_guanzhu_fujianShangjia://关注商家
                // Following needs a logged-in user; otherwise the base activity's Login flow runs
                // and nothing is posted.
                if (isLogin()){
                    uid = SharedPreferenceUtils.getUid(this);
                    guangZhuShangJia();
                }else {
                    Login();
                }
               break;
            case R.id.rl_chakan_dianpu: //查看该商家的其他店铺
                // Passes the current shop id and name; before getData succeeds, shop_name is null.
                Intent otherShopIntent = new Intent(getApplication () ,OtherShopActivity.class);
                otherShopIntent.putExtra("shop_id" ,shop_id);
                otherShopIntent.putExtra("shop_name" ,shop_names);
                startActivity(otherShopIntent);
                break;
            case R.id.ll_daohang:
                // Launches the same map screen with the same four extras as ll_daohang2, using
                // this activity as context instead of the application.
                Intent intentD = new Intent(this, ShangJiaMap.class) ;
                intentD.putExtra("lat" ,lat);
                intentD.putExtra("lng" ,lng);
                intentD.putExtra("shop_names" ,shop_names);
                intentD.putExtra("addr" ,addr);
                startActivity(intentD);
                break;
            case R.id.ll_mingpian:
                // show comes first because an AlertDialog installs its own layout when it is first
                // shown; calling setContentView afterwards replaces that with the WeChat card.
                dialog.show();
                dialog.setContentView(weixin_view);
                break;
            case R.id.rl_qianggou:
            if(isLogin()){
                Intent qiangGouIntent = new Intent(this,OnLineQiangGouSearchActivity.class);
                Log.e("qiang", "" + cate_id);
                qiangGouIntent.putExtra("shop_id",shop_id);
                // The category id from the response is only logged; an empty cat_id is what the
                // search screen receives.
                qiangGouIntent.putExtra("cat_id", "");
                startActivity(qiangGouIntent);
            }else{
                Login();
            }
                break;
            case R.id.rl_weidian:
                Intent weiDianIntent = new Intent (getApplication(),ShangJiaWeiDianActivity.class);
                weiDianIntent.putExtra("shop_name",shop_names);
                // The weidian id travels under the "shop_id" key, as from ll_yuyue.
                weiDianIntent.putExtra("shop_id",weidian_id);
                startActivity(weiDianIntent);
                break;
            // Coupon spending opens the booking screen with the plain shop id and requires login.
            case R.id.rl_spend:
                if(isLogin()){
                    intent = new Intent(getApplication(),YuYueActivity.class);
                    intent.putExtra("shop_id",shop_id);
                    startActivity(intent);
                }else{
                    Login();
                }

                break;
            case R.id.tv_more_comments://更多评论
                Intent commentsIntent = new Intent(getApplication (), MoreCommentsActivity.class);
                Bundle bundle = new Bundle();
                // The value labelled as score_num in the response is passed on as the comment
                // count.
                kevEntity.setComment_count(score_num);
                bundle.putSerializable("shop",kevEntity);
                commentsIntent.putExtras(bundle);
                commentsIntent.putExtra("shop_id",shop_id);
                commentsIntent.putExtra("shop_name",shop_names);
                kevEntity.setShop_id(shop_id);
                 startActivity(commentsIntent);
                break;
            case R.id.ll_call:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call;
                // a null tel becomes the text "null" in the URI.
                Intent tell = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + tel);
                tell.setData(data);
                startActivity(tell);
                break;
            case R.id.ll_daohang2:
                Intent intent = new Intent(getApplication() ,ShangJiaMap.class);
                intent.putExtra("lat" ,lat);
                intent.putExtra("lng" ,lng);
                intent.putExtra("shop_names" ,shop_names);
                intent.putExtra("addr" ,addr);
                startActivity(intent);
                break;
            case R.id.ll_yuyue:
                if(isLogin()){
                // The label set by getData picks the target: "去购物" opens the micro-shop with
                // weidian_id, "去预约" opens booking with shop_id, and any other text does nothing.
                if(tv_function.getText().equals("去购物")){

                    Intent shoppingIntent = new Intent(getApplication(),ShangJiaWeiDianActivity.class);
                    shoppingIntent.putExtra("shop_id",weidian_id);
                    shoppingIntent.putExtra("shop_name",shop_names);
                    startActivity(shoppingIntent);
                }
                else if(tv_function.getText().equals("去预约")){

                    Intent yuYueIntent = new Intent(getApplication(),YuYueActivity.class);
                    yuYueIntent.putExtra("shop_id",shop_id);
                    startActivity(yuYueIntent);//跳转预约界面
                }
                }
                else{
                    Login();
                }
            break;

        }
    }
   /**
    * Builds a OnekeyShare payload from shop_names, logo and a detail URL built from shop_id, then
    * opens its share UI. Until getData succeeds, the title, text and image are null.
    */
   private void  share(){

       // The same mart detail URL is rebuilt below for the title link and the page link; this copy
       // is only logged.
       String url = "http://shop-portal.example/mobile/mart/detail/shop_id/"+shop_id+".html";
       Log.e("url","  setUrl  ==  "+url);
       OnekeyShare oks = new OnekeyShare();
       //关闭sso授权
       oks.disableSSOWhenAuthorize();

       // title标题
       oks.setTitle(shop_names);
       // titleUrl是标题的网络链接
       oks.setTitleUrl("http://shop-portal.example/mobile/mart/detail/shop_id/"+shop_id+".html");
       // text是分享文本
       oks.setText(shop_names);

       // These log lines print the shop path and a doubly prefixed image URL; the values actually
       // shared are the ones passed to the setters.
       Log.e("url","  setUrl  ==  http://shop-portal.example/mobile/shop/detail/shop_id/"+shop_id+".html");
       Log.e("url","iamgeUrl ===  http://shop-portal.example/attachs/"+logo);
       oks.setUrl("http://shop-portal.example/mobile/mart/detail/shop_id/"+shop_id+".html");

// imageUrl是图片的网络路径
       oks.setImageUrl(logo);
// comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
// site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://share-portal.example/mobile/mart/detail/shop_id/"+shop_id+".html");

// 启动分享GUI
        oks.show(this);
    }
    /**
     * 关注商家
     */

    private void guangZhuShangJia(){
        // The shared dialog is shown as a busy indicator and dismissed in both the success and
        // error callbacks.
        dialog.show();
        // Form POST to the collect endpoint on this activity's own Volley queue. The response and
        // error listeners run on the main thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop-portal.example/index.php?g=app&m=person&a=addcollect", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("guanzhu",s) ;
                try {
                    JSONObject jsonObject =new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    // On status 200, a broadcast with action "shoucang" lets other screens refresh
                    // their favourites; the server message is shown whatever the status is.
                    if (status == 200){
                        Intent intent = new Intent("shoucang");
                        sendBroadcast(intent);
                    }
                    String msg = jsonObject.getString("msg");
                    show(msg);
                    getData(); //若要更新关注数量需要重新调用getData
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally{
                    // The dismiss sits in finally so the dialog also closes when the response is
                    // not valid JSON.
                    dialog.dismiss();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors show the generic wait string instead of a server
                // message.
                show(getResources().getString(R.string.wait_moment));
                dialog.dismiss ();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // uid is the value read from SharedPreferences on the tap.
                Map<String , String > map = new HashMap<>();
                // Both values come from fields, so they are the ones current when Volley builds
                // the request body.
                map.put("uid" ,uid);
                map.put("shop_id" ,shop_id);
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * 分享popWindow面板
     */
    private void initPopWindow()
    {
        // Full width, content height, and focusable so it takes key and touch input while open.
        popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the popup's own content closes it and drops the reference, so the
                // next getPopupWindow call builds a fresh window. Returning false lets the touch
                // still reach the child views.
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        // A background drawable is set because on older Android versions a PopupWindow without one
        // does not dismiss on outside touches or the back key.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_off));
    }
    private void getPopupWindow()
    {
        // Acts as a toggle: an existing window is dismissed and the method returns without
        // building a new one. Otherwise a new window is built, but neither path displays it.
        if (popupWindow != null)
        {
            popupWindow.dismiss();
            return;
        }
        else
        {
            initPopWindow();
        }

    }



}
