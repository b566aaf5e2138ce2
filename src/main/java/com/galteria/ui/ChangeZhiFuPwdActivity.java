/*
 * Screen for changing the payment password. The confirm view runs checkCode on the old entry and
 * two new entries, then posts uid, both new values and the old one, all trimmed, to the server's
 * updpaypwd action. On status 200 it shows the server's msg, saves the paypwd value from the reply
 * into the stored user info, and closes. Any other status shows msg, and a network failure shows
 * the generic wait message. The loading dialog spans each request and is dismissed on every path.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

public class ChangeZhiFuPwdActivity extends BaseActivity implements View.OnClickListener {
    private Dialog dialog;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    @ViewInject(R.id.et_first)
    private EditText et_first;
    @ViewInject(R.id.et_second)
    private EditText et_second;
    /**
     * Holds the old payment password; declared as TextView and only its text is read.
     */
    @ViewInject(R.id.et_old)
    private TextView et_old;
    private TextView tv_weixin_pay;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_zhi_fu_pwd);
        ViewUtils.inject(this);
        initView();
        initListener();
    }
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @Override
    public void initView() {
        dialog = Loading.getLoding(this);
        ib_shouye.setVisibility(View.INVISIBLE);
        uid = SharedPreferenceUtils.getUid(this);
        tv_name_share.setText("修改支付密码");
        // Looked up by id instead of injection; initListener runs after this, so the view is set
        // before its listener is attached.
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
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_weixin_pay:

                if (checkCode()){
                    chagePass();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入信息
     */
    private boolean checkCode(){

        boolean flag=false;
        // Passes only when both new entries reach 6 by MyTextUtils.getSize, match after trimming,
        // and the trimmed old entry has at least 6 characters; otherwise a generic hint is shown
        // and nothing is sent.
        if (MyTextUtils.getSize(et_first.getText().toString().trim())>=6 &&
                MyTextUtils.getSize(et_second.getText().toString().trim())>=6&&
                et_first.getText().toString().trim().equals(et_second.getText().toString().trim())
                &&et_old.getText().toString().trim().length()>=6){
            flag=true;
        }else {
            show("请输入正确的信息");
        }

        return flag;
    }

    /**
     * 改变密码
     */
    private void chagePass(){
        dialog.show();
        Log.e("pass","'dddddddddddd");
        // Shared pooled queue, the same one ChangePasswordActivity uses.
        RequestQueue queue= QueuePool.getInstance().getQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                "https://app.example/index.php" + "?g=app&m=person&a=updpaypwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object=new JSONObject(s);
                            if (object.getInt("status") == 200) {
                                // The server's msg is shown on success as well as failure.
                                show(object.getString("msg"));
                                // The reply must carry paypwd; if it does not, getString throws
                                // after the message is shown, finish is skipped, and finally still
                                // dismisses the dialog.
                                SharedPreferenceUtils.setUserInfoINfoPwd(ChangeZhiFuPwdActivity.this,object.getString("paypwd"));
                                finish();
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
                show(getResources().getString(R.string.wait_moment));
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                Log.e("pass","uid  =  "+getUid());
                // uid comes from BaseActivity's getUid(), not the uid field.
                map.put("uid", getUid());

                // Unlike the login-password screen, these values are trimmed before sending,
                // matching what checkCode tested.
                map.put("newpwd", et_first.getText().toString().trim());

                map.put("pwd2", et_second.getText().toString().trim());


                map.put("oldpwd",et_old.getText().toString().trim());

                return map;
            }
        };

        queue.add(stringRequest);
    }
}
