/*
 * Signs the user in. login() checks the trimmed account and password, shows the loading dialog,
 * and posts both as form parameters to Constant.LOGIN through Volley. When the reply has status
 * 200, it stores uid, token, account and paypwd through SharedPreferenceUtils, broadcasts "login",
 * sets result code 200 and finishes. The other links open registration or password recovery, or
 * close the screen.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.DbHelper.UserInfo;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 登录 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_account)
    private EditText et_account;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.bt_login)
    private Button bt_login;
    @ViewInject(R.id.tv_register)
    private TextView tv_register;
    @ViewInject(R.id.tv_find_pwd)
    private TextView tv_find_pwd;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    /**
     * Created in initView; login shows it when the request starts and both callbacks dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // This runs in onCreate before any listener is attached, so login always finds the dialog.
        dialog = Loading.getLoding(this);
    }

    @Override
    public void initListener() {
        bt_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_find_pwd.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_find_pwd:
                startActivity(new Intent(this, FindPassWord.class));
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void login() {
        final String account = et_account.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        // If either field is empty after trimming, only a message is shown and no request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            show("请输入账号和密码");
            return;
        }
        dialog.show();
        // Every login tap builds a new request queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Constant.LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any status other than 200 shows the server's msg and leaves the
                            // screen open for another try.
                            if (object.getInt("status") != 200) {
                                show(object.getString("msg"));
                                return;
                            }
                            // getString throws JSONException when a key is missing. The four
                            // values are read into a local object before anything is stored, so a
                            // reply missing any key saves nothing and shows the generic message.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUid(object.getString("uid"));
                            userInfo.setToken(object.getString("token"));
                            userInfo.setAccount(object.getString("account"));
                            userInfo.setPaypwd(object.getString("paypwd"));
                            SharedPreferenceUtils.setUserInfoINfo(userInfo, LoginActivity.this);
                            // Other receivers registered for the "login" action hear of the
                            // sign-in. Result code 200 differs from RESULT_OK (-1), so the
                            // starting activity must check for 200.
                            sendBroadcast(new Intent("login"));
                            setResult(200);
                            finish();
                        } catch (JSONException e) {
                            // A reply that isn't valid JSON shows the wait_moment text.
                            show(getResources().getString(R.string.wait_moment));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or HTTP error, Volley calls this instead of onResponse.
                        dialog.dismiss();
                        show(getResources().getString(R.string.wait_moment));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("account", account);
                map.put("password", password);
                return map;
            }
        };
        queue.add(request);
    }
}
