/*
 * Shows the current user's shopping cart, lets the user change quantities and points or remove
 * items, and submits the order for payment. setData loads the cart over HTTP and fills three lists
 * that run in parallel with listDatas, one per item: quantity, points and unit price. It then
 * builds the adapter and shows the total. The adapter reports edits through handler, which updates
 * those lists and recomputes the total; a removal calls the cancel endpoint and then reloads. The
 * pay button joins quantities and points into the order URL, saves the order id and amount to
 * preferences and opens PayOrderSetActivity. An OK result from that screen closes this one with
 * result 300.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.GuWuCheAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.GouWuSonEntity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GouWuCheActivity extends BaseActivity implements
		View.OnClickListener {
	private String cookies;
	private RequestQueue queue;
	private TextView tv_name_share,ib_shouye,tv_back;
	@ViewInject(R.id.lv_list)
	private ListView lv_list;
	/**
	 * Recomputed by setCacle as the sum of unit price times quantity; the order info stores it
	 * times 100, rounded.
	 */
	private float sumMoney=0;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	private List<GouWuSonEntity> listDatas;
	private Dialog dialog;
	private String uid;
	private GuWuCheAdapter adapter;
	/**
	 * fenMap, moneyMap and numMap are indexed by cart position and are rebuilt together with
	 * listDatas, so index i in each refers to the same item.
	 */
	private List<Integer> fenMap; //积分合集
	private List<Float> moneyMap; //金钱合集
	private StringBuffer jifenBuffer;
	private List<Integer> numMap; //数量合集
	private StringBuffer numBuffer;
	/**
	 * Read from the cart response and parsed as an int when the order info is stored, so the
	 * server must send a number here.
	 */
	private String mexpress;
	/**
	 * Set by handler message 2 just before cancleOrder reads both to build its request and to
	 * remove the item.
	 */
	private int position,goods_id;
	@ViewInject(R.id.tv_spend_money)
	private TextView tv_spend_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gou_wu_che);
		ViewUtils.inject(this);
		initView();
		initListener();
		setData();
	}

	@ViewInject(R.id.id_goupay)
	private TextView id_goupay;

	@Override
	public void initView() {
		// The lists are created here, before setData runs, so its response handler can clear and
		// refill them.
		fenMap=new ArrayList<Integer>();
		numMap=new ArrayList<Integer>();
		moneyMap=new ArrayList<Float>();
		dialog=Loading.getLoding(this);
		// This queue is shared by setCacle and cancleOrder; its HttpClient keeps cookies in a
		// preference-backed store.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new PreferencesCookieStore(this);
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		queue= Volley.newRequestQueue(this,httpStack);
		listDatas = new ArrayList<GouWuSonEntity>();
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_name_share = (TextView) findViewById(R.id.tv_name_share);
		ib_shouye = (TextView) findViewById(R.id.ib_shouye);
		tv_name_share.setText("购物车");
		ib_shouye.setVisibility(View.INVISIBLE);



	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		id_goupay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_back:
			finish();
			break;
		case R.id.id_goupay:
			setCacle();
			break;

		default:
			break;
		}

	}
	private void setData() {
		dialog.show();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new PreferencesCookieStore(this);
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		// Each call builds a fresh queue with the same cookie setup, including the reload after an
		// item is removed.
		RequestQueue q= Volley.newRequestQueue(this,httpStack);

		Log.e("url", "http://shop.example/index.php?g=app&m=person&a=cart&uid="+uid);
		StringRequest request = new StringRequest(Method.GET, "http://shop.example/index.php?g=app&m=person&a=cart&uid="+getUid(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.e("url", response);
					JSONObject object = new JSONObject(response);
					if (object.getInt("status")==200) {
						// Only the first shop entry in "list" is shown; its "glist" array holds
						// the cart items.
						JSONObject obj = object.getJSONArray("list").getJSONObject(0);
						tv_name.setText(obj.getString("shop_name"));
						mexpress = obj.getString("mexpress");
						JSONArray garray = obj.getJSONArray("glist");
						// Replaces listDatas with a new list, which is why the adapter is rebuilt
						// below rather than notified.
						listDatas=JSON.parseArray(garray.toString(), GouWuSonEntity.class);
						// 重新加载时先清空旧的合集
						numMap.clear();
						fenMap.clear();
						moneyMap.clear();
						for (int i = 0; i < listDatas.size(); i++) {
							numMap.add(i, listDatas.get(i).getBuy_num());
							fenMap.add(i, 0);
							// Unit price is derived from the line total: total_money 30.0 with
							// buy_num 3 gives 10.0.
							moneyMap.add(i, (listDatas.get(i).getTotal_money()/listDatas.get(i).getBuy_num()));
						}
						getSuMoney();
						adapter=new GuWuCheAdapter(listDatas,GouWuCheActivity.this,handler);
						lv_list.setAdapter(adapter);
					}else{
						Log.e("url", object.getString("msg"));
						show(object.getString("msg"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}finally{
					// The loading dialog closes whether parsing succeeded or threw.
					dialog.dismiss();
				}

				Log.e("car", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				show(getResources().getString(R.string.wait_moment));
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// Reads the stored cookie on every send and also updates the cookies field, which
				// setCacle later sends unchanged.
				cookies = SharedPreferenceUtils.getCookie(GouWuCheActivity.this);
				map.put("Cookie", cookies);
				return map;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				Map<String, String> responseHeaders = response.headers;
				// Only the first header whose name contains Set-Cookie is saved to preferences.
				for (String s : responseHeaders.keySet()) {
					if(s.contains("Set-Cookie")){
						cookies = response.headers.get(s);
						SharedPreferenceUtils.setCookie(cookies, GouWuCheActivity.this);
						break;
					}
				}
				return super.parseNetworkResponse(response);
			}

		};
		q.add(request);
	}

	/**
	 * Sums quantity times unit price over all items: quantities [2,1] and prices [10.0,5.5] show
	 * 25.5.
	 */
	private void getSuMoney(){
		float money=0;
		for (int i = 0; i < moneyMap.size(); i++) {
			Log.e("money", "position  == "+i+"   "+moneyMap.get(i)+"");
			float floatValue = moneyMap.get(i);
			 money = numMap.get(i)*floatValue+money;
		}
		tv_spend_money.setText(roundMoney(money)+"");
	}

	private float roundMoney(float  mon){
		// HALF_UP at two places, so 25.456 becomes 25.46 before it is turned back into a float.
		BigDecimal setScale = new BigDecimal(mon).setScale(2, BigDecimal.ROUND_HALF_UP);
		return setScale.floatValue();
	}

	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg2 is the item index, arg1 the new quantity and "money" the new line total. The
			// quantity is stored first, so 30.0 with quantity 3 gives a unit price of 10.0.
			case 0:
				numMap.set(msg.arg2, msg.arg1);
				Log.e("money", msg.getData().getFloat("money")+"  po  "+msg.arg2+"");
				moneyMap.set(msg.arg2, msg.getData().getFloat("money") / numMap.get(msg.arg2));
				getSuMoney();  //刷新Ui
				break;

			// arg1 is the points value for item arg2; the unit price is recomputed from "money"
			// divided by the current quantity.
			case 1:
				Log.e("jifen", msg.arg2+"    "+msg.arg1);
				fenMap.set(msg.arg2, msg.arg1);
				moneyMap.set(msg.arg2, msg.getData().getFloat("money") / numMap.get(msg.arg2));
				cacluteJiFen();
				getSuMoney();
				break;

			// arg1 is the list position; the goods id string from that entry is parsed as an int
			// for the cancel request.
			case 2 : //取消商品
				position=msg.arg1;
				goods_id = Integer.parseInt(listDatas.get(position).getGoods_id());
				cancleOrder();

				break;

			default:
				break;
			}
		};
	};

	private void cacluteJiFen() {
		
	}

	private void setCacle(){ //提交订单并跳转支付
		jifenBuffer=new StringBuffer();
		numBuffer=new StringBuffer();
		for (int i = 0; i < numMap.size(); i++) {
			// The comma is left off at the last index, so quantities [2,1,3] join as "2,1,3". This
			// works because fenMap has the same length as numMap.
			if (i==fenMap.size()-1) {
				jifenBuffer.append(fenMap.get(i));
				numBuffer.append(numMap.get(i));
			}else {
				jifenBuffer.append(fenMap.get(i)+",");
				numBuffer.append(numMap.get(i)+",");
			}
		}
		// The total is rebuilt from scratch so repeated taps don't add onto the previous sum.
		sumMoney=0;
		for (int j = 0; j < moneyMap.size(); j++) {
			 sumMoney = sumMoney+moneyMap.get(j)*numMap.get(j);
		}

		String url = "http://shop.example/index.php?g=app&m=person&a=order&num="+numBuffer.toString()+"&uid="+getUid();
		String ptype = SharedPreferenceUtils.getPtype(this);
		String actype = "0";
		// An empty ptype uses the person order endpoint. "0" and "1" use acgoodorder with actype 1
		// and 2, and any other value keeps the person URL set above.
		if (ptype.equals("")) {
			url="http://shop.example/index.php?g=app&m=person&a=order&num="+numBuffer.toString()+"&uid="+getUid();
		}else if (ptype.equals("0")) {
			actype = "1";
			url="http://shop.example/index.php?g=app&m=city&a=acgoodorder&num="+numBuffer.toString()+"&uid="+getUid()+"&actype="+actype;
		}else if (ptype.equals("1")) {
			actype = "2";
			url="http://shop.example/index.php?g=app&m=city&a=acgoodorder&num="+numBuffer.toString()+"&uid="+getUid()+"&actype="+actype;
		}
		
		// Points are appended whichever endpoint was chosen.
		url += "&jifen=" + jifenBuffer;
		Log.e("jifen", url);
		StringRequest request= new StringRequest(Method.GET,url,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Log.e("jifen", response);
					JSONObject object = new JSONObject(response);
					if (object.getInt("status")==200) {
						show(object.getString("msg"));
						numBuffer.setLength(0);
						int orderid=0 ;
						// When order_id is missing or not an int, log_id is used; if that fails
						// too, the outer catch handles the JSONException.
						try {
							orderid = object.getInt("order_id");
						} catch (Exception e) {
							orderid = object.getInt("log_id");
						}
						// The amount is stored in hundredths: a total of 25.5 is stored as 2550.0.
						SharedPreferenceUtils.setOrderInfo(orderid+"", roundMoney(sumMoney*100), Integer.parseInt(mexpress), 0, GouWuCheActivity.this);
						Intent intent = new Intent(getApplicationContext(), PayOrderSetActivity.class);
						// The request code is 200; onActivityResult closes this screen when
						// payment returns OK.
						startActivityForResult(intent, 200);
					}else{
						show(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// Sends the cookie held in the field, as last set by setData's headers or response
				// parsing, without re-reading preferences.
				map.put("Cookie", cookies);
				return map;
			}
		};
		queue.add(request);
	}
	
	private void cancleOrder(){
		dialog.show();
		StringRequest request = new StringRequest(Method.GET, Constant.CANCLEE+"&uid="+getUid()+"&goods_id="+goods_id, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("status")==200) {
						show(object.getString("msg"));
						// The item is removed from all four lists at the same index to keep them
						// aligned, then setData reloads the cart from the server.
						listDatas.remove(position);
						numMap.remove(position);
						fenMap.remove(position);
						moneyMap.remove(position);
						getSuMoney();
						adapter.notifyDataSetChanged();
						setData();
					}else{
						show(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				show(getResources().getString(R.string.wait_moment));
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				cookies = SharedPreferenceUtils.getCookie(GouWuCheActivity.this);
				map.put("Cookie", cookies);
				return map;
			}
		};
		queue.add(request);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result sets result 300 and finishes.
		if (resultCode==RESULT_OK) {
			setResult(300);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
