/*
 * Pay-password setup screen: two six-character entries are checked locally, then POSTed with the
 * user id to setpaypwd through the shared queue from QueuePool. A loading dialog covers the
 * request. On status 200 the returned paypwd is stored through SharedPreferenceUtils and the
 * screen closes. Otherwise the server's msg or a wait message is shown.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.MyTextUtils;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.http.QueuePool;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiFuPwdActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.et_first)
	private EditText et_first;
	@ViewInject(R.id.et_second)
	private EditText et_second;
	/**
	 * Not injected; initView looks it up with findViewById, which must happen before initListener
	 * attaches the click handler.
	 */
	private TextView tv_weixin_pay;
	private Dialog dialog;
	/**
	 * Read in initView, though the request parameters use getUid() instead.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_fu_pwd);
		ViewUtils.inject(this);
		initView();
		initListener();
	}
	
	@Override
	public void initView() {
		dialog = Loading.getLoding(this);
		ib_shouye.setVisibility(View.INVISIBLE);
		uid = SharedPreferenceUtils.getUid(this);
		tv_name_share.setText("设定支付密码");
		tv_weixin_pay = (TextView) findViewById(R.id.tv_weixin_pay);
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_weixin_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_weixin_pay:
			if(checkCode()){
				chagePass();
			}
			break;
		case R.id.tv_back:
			finish();
			break;
			
		}
		
	}
	/**
	 * Passes only when both trimmed entries measure 6 by MyTextUtils.getSize. Equality of the two
	 * is not checked here; both go to the server as newpwd and pwd2.
	 */
	private boolean checkCode() {
		boolean isSuccess = false;
				if(MyTextUtils.getSize(et_first.getText().toString().trim())== 6
						&& MyTextUtils.getSize(et_second.getText().toString().trim())== 6){
			isSuccess =  true;
		}else{
			show("请输入正确的信息");
		}
		return isSuccess;
		
	}
	private void chagePass() {
		Log.e("pass", "'dddddddddddd  dd  ");
		Log.e("pass", "'dddddddddddd   ");
		// Shown before queuing; every response path dismisses it, through the finally block or the
		// error listener.
		dialog.show();
		RequestQueue queue = QueuePool.getInstance().getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, "https://shop.example/index.php?g=app&m=person&a=setpaypwd",new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.e("pass", "setpaypwd answered");
						JSONObject object;
						try {
							object = new JSONObject(s);
							if (object.getInt("status") == 200) {
								show("设定成功");
								// Saves the paypwd value from the reply, not the text typed here.
								SharedPreferenceUtils.setUserInfoINfoPwd(ZhiFuPwdActivity.this, object.getString("paypwd"));
								finish();
								
							}else{
								show(object.getString("msg"));
								Log.e("pass", object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally{
							// Runs after success, server rejection and JSON errors alike, so the
							// dialog never stays up after a reply.
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						show(getResources().getString(R.string.wait_moment));
						dialog.dismiss();
					}
				}){
					@Override
					protected java.util.Map<String, String> getParams()
							throws AuthFailureError {

						java.util.Map<String, String> map = new HashMap<>();
						Log.e("pass", "uid  =  "+getUid());
						map.put("uid", getUid());
						map.put("newpwd", et_first.getText().toString().trim());
						map.put("pwd2", et_second.getText().toString().trim());
						return map;
					};
			};
			queue.add(stringRequest);
	}

	

}
