/*
 * Balance top-up screen: the available payment methods are loaded by GET, and the pay button
 * checks that the amount is 100 or a multiple of 100. It then disables itself and POSTs uid, money
 * and the selected method code to create a top-up record. On status 200 the returned log_id is
 * kept and choiceZhiFu starts the matching payment flow. The screen listens for a global "faile"
 * broadcast, which re-enables the button, and a local "success1" broadcast, which announces
 * success, re-broadcasts a global "success" and closes the screen. Both registrations are made in
 * onCreate and undone in onDestroy.
 */
package com.galteria.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.adapter.GZhiFuAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.ZhifuEntity;
import com.galteria.galteria2.R;
import com.galteria.pay.PayActivity;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**余额充值
 */
public class YuEChargeActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.et_price)
	private EditText et_price;
	@ViewInject(R.id.tv_weixin_pay)
	private TextView tv_weixin_pay;
	
	@ViewInject(R.id.mlv_zhifu)
	private MListView mlv_zhifu;
	
	/**
	 * Created in initView and shared by every request this screen sends.
	 */
	private RequestQueue queue;
	
	private GZhiFuAdapter zadapter;
	/**
	 * Stays null until getZhiFu's response arrives; the item click handler reads from it by
	 * position.
	 */
	private List<ZhifuEntity>  zhifuDatas;
	
	/**
	 * Holds the log_id returned by moneypay_new; choiceZhiFu, getpay and huidiao append it to
	 * callback URLs and pass it as the order number.
	 */
	private Integer order_id;
	/**
	 * Passed to GZhiFuAdapter; its handleMessage only calls super, so messages sent to it change
	 * nothing here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
		
	};
	/**
	 * Sent as the "code" parameter and switched on in choiceZhiFu; it stays empty until the method
	 * list loads (first entry) or a row is tapped.
	 */
	private String zhifu_code = "";
	private MyBroatCateReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yu_echarge);
		ViewUtils.inject(this);
		receiver = new MyBroatCateReceiver();
	    IntentFilter filter = new IntentFilter();
	    // The same receiver object is registered twice: system-wide for "faile" here, and through
	    // LocalBroadcastManager for "success1" below, so onDestroy has to undo both.
	    filter.addAction("faile");//只有持有相同的action的接受者才能接收此广播
	    registerReceiver(receiver, filter);
	    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("success1"));
		initView();
		initListener();
		getZhiFu();
	}
	@Override
	public void initView() {
		queue = Volley.newRequestQueue(this);
		ib_shouye.setVisibility(View.INVISIBLE);
		tv_name_share.setText("余额充值");
		istrue();
	}
	
	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_weixin_pay.setOnClickListener(this);
		mlv_zhifu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Log.e("pay", position+"");
				// The adapter is told the chosen row, and the list is redrawn so the selection
				// mark moves.
				zadapter.setPosition(position);
				zhifu_code = zhifuDatas.get(position).getCode();
				zadapter.notifyDataSetChanged();
			}
		});
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_weixin_pay:
				try {
					// Float parsing means "300" and "300.0" pass, while "250" fails on 250 % 100 =
					// 50 and "50" fails the >= 100 check; empty or non-numeric text throws and
					// lands in the catch with the same message.
					if(Float.parseFloat(et_price.getText().toString())>=100 && Float.parseFloat(et_price.getText().toString())%100 ==0){
						getZhiFuCall();
					}else{
						show("充值金额为100元,或者100的倍数");
					}
				} catch (NumberFormatException e) {
					//金额为空或不是数字
					show("充值金额为100元,或者100的倍数");
				}
				break;
			case R.id.tv_back:
				finish();
				break;

		}
		
	}
	/**
	 * Handles the two broadcasts registered in onCreate: "success1" ends the flow successfully,
	 * and "faile" only makes the pay button usable again.
	 */
	public class MyBroatCateReceiver  extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("huidiao", "ddd   ====    "+ action);
			if(action.equals("success1")){
				show("充值成功");
				// Re-sent as a global "success" so that other screens registered for that action
				// learn the balance changed.
				Intent intents = new Intent("success");//只有持有相同的action的接受者才能接收此广播
				sendBroadcast(intents);
				istrue();
				finish();
			}
			if(action.equals("faile")){
				istrue();
			}
		}
		
	}
	/**
	 * Makes the pay button clickable again and red; called after every failure path and on either
	 * broadcast.
	 */
	private void istrue() {
		tv_weixin_pay.setClickable(true);
		tv_weixin_pay.setBackgroundColor(getResources().getColor(R.color.red));
	}
	/**
	 * Called before the POST so the button can't be clicked again until a response or broadcast
	 * runs istrue.
	 */
	private void isFalse() {
		tv_weixin_pay.setClickable(false);
		tv_weixin_pay.setBackgroundColor(getResources().getColor(R.color.gray));
	}

	/**
	 * On status 200 the "payname" array is parsed by fastjson into ZhifuEntity objects and shown
	 * through a new adapter, and the first entry's code becomes the default choice.
	 */
	private void getZhiFu() {
		StringRequest string = new StringRequest(Method.GET, "http://shop.example/index.php?g=app&m=city&a=getctype",new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					Log.e("address",s);
					JSONObject object;
					try {
						object = new JSONObject(s);
						if (object.getInt("status") == 200) {
							JSONArray array = object.getJSONArray("payname");
							zhifuDatas = JSON.parseArray(array.toString(), ZhifuEntity.class);
							zadapter = new GZhiFuAdapter(zhifuDatas, YuEChargeActivity.this, handler);
							mlv_zhifu.setAdapter(zadapter);
							zhifu_code = zhifuDatas.get(0).getCode();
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
		queue.add(string);
	}
	/**
	 * Flow: disable button, POST the amount, then on status 200 hand off to choiceZhiFu; a non-200
	 * status, unparsable JSON or a network error each show a message and re-enable the button.
	 */
	private void getZhiFuCall() {
		Log.e("istrue", "  dddddddddddddddddddddd");
		isFalse();
		StringRequest string = new StringRequest(Method.POST, "http://shop.example/index.php?g=app&m=city&a=moneypay_new",new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.e("action", s);
				JSONObject object;
				try {
					object = new JSONObject(s);
					if(object.getInt("status") == 200){
						order_id = object.getInt("log_id");
						Log.e("action", order_id+"");
						choiceZhiFu(zhifu_code);
					}else{
						show(object.getString("msg"));
						istrue();
					}
				} catch (JSONException  e) {					
					e.printStackTrace();
					show("充值失败，请稍候再试");
					istrue();
				}
			
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				show("充值失败，请稍候再试");
				istrue();
			}
		}){
			@Override
			protected Map<String , String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("uid",getUid());
				Log.e("action", "money"+ et_price.getText().toString().trim());
				map.put("money",et_price.getText().toString().trim());
				map.put("code",zhifu_code);
				return map;
			}
		};
		queue.add(string);
	}
	/**
	 * Starts the Alipay flow using Constant.ZHIFU_HUIDIAO as callback, without appending order_id,
	 * unlike choiceZhiFu.
	 */
	private void getpay() {
		PayActivity pay = new PayActivity("马斯洛", et_price.getText().toString()+"",
				"示例商务公司", Constant.ZHIFU_HUIDIAO,this,order_id+"");
		pay.openApay();
	}

	/**
	 * Only "alipay" does anything, starting PayActivity with ZHIFU_HUIDIAO2 plus order_id as
	 * callback; "weixin" and any other code leave the button disabled until a broadcast arrives.
	 */
	private void choiceZhiFu(String code) {
		switch (code) {

			case "alipay":
				Log.e("dingdan", getOderId());
				PayActivity pay = new PayActivity("马斯洛", et_price.getText().toString()+"",
						"示例商务公司", Constant.ZHIFU_HUIDIAO2+ order_id, YuEChargeActivity.this,order_id+"");
				pay.openApay();
				break;
			case "weixin":
				break;
		}

	}
	/**
	 * Builds six random digits, each 0–8 because (int)(Math.random() * 9) never reaches 9, e.g.
	 * "305817"; the result is only logged.
	 */
	private String getOderId() {
		StringBuffer order_id = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			int num = (int) (Math.random() * 9);
			order_id.append(num);
		}
		return order_id.toString();
	}

	//去回调
	private void huidiao() {
		Log.e("huidiao", "  ddd     "+order_id);
		// GETs the callback URL for order_id; on status 200 it announces success, sends the global
		// "success" broadcast and finishes.
		StringRequest string = new StringRequest(Method.GET, Constant.ZHIFU_HUIDIAO2+ order_id,new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.e("huidiao", s);
				JSONObject object;
				try {
					object = new JSONObject(s);
					if(object.getInt("status") == 200){
						show("充值成功");
						Intent intent = new Intent("success");//只有持有相同的action的接受者才能接收此广播
						sendBroadcast(intent);
						finish();
					}
				} catch (JSONException  e) {
					e.printStackTrace();
				}
				finally{
					// Runs after any parsed or unparsable response, so the button is re-enabled
					// even when the screen is finishing.
					istrue();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				show("充值失败，请稍候再试");
			}
		});
		queue.add(string);
	}

	@Override
	protected void onDestroy() {
		// Both registrations from onCreate are removed here, one per manager.
		unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
