/*
 * Runs the phone-number sign-up screen. The user requests an SMS code, fills in the number, the
 * code and two passwords, accepts the agreement and submits. Both server calls share one HttpUtils
 * instance and one loading dialog, which is shown before each send and dismissed on every callback
 * path. A successful code request starts a background thread that posts one message per second to
 * the handler, and the handler keeps the code button disabled with a countdown until the count
 * reaches zero. Registration runs only after the agreement box is checked and checkInfoIsCorrect's
 * length checks pass, and a status of 200 closes the screen.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.MyTextUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView tv_back;// 返回

	private TextView tv_getcode;// 获取验证码按钮

	private Button bt_login;// 注册按钮

	private EditText et_phone_number;// 手机号码

	private EditText et_password_two;// 再次确认密码输入框

	private EditText et_check_code;// 验证码输入框

	private EditText et_password;// 密码输入框

	private CheckBox rb_password_two;

	private CheckBox cb_agree;

	private CheckBox rb_password;

	private boolean isCheckek = false;

	/**
	 * Loading dialog shared by both requests; it is created in initView, so it exists before any
	 * click handler can run.
	 */
	private Dialog dialog;

	private HttpUtils httputils;

	/**
	 * Phone-number character count taken on the last code-button click; it is only read inside
	 * onClick.
	 */
	private int length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initListener();
	}

	/**
	 * 获取验证码
	 */
	private void getCheckCode() {
		// The phone text is appended to the query string as typed; the click handler has already
		// required at least 11 characters, and longer input is sent as well.
		dialog.show();
		httputils
				.send(HttpRequest.HttpMethod.POST,
						"https://api.example"
								+ "/index.php?g=app&m=person&a=sendsms&mobile="
								+ et_phone_number.getText(),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								try {
									JSONObject object = new JSONObject(json);
									// The reply must be JSON with an integer status. 200 starts
									// the countdown, and any other status shows the server's msg
									// text. Malformed JSON is only printed, and finally still
									// closes the dialog.
									if(object.getInt("status")==200)
									{
										show("验证码已经发送");
										statThread();
									}
									else
									{
										show(object.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}finally
								{
									dialog.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								dialog.dismiss();
								show(getResources().getString(R.string.wait_moment));
							}
						});
	}

	/**
	 * Counts from 90 down to 0 and sleeps one second before each message, so the handler gets 91
	 * messages and the button is enabled again about 91 seconds after the code was sent. An
	 * interrupt only cuts that one sleep short; the loop keeps going.
	 */
	private void statThread() {
		Thread thread = new Thread() {
			public void run() {
				int i = 90;
				while (i >= 0) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(i);
					i--;
				}
			};
		};
		thread.start();
	}

	/**
	 * 用于接受线程发来的消息 （计时器）
	 */
	private Handler handler = new Handler() {
		// msg.what carries the remaining seconds. Any value above zero disables the button and
		// shows the count, and zero restores the send label and enables the button. The handler is
		// built on the main thread, so these view changes run there even though the counter thread
		// sends the messages.
		public void handleMessage(Message msg) {
			int length = msg.what;
			if (length > 0) {
				tv_getcode.setEnabled(false);
				tv_getcode.setText("从新发送（" + length + ")秒");
			} else {
				tv_getcode.setEnabled(true);
				tv_getcode.setText("发送验证码");
			}
		};
	};

	@Override
	public void initView() {
		dialog = Loading.getLoding(RegisterActivity.this);
		// The argument is the connection timeout in milliseconds.
		httputils = new HttpUtils(3000);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		bt_login = (Button) findViewById(R.id.bt_login);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_password_two = (EditText) findViewById(R.id.et_password_two);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
		et_password = (EditText) findViewById(R.id.et_password);
		rb_password_two = (CheckBox) findViewById(R.id.rb_password_two);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		rb_password = (CheckBox) findViewById(R.id.rb_password);
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		rb_password.setOnCheckedChangeListener(this);
		rb_password_two.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一界面
		case R.id.tv_back:
			finish();
			break;
		// 获取验证码
		case R.id.tv_getcode:
			// This is only a lower bound: 10 characters are rejected, while 11 or more go on to
			// request a code. The exact 11-character check happens at registration.
			length = et_phone_number.getText().toString().length();
			if (length < 11) {
				show("请输入正确的手机号码");
			} else {
				getCheckCode();
			}
			break;
		// 注册
		case R.id.bt_login:
			// The agreement checkbox gates registration before any field is checked.
			if(isAgreePay())
			{
				checkInfoIsCorrect();
			}else
			{
				show("请同意相关协议");
			}
			break;
		default:
			break;
		}
	}

	private boolean isAgreePay() {
		return cb_agree.isChecked();
	}

	/**
	 * 判断信息是否合法
	 */
	private void checkInfoIsCorrect() {
		// Checks run in order and stop at the first failure: phone exactly 11, code exactly 6, and
		// each password at least 6, all as measured by MyTextUtils.getSize. Both passwords are
		// sent, so the server receives password and password2.
		if (MyTextUtils.getSize(et_phone_number.getText().toString()) != 11) {
			show("请输入正确的手机号码");
		} 
		else if (MyTextUtils.getSize(et_check_code.getText().toString())!=6) {
			show("请输入正确的验证码");
		}
		else if (MyTextUtils.getSize(et_password.getText().toString()) < 6) {
			show("请设置正确的密码");
		} else if (MyTextUtils.getSize(et_password_two.getText().toString()) < 6) {
			show("请再次输入密码");
		}
		else {
			Log.e("'re","http://api.example"
					+ "/index.php?g=app&m=person&a=register&account="
					+ et_phone_number.getText() + "&scode="
					+ et_check_code.getText());
			register();
		}
	}

	/**
	 * 验证信息成功，像服务器注册
	 */
	private void register() {
		dialog.show();
		// Sets the xUtils response-cache expiry to 50 before this POST.
		httputils.configCurrentHttpCacheExpiry(50);
		// Here the number and code travel as form body fields, unlike the SMS request, which puts
		// the number in the URL.
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", et_phone_number.getText().toString());
		params.addBodyParameter("password", et_password.getText().toString());
		params.addBodyParameter("password2", et_password_two.getText().toString());
		params.addBodyParameter("scode", et_check_code.getText().toString());
		httputils
				.send(HttpRequest.HttpMethod.POST,
						"https://api.example"
								+ "/index.php?g=app&m=person&a=register",
						params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								Log.e("re", json);
								try {
									JSONObject object = new JSONObject(json);
									Log.e("re", object.getString("msg"));
									// 注册成功
									if (object.getInt("status") == 200) {
										show("注册成功");
										finish();
									} else {
										// 服务器提示错误
										show(object.getString("msg"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}finally
								{
									dialog.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								dialog.dismiss();
								show(getResources().getString(R.string.wait_moment));
							}
						});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox switches its own field between plain text (checked) and masked input
		// (unchecked).
		if (buttonView == rb_password_two) {
			if (rb_password_two.isChecked()) {
				et_password_two.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				et_password_two.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		} else if (buttonView == rb_password) {
			if (rb_password.isChecked()) {
				et_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
		// Both cursors move to the end of their text after any toggle, so typing continues after
		// the last character instead of where the transformation change left the cursor.
		Editable etable = et_password.getText();
		Selection.setSelection(etable, etable.length());
		Editable etable1 = et_password_two.getText();
		Selection.setSelection(etable1, etable1.length());
	}
}
