/*
 * Lets the user replace the account shown on this screen with a phone number, verified by an SMS
 * code. A check-code tap sends the typed phone number to the server's sendsms action. The
 * response's Set-Cookie header is saved in shared preferences, and both requests send that stored
 * cookie back. On a 200 status, a background thread counts down and posts each second to the
 * main-thread handler, which keeps the resend button disabled. A commit tap sends the phone
 * number, uid and typed code to the changetel action and shows the server's msg.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.http.QueuePool;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loading dialog created in initView; each request shows it and every response or error path
     * dismisses it.
     */
    private Dialog dialog;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;
    @ViewInject(R.id.tv_get_checkcode)
    private TextView tv_get_checkcode;
    @ViewInject(R.id.tv_indicate)
    private TextView tv_indicate;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.tv_zhanghu_number)
    private TextView tv_zhanghu_number;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    @ViewInject(R.id.et_check_code)
    private EditText et_check_code;
    private HttpUtils httputils;

    /**
     * Last Set-Cookie value seen by getCheckCode; the requests read the cookie back from
     * preferences, not from this field.
     */
    String cookies;
    /**
     * User id read from preferences in initView and appended to the commit URL; it stays null if
     * onCreate has not run initView.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        ViewUtils.inject(this);
        initView();
        initListener();

    }

    @Override
    public void initView() {
        // Runs after ViewUtils.inject in onCreate, so the injected views are set by the time they
        // are used here.
        uid = SharedPreferenceUtils.getUid(this);
        dialog = Loading.getLoding(this);
        tv_zhanghu_number.setText(SharedPreferenceUtils.getUserInfoINfo(this).getAccount());
        httputils = new HttpUtils(3000);
        tv_indicate.setText(Html.fromHtml("<font color='red'>" + "小提示：" + "</font>") +
                "在这里您可以将原有的微信自动注册的账号修改为自己注册的账号");
        tv_name_share.setText("修改账号");
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        tv_get_checkcode.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_get_checkcode:
                // Only the length is checked, so any text of 11 or more characters passes; a
                // 10-digit entry shows the hint and sends nothing.
                if (et_phone.getText().toString().length() < 11) {
                    show("请输入正确的手机号");
                } else {
                    getCheckCode();
                }
                break;
            case R.id.tv_commit:
                // Commit has no local check; an empty phone or code is still sent and the server's
                // msg reports the result.
                commiteChange();
                break;
            default:
                break;
        }
    }

    private void commiteChange() {
        dialog.show();
        // Plain GET with query parameters: mobile2 is the new phone, uid the current user, and yzm
        // the SMS code, each trimmed and appended as typed.
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://app.example/index.php" + "?g=app&m=person&mobile2=" +
                        et_phone.getText().toString().trim() + "&uid=" + uid + "" + "&a=changetel&yzm=" + et_check_code.getText().toString().trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject object=new JSONObject(s);
                            // Any reply is shown through its msg field whatever the status; a
                            // reply that is not JSON or lacks msg goes to the catch block, and
                            // finally still dismisses the dialog.
                            show(object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                // A network or HTTP failure shows the generic wait_moment string instead of a
                // server message.
                show(getResources().getString(R.string.wait_moment));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                String cookies = SharedPreferenceUtils.getCookie(BindActivity.this);

                headers.put("Cookie", cookies);

                return headers;
            }
        };
        QueuePool.getInstance().getQueue().add(request);

    }

    private void getCheckCode() {
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://app.example/index.php" + "?g=app&m=person&a=sendsms&mobile=" + et_phone.getText().toString().trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject object = new JSONObject(s);
                            // Only status 200 starts the countdown; any other status shows the
                            // server's msg, and the button stays enabled for another try.
                            if (object.getInt("status")==200){
                                show("验证码已经发送");
                                getThread();
                            }else {
                                show(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                for (String str : response.headers.keySet()) {
                    if (str.contains("Set-Cookie")) {
                        cookies = response.headers.get(str);
                        SharedPreferenceUtils.setCookie(cookies, BindActivity.this);
                        break;
                    }
                }
                // Parsing itself is left to StringRequest; this override only captures the cookie.
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                String cookies = SharedPreferenceUtils.getCookie(BindActivity.this);

                headers.put("Cookie", cookies);

                return headers;
            }
        };
        QueuePool.getInstance().getQueue().add(request);

    }
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * posts to the main looper and may touch views that the worker thread cannot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            // msg.what carries the seconds left; 0 restores the original label and re-enables the
            // button, any other value keeps it disabled.
            if (i == 0) {
                tv_get_checkcode.setEnabled(true);
                tv_get_checkcode.setText("发送验证码");
            } else {
                tv_get_checkcode.setEnabled(false);
                // For example, what 45 shows 重新发送(45)秒.
                tv_get_checkcode.setText("重新发送(" + i + ")秒");
            }

        }
    };

    /**
     * 点击发送验证码，倒计时准备长传验证码
     */
    private void getThread() {

        Thread thread = new Thread() {
            public void run() {
                // Sends 91 messages from 90 down to 0, one second apart, so the button becomes
                // usable again about 90 seconds after the first message.
                for (int i = 90; i >= 0; i--) {
                    handler.sendEmptyMessage(i);
                    try {
                        // An interrupt only logs the stack trace and the loop goes on, so the
                        // countdown still reaches 0.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }
}
