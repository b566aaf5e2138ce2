/*
 * Shows one shop's detail page: a web section, a header and sections filled from a shop-detail
 * JSON request, a comment list, and action rows that open other screens. setCanshu must run before
 * the view is built, because initView reads fromWhere to hide sections and both initView and
 * getData build their request URLs from shop_id. getData stores coordinates, phone, logo, names
 * and the weidian id in fields that the onClick branches and share() read later, so those actions
 * carry null or empty values until a response has arrived. It also fills kevEntity, which is saved
 * to preferences and handed to the comments screen. Favouriting posts through the queue field and
 * then calls getData again to refresh the page.
 */
package com.galteria.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.adapter.FuJinShangjiaAdapter;
import com.galteria.entity.FuJinShangjiaEntity;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.LoginActivity;
import com.galteria.ui.MoreCommentsActivity;
import com.galteria.ui.OnLineQiangGouSearchActivity;
import com.galteria.ui.OtherShopActivity;
import com.galteria.ui.ShangJiaMap;
import com.galteria.ui.ShangJiaWeiDianActivity;
import com.galteria.ui.YuYueActivity;
import com.galteria.utils.Constanst;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MListView;
import com.galteria.http.QueuePool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of every action control in initListener, so onClick's single
 * switch on the view id decides what each tap does.
 */
public class FragmentShop extends Fragment implements View.OnClickListener{
	private TextView anothershop,shop_name,tv_fujinshangjia_location,tv_daohang,tv_more_comments;
	private View view;
	private RequestQueue queue;
	private LinearLayout ll_dibu,ll_share,ll_call,ll_daohang2;
	private WebView webview;
	private TextView tv_views,tv_frequency,tv_guanzhu,tv_back;
	private TextView tv_function,tv_view_score;
	private RatingBar rb_score;
	private TextView tv_fujinshangjia_phone;
	private ImageView iv_icon,iv_weixin;
	private View weixin_view;
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private TextView tv_xweibo,tv_tweibo,tv_kaixin,tv_renren,tv_qqzong,tv_qqpriend,
	tv_weixin,tv_close,tv_share;
	private ImageView tv_guanzhu_fujianShangjia;//关注
	private RelativeLayout rl_chakan_dianpu,rl_weidian,rl_qianggou,rl_spend;
	private Intent intent;
	private LinearLayout ll_mingpian,ll_yuyue,ll_daohang;
	/**
	 * shop_id starts empty rather than null, so the URLs built in initView and getData never
	 * contain "null" when setCanshu was not called.
	 */
	private View view_qiangogu,view_weidian,view_spend;	private String shop_id="",shop_names,tel;
	private String addr;//地址
	private String lat,lng,score_num;//纬度 经度 评论数量
	private LinearLayout ll_no;//评论区域
	private MListView mlistview_shangjia;//显示评论的listiew
	private FuJinShangjiaAdapter adapter;
	private List<FuJinShangjiaEntity> listDatas;
	private AlertDialog dialog;
	private String logo,uid,cate_id;//头像,uid
	private LinearLayout ll_pop;
	private String weidian_id;
	private KtvShouYeEntity kevEntity;
	/**
	 * Starts empty so the equals checks in initView never throw; only "adapter" changes the
	 * layout, and every other value leaves all sections visible.
	 */
	private String fromWhere="";//判断是从哪里跳过进来的,
	private FragmentWeiDian ff;
	/**
	 * Must be called before the fragment's view is created, since initView and getData read both
	 * values during onCreateView.
	 */
	public void setCanshu(String fromWhere,String shop_id) {
		this.fromWhere=fromWhere;
		this.shop_id=shop_id;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without attaching to the container; the fragment manager attaches the returned
		// view itself.
		view=inflater.inflate(R.layout.activity_fu_jin_shang_jiang2, null);
		// A fresh entity for each view creation; getData fills it and writes it to preferences.
		kevEntity=new KtvShouYeEntity();
		// Order matters: initView finds the views that initListener attaches to and that getData's
		// response writes into.
		initView();
		initListener();
		getData();
		return view;
	}
	private void initView() {
		// uid is cached here, then read again in onClick before favouriting, because the user may
		// log in after this point.
		uid=SharedPreferenceUtils.getUid(getActivity());
		// This queue is the one guangZhuShangJia adds to; getData takes its queue from QueuePool
		// instead.
		queue = Volley.newRequestQueue(getActivity());//创建请求队列
		// The business-card layout is inflated apart from the page; the ll_mingpian branch later
		// shows it inside the dialog, and getData loads its image.
		weixin_view = LayoutInflater.from(getActivity()).inflate(R.layout.weixin_layout, null);
		iv_weixin=(ImageView) weixin_view.findViewById(R.id.iv_weixin);
		webview=(WebView) view.findViewById(R.id.webview);
		ll_dibu=(LinearLayout) view.findViewById(R.id.ll_dibu);
		ll_call=(LinearLayout) view.findViewById(R.id.ll_call);
		ll_share=(LinearLayout) view.findViewById(R.id.ll_share);
		ll_daohang2=(LinearLayout) view.findViewById(R.id.ll_daohang2);
		ll_no=(LinearLayout) view.findViewById(R.id.ll_no);
		view_qiangogu=view.findViewById(R.id.view_qiangogu);
		view_weidian=view.findViewById(R.id.view_weidian);
		view_spend=view.findViewById(R.id.view_spend);
		mlistview_shangjia=(MListView) view.findViewById(R.id.mlistview_shangjia);
		listDatas=new ArrayList<>();
		popupWindow_view = LayoutInflater.from(getActivity()).inflate(R.layout.shopdetail_popwindow, null);
		iv_icon=(ImageView) view.findViewById(R.id.iv_icon);
		ll_pop=(LinearLayout) view.findViewById(R.id.ll_pop);
		tv_fujinshangjia_location=(TextView) view.findViewById(R.id.tv_fujinshangjia_location);
		tv_view_score=(TextView) view.findViewById(R.id.tv_view_score);
		anothershop=(TextView) view.findViewById(R.id.anothershop);
		tv_views=(TextView) view.findViewById(R.id.tv_views);
		tv_frequency=(TextView) view.findViewById(R.id.tv_frequency);
		tv_guanzhu=(TextView) view.findViewById(R.id.tv_guanzhu);
		tv_back=(TextView) view.findViewById(R.id.tv_back);
		rb_score=(RatingBar) view.findViewById(R.id.rb_score);
		tv_function=(TextView) view.findViewById(R.id.tv_function);
		tv_more_comments=(TextView) view.findViewById(R.id.tv_more_comments);
		tv_daohang=(TextView) view.findViewById(R.id.tv_daohang);
		tv_fujinshangjia_phone=(TextView) view.findViewById(R.id.tv_fujinshangjia_phone);
		shop_name=(TextView) view.findViewById(R.id.shop_name);
		tv_xweibo=(TextView) popupWindow_view.findViewById(R.id.tv_xweibo);
		tv_tweibo=(TextView) popupWindow_view.findViewById(R.id.tv_tweibo);
		tv_kaixin=(TextView) popupWindow_view.findViewById(R.id.tv_kaixin);
		tv_renren=(TextView) popupWindow_view.findViewById(R.id.tv_renren);
		tv_qqzong=(TextView) popupWindow_view.findViewById(R.id.tv_qqzone);
		tv_qqpriend=(TextView) popupWindow_view.findViewById(R.id.tv_qqfriend);
		tv_weixin=(TextView) popupWindow_view.findViewById(R.id.tv_weixin);
		tv_close=(TextView) popupWindow_view.findViewById(R.id.tv_close);
		tv_share=(TextView) view.findViewById(R.id.tv_share);
		tv_guanzhu_fujianShangjia=(ImageView) view.findViewById(R.id.tv_guanzhu_fujianShangjia);
		rl_chakan_dianpu=(RelativeLayout) view.findViewById(R.id.rl_chakan_dianpu);
		rl_weidian=(RelativeLayout) view.findViewById(R.id.rl_weidian);
		rl_qianggou=(RelativeLayout) view.findViewById(R.id.rl_qianggou);
		rl_spend=(RelativeLayout) view.findViewById(R.id.rl_spend);
		ll_daohang=(LinearLayout) view.findViewById(R.id.ll_daohang);
		ll_mingpian=(LinearLayout) view.findViewById(R.id.ll_mingpian);
		ll_yuyue=(LinearLayout) view.findViewById(R.id.ll_yuyue);
		// "MoreKtvActivity" and "shouye" keep the full page; "adapter" hides the bottom action bar
		// and the comments area.
		if(fromWhere.equals("MoreKtvActivity")||fromWhere.equals("shouye")){
		
		}else if(fromWhere.equals("adapter")){
			
			ll_dibu.setVisibility(View.GONE);
			ll_no.setVisibility(View.GONE);
		}
		/**
		 * 动态的加载数据
		 */
		webview.loadUrl("http://shop-server.example/index.php?g=mobile&m=shop&a=part_info&shop_id="+shop_id);
		// One empty dialog is reused both as the business-card viewer and as the busy indicator
		// while favouriting.
		dialog = new AlertDialog.Builder(getActivity()).create();
	}
	public void initListener(){
		ll_call.setOnClickListener(this);
		ll_daohang2.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		tv_guanzhu_fujianShangjia.setOnClickListener(this);
		rl_chakan_dianpu.setOnClickListener(this);
		rl_qianggou.setOnClickListener(this);
		rl_spend.setOnClickListener(this);
		ll_mingpian.setOnClickListener(this);
		ll_daohang.setOnClickListener(this);
		tv_more_comments.setOnClickListener(this);
		ll_yuyue.setOnClickListener(this);
		rl_weidian.setOnClickListener(this);
	}
	/**
	 * 获取数据
	 */
	private void getData(){
		RequestQueue queue = QueuePool.getInstance().getQueue();
		StringRequest stringRequest;
		stringRequest = new StringRequest(Request.Method.GET, "http://shop-server.example/index.php?g=app&m=city&a=shopdetail&shop_id="+shop_id,
				 new Response.Listener<String>(){
			
			@Override
			public void onResponse(String s) {
				JSONObject josObect;
				// The fragment may have been detached before the response arrives; returning early
				// avoids touching a null activity or its resources.
				if(getActivity()==null){
					return;
				}
				try {
					Log.e("shop", "shop   "+s);
					josObect = new JSONObject(s);
					// Only status 200 fills the page; any other status shows the wait_moment toast
					// and leaves the views as they are.
					int status=josObect.getInt("status");
					if(status==200){
						JSONObject detail=josObect.getJSONObject("detail");
						 cate_id=detail.getString("cate_id");
						 lat = detail.getString("lat");
						 lng = detail.getString("lng");
						/*
						 * 商家头像*/
						 logo="http://shop-server.example/attachs/"+detail.getString("photo");
						 ImageLoader.getInstance().displayImage(logo, iv_icon);
						/*商家名字
						 * */
						 shop_names=detail.getString("shop_name");
						 kevEntity.setPhoto(logo);
						 kevEntity.setShop_name(shop_names);
						shop_name.setText(shop_names);
						/*
						 * 地址
						 * */
						 addr=detail.getString("addr");
						 kevEntity.setAddr(addr);
						tv_fujinshangjia_location.setText(addr);
						/*
						 * 电话
						 * */
						 tel = detail.getString("tel");
						tv_fujinshangjia_phone.setText(tel);
						/*
						 * 点击数
						 * */
						tv_views.setText("每天浏览量："+detail.getString("view")+"次");
						/*
						 * score_num  评论数量    tv_view_score
						 * */
						 score_num = detail.getString("score_num");
						tv_view_score.setText(score_num);
						 kevEntity.setScore(score_num);
						/*
						 * 收藏数量
						 * */
						tv_guanzhu.setText(detail.getString("fans_num"));
						/*
						 * 星级评分
						 * */
						int	score=detail.getInt("score")/10;
						// This overwrites the score_num set on the entity a few lines above, so
						// the saved entity holds the star value.
						kevEntity.setScore(score+"");
						rb_score.setProgress(score);//设置星级
						tv_frequency.setText(detail.getString("fans_num"));
						/*
						 * ex 对象，business_time 营业时间
						 * */
						JSONObject ex = josObect.getJSONObject("ex");
						// Business hours are what tv_frequency finally shows.
						tv_frequency.setText(ex.getString("business_time"));
						weidian_id = ex.getString("weidian_id");
						// weidian_id is saved to preferences and also kept in the field for the
						// rl_weidian and ll_yuyue branches.
						SharedPreferenceUtils.setWeiDian_id(getActivity(), weidian_id);
						/*
						 * weidian_id    anothershop //另外店铺
						 * */
						String anothershop_count=ex.getString("anothershop");
						// The other-shops count arrives as a string: "0" hides that row, and any
						// other value is put into the label, e.g. "3" gives a label naming 3
						// shops.
						if(!"0".equals(anothershop_count)){
							anothershop.setText("查看另外"+anothershop_count+"店铺");
						}else{
							rl_chakan_dianpu.setVisibility(View.GONE);
						}
						/**
						 * 是否有秒杀  tuan
						 * ex
						 * */
						String qiangou = ex.getString("tuan");
						// An empty tuan value hides the flash-sale row together with its divider.
						if(qiangou.equals("")){
							rl_qianggou.setVisibility(View.GONE);
							view_qiangogu.setVisibility(View.GONE);	
						}
						/**
						 * 是否有微店
						 * */
						String goods = ex.getString("goods");
						// The label chosen here decides ll_yuyue's action later: an empty goods
						// value gives "去预约" (booking) and sends the "weidian2" broadcast, any
						// other value gives "去购物" (shopping).
						if(goods.equals("")){
							tv_function.setText("去预约");
							rl_weidian.setVisibility(View.GONE);
							view_weidian.setVisibility(View.GONE);
							getActivity().sendBroadcast(new Intent("weidian2"));
						}else{
							rl_weidian.setVisibility(View.VISIBLE);
							view_weidian.setVisibility(View.VISIBLE);
							tv_function.setText("去购物");
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								/**
								 * 要去加载显示微店。。
								 */
								if(SharedPreferenceUtils.isFirst(getActivity())){
								Intent uploadintent=new Intent("weidian");
								getActivity().sendBroadcast(uploadintent);
								}
						}
						String coupon = ex.getString("coupon");
						/**
						 * 是否有消费券
						 */
						if(coupon.equals("")){
							rl_spend.setVisibility(View.GONE);
							view_spend.setVisibility(View.GONE);
						}
						// The image goes into the separately inflated business-card view, so it is
						// already loaded when the dialog opens.
						String weiixn_mingpian = ex.getString("wei_pic");
						ImageLoader.getInstance().displayImage(weiixn_mingpian, iv_weixin);
						/**
						 * 传值
						 */
						kevEntity.setComment_count(score_num);
						kevEntity.setShop_id(shop_id);
						// Saved only after every setter has run, so the stored entity matches what
						// the page shows.
						SharedPreferenceUtils.setEntity(kevEntity, getActivity());
						/*
						 * list 评论数组
						 * */
							try{
								// Cleared first because getData runs again after favouriting;
								// without this the comments would be appended a second time.
								listDatas.clear();
								JSONArray list = josObect.getJSONArray("list");
								// An empty list hides the comments area and leaves the adapter
								// unchanged.
								if(list.length()==0){
								ll_no.setVisibility(View.GONE);
							
							}else{
								for (int i = 0; i < list.length(); i++) {
									JSONObject ob = list.getJSONObject(i);
									FuJinShangjiaEntity entity=new FuJinShangjiaEntity();
									entity.setNickname(ob.getString("nickname"));
									entity.setContents(ob.getString("contents"));
									entity.setFace(ob.getString("face"));
									// Each pics entry is stored as its toString value, so the
									// adapter receives plain strings.
									JSONArray arra = ob.getJSONArray("pics");
									List<String> list2=new ArrayList<>();
									for (int j = 0; j < arra.length(); j++) {
										list2.add(arra.get(j).toString());
									}
										entity.setList(list2);
										listDatas.add(entity);
								}
								// A new adapter over the same list is set on each successful load.
								adapter = new FuJinShangjiaAdapter(listDatas, getActivity());
							    mlistview_shangjia.setAdapter(adapter);
							}
						
						}catch(Exception e){
							ll_no.setVisibility(View.GONE);
						}
	
					}else{
						Toast.makeText(getActivity(), getResources().getString(R.string.wait_moment),
								Toast.LENGTH_SHORT).show();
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
					queue.add(stringRequest);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 收藏
		 */
		case R.id.tv_guanzhu_fujianShangjia:
			// uid is read again because the one cached in initView may predate a login.
			if(isLogin()){
				uid=SharedPreferenceUtils.getUid(getActivity());
				guangZhuShangJia();			
			}else{
				Login();
			}
			break;
			/**
			 * 其他店面
			 */
		case R.id.rl_chakan_dianpu:
			Intent intent2=new Intent(getActivity(),OtherShopActivity.class);
			intent2.putExtra("shop_id", shop_id);
			intent2.putExtra("shop_name", shop_names);
			startActivity(intent2);
			break;
			/*
			 * 我要导航
			 * */
		case R.id.ll_daohang:
			// Coordinates, name and address are null until getData has succeeded; ll_daohang2
			// below sends the same extras to the same screen.
			Intent intentD=new Intent(getActivity(),ShangJiaMap.class);
			intentD.putExtra("lat", lat);
			intentD.putExtra("lng", lng);
			intentD.putExtra("shop_names", shop_names);
			intentD.putExtra("addr", addr);
			startActivity(intentD);
			break;
			/*
			 * ll_mingpian    weixin_view   显示微信名片
			 * */
		case R.id.ll_mingpian:
			// Shows the business-card view inflated in initView, whose image getData loaded from
			// wei_pic.
			dialog.show();
			dialog.setContentView(weixin_view);
			break;
			/*
			 * 秒杀
			 * */
		case R.id.rl_qianggou:
			if(isLogin()){
				Intent intent6=new  Intent(getActivity(),OnLineQiangGouSearchActivity.class);
				Log.e("qiang", ""+cate_id);
				intent6.putExtra("shop_id", shop_id);
				intent6.putExtra("cat_id", "");
				startActivity(intent6);
			}else{
				Login();
			}
			
			break;
			/**
			 * 微店
			 * */
		case R.id.rl_weidian:
			Intent intent5=new Intent(getActivity(),ShangJiaWeiDianActivity.class);
			intent5.putExtra("shop_name", shop_names);
			// The micro-shop screen receives the weidian id from the response's ex object under
			// the key "shop_id", not the page's shop_id.
			intent5.putExtra("shop_id", weidian_id);
			startActivity(intent5);
			break;
			/**
			 * 消费券
			 * */
		case R.id.rl_spend:
			if(isLogin()){
				intent=new Intent(getActivity(),YuYueActivity.class);
				intent.putExtra("shop_id", shop_id);
				startActivity(intent);
			}else{
				Login();
			}
			break;
			/**
			 * 更多评论
			 */
		case R.id.tv_more_comments:
			Intent intent4=new Intent(getActivity(),MoreCommentsActivity.class);
			Bundle bundle=new Bundle();
			// The count and id are set again before serializing, so the comments screen gets
			// current values even if the entity was built before a reload.
			kevEntity.setComment_count(score_num);
			kevEntity.setShop_id(shop_id);
			bundle.putSerializable("shop", kevEntity);
			intent4.putExtras(bundle);
			intent4.putExtra("shop_id", shop_id);
			intent4.putExtra("shop_name", shop_names);
			startActivity(intent4);
			break;
			/*
			 * 打开拨号界面
			 * */
		case R.id.ll_call:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent tell=new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:"+tel);
			tell.setData(data);
			startActivity(tell);
			break;
		case R.id.ll_daohang2:
			Intent intent=new Intent(getActivity(),ShangJiaMap.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("shop_names", shop_names);
			intent.putExtra("addr", addr);
			startActivity(intent);
			break;
			/**
			 * 分享
			 */
		case R.id.ll_share:
			share();
			break;
		case R.id.ll_yuyue:
			if(isLogin()){
			// The branch follows the label getData set; if no response has set either label yet, a
			// logged-in tap does nothing.
			if(tv_function.getText().equals("去购物")){
				Intent intent3=new Intent(getActivity(),ShangJiaWeiDianActivity.class);
				intent3.putExtra("shop_id", weidian_id);
				intent3.putExtra("shop_name", shop_names);
				startActivity(intent3);
			}else if(tv_function.getText().equals("去预约")){
				Intent intent3=new Intent(getActivity(),YuYueActivity.class);
				intent3.putExtra("shop_id", shop_id);
				startActivity(intent3);
			}
			}else{
				Login();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Shares the shop page through the OnekeyShare dialog, using the name, logo and shop_id that
	 * getData loaded; before that, name and image are null.
	 */
	private void share() {
		Log.e("url", "  setUrl  ==  "+"http://shop-server.example/mobile/mart/detail/shop_id/"+shop_id+".html");
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		// title标题，分享的标题
		oks.setTitle(shop_names);
		// titleUrl 标题链接
		oks.setTitleUrl("http://shop-server.example/mobile/shop/detail/shop_id/"+shop_id+".html");
		// text是分享文本
		oks.setText(shop_names);
		Log.e("url", "  setUrl  ==  "+"http://shop-server.example/mobile/shop/detail/shop_id/"+shop_id+".html");
		Log.e("url", "iamgeUrl ===  "+"http://shop-server.example/attachs/"+logo);
		oks.setUrl("http://shop-server.example/mobile/shop/detail/shop_id/"+shop_id+".html");
		// imageUrl网络地址来分享
		oks.setImageUrl(logo);
		// 分享的评论文本
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://shop-server.example/mobile/shop/detail/shop_id/"+shop_id+".html");

		// 启动分享GUI
		oks.show(getActivity());
	}
	/**
	 * 收藏商家
	 */
	private void guangZhuShangJia(){
		// The shared dialog acts as a busy indicator; it is closed in the finally block on a
		// response and in the error listener on failure.
		dialog.show();
		StringRequest stringRequest=new StringRequest(Request.Method.POST, "http://shop-server.example/index.php?g=app&m=person&a=addcollect",
        new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Log.e("guanzhu", string);
                JSONObject josobject;
                try {
                    if(getActivity()==null){
                    	return;
                    }
                    josobject=new JSONObject(string);
                    int status=josobject.getInt("status");
                    // Only status 200 sends the "shoucang" broadcast, but msg is shown for every
                    // status.
                    if(status==200){
                    	/*
                    	 * 请求成功，发送收藏广播
                    	 * */
                    	Intent intent=new Intent("shoucang");
                    	getActivity().sendBroadcast(intent);
                    }
                    // A missing msg throws JSONException, which skips the toast and the reload,
                    // yet the finally block still closes the dialog.
                    String msg=josobject.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					// Reloading brings back the updated favourite count; getData clears the
					// comment list first, so comments are not duplicated.
					getData();//刷新页面数据
                	
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally{
					dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
				// The toast needs an attached activity, but the dialog is dismissed in every case.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), getResources().getString(R.string.wait_moment),
							Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
            }
        }){
 
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("uid", uid);
                map.put("shop_id", shop_id);
                return map;
            }
        };
    	// Added to the queue field created in initView.
    	queue.add(stringRequest);
		
	}
    /**
     * Builds a focusable, full-width popup over the share-button layout; touching its content
     * dismisses it and clears the field, so the next getPopupWindow call builds a new one.
     */
    private void initPopWindow()
    {
    	popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_off));
    }
    
    @SuppressWarnings("deprecation")
	private void getPopupWindow(){
    	// Dismisses the popup if one exists, otherwise builds it; it never shows the popup.
    	if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopWindow();
		}
    	
    }
    /**
	 * 判断是否登录
	 */
	public boolean isLogin(){
		// Login state comes only from shared preferences, not from a server check.
		return SharedPreferenceUtils.isLogin(getActivity());
	}
	/**
	 * 提醒用户登录
	 */
	public void Login(){
		// The positive button opens LoginActivity through Constanst.startIntent, the negative one
		// only closes the dialog, and a tap outside also cancels it.
		android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(getActivity());
    	builder.setMessage("您还没有登录，请您登录");
    	builder.setPositiveButton("立刻登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Constanst.startIntent(getActivity(), LoginActivity.class);
			}
		});
    	builder.setNegativeButton("再等等", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}
}
