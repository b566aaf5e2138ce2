/*
 * Pay-now screen: the "logs_id" extra from the starting intent is kept and POSTed as the only
 * parameter to the payment endpoint when the commit button is tapped. The response and error
 * listeners leave the screen unchanged.
 */
package com.galteria.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ZhiFuRightNowActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.tv_pay_spend)
	private TextView tv_pay_spend;
	@ViewInject(R.id.tv_pay_reason)
	private TextView tv_pay_reason;
	@ViewInject(R.id.tv_commit)
	private TextView tv_commit;
	/**
	 * Taken from the intent in onCreate; null if the caller did not supply "logs_id".
	 */
	private String logs_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_fu_right_now);
		ViewUtils.inject(this);
		logs_id = getIntent().getStringExtra("logs_id");
		initView();
		initListener();
	}
	
	
	@Override
	public void initView() {
		ib_shouye.setVisibility(View.INVISIBLE);
		tv_name_share.setText("立即支付");
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			commitPay();
			break;
		case R.id.tv_back:
			finish();
			break;
		}
	}

	private void commitPay() {
		// A new RequestQueue is created on every tap rather than reused across requests.
		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest request = new StringRequest(Method.POST,
				"https://shop.example/index.php?g=app&m=person&a=payment&",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("logs_id", logs_id);
				return map;
			};
		};
		queue.add(request);
	}
}
