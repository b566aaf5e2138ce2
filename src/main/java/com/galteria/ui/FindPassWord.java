/*
 * Recovers a login password in two steps: first an SMS code is sent to the entered phone by POST,
 * then the phone and code are submitted by GET. Both requests share one HttpUtils with a 3000
 * timeout and cache expiry 0. Each shows a loading dialog that is dismissed in the failure
 * callback or in the success callback's finally block. The server's reply text is shown to the
 * user through show.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/** 找回密码 */
public class FindPassWord extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled by ViewUtils.inject in onCreate; tv_back is looked up by hand in initView instead.
	 * Both must happen before initListener runs.
	 */
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.tv_getcode)
	private TextView tv_getcode;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.bt_change)
	private Button bt_change;
	private TextView tv_back;
	private String uid;
	private HttpUtils httputils;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_word);
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	@Override
	public void initView() {
		uid = SharedPreferenceUtils.getUid(this);
		httputils = new HttpUtils(3000);
		// An expiry of 0 keeps a repeated identical GET from being answered out of the library's
		// cache.
		httputils.configCurrentHttpCacheExpiry(0);
		dialog = Loading.getLoding(this);
		tv_back = (TextView) findViewById(R.id.tv_back);
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
		bt_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_getcode:
			getCode();
			break;
		case R.id.bt_change:
			commitChange();
			break;
		}
	}

	/** 提交 */
	private void commitChange() {
		dialog.show();
		// 找回密码
		httputils.send(
				HttpRequest.HttpMethod.GET,
				"https://api.example/index.php?g=app&m=person&a=newpwd&account="
						+ et_phone.getText().toString() + "&scode="
						+ et_code.getText().toString(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
						show(getResources().getString(R.string.wait_moment));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject object;
						try {
							object = new JSONObject(json);
							if (object.getInt("status") == 200) {
								show(object.getString("msg"));
							} else {
								show(object.getString("msg"));
							}

						} catch (JSONException e) {
							// A reply that is not JSON is only printed, so the user sees no
							// message, but the dialog is still dismissed.
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * Runs on its own and does not check the phone field; the user is expected to fetch a code
	 * before tapping bt_change.
	 */
	private void getCode() {
		dialog.show();
		// 发送验证码
		httputils.send(
				HttpRequest.HttpMethod.POST,
				"https://api.example/index.php?g=app&m=person&a=sendsms&mobile="
						+ et_phone.getText(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
						show(getResources().getString(R.string.wait_moment));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject object;
						try {
							object = new JSONObject(json);
							// Status 200 shows a fixed confirmation; any other status shows the
							// server's msg.
							if (object.getInt("status") == 200) {
								show("验证码已经发送");
							} else {
								show(object.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}
					}
				});
	}
}
