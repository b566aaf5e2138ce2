/*
 * Screen for changing the user's nickname. The check button posts the typed nickname to the
 * server's nickname action and shows 可以使用 on status 200, or else the server's msg. The commit
 * button first requires a non-empty field and then posts uid and nickname to the same action. On
 * 200 it broadcasts a "success" intent, returns RESULT_OK and closes. Both requests show the
 * shared loading dialog, which each response or error dismisses.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loading dialog built in initView, shown before each request and dismissed in every callback.
     */
    private Dialog dialog;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_change_nickname)
    private TextView tv_change_nickname;
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;
    @ViewInject(R.id.tv_jiance)
    private TextView tv_jiance;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;

    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    /**
     * User id from preferences, sent only with the commit request.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        ViewUtils.inject(this);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // The home button is hidden on this screen, not merely left without a listener.
        ib_shouye.setVisibility(View.INVISIBLE);
        uid = SharedPreferenceUtils.getUid(this);
        dialog = Loading.getLoding(this);
        tv_name_share.setText("修改昵称");
    }

    @Override
    public void initListener() {
        tv_jiance.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jiance:
                // No empty check here, so an empty nickname is still posted for the server to
                // judge.
                checkName();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_commit:
                // Length greater than 0 counts whitespace, so a nickname of only spaces passes and
                // is sent untrimmed.
                if (et_nickname.getText().toString().length()>0){
                    getCommit();
                }else{
                    show("请输入昵称");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查昵称是否可以使用
     */
    private void checkName() {
        dialog.show();
        // Each call builds a new Volley queue rather than using the shared QueuePool used by other
        // screens.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://app.example/index.php" + "?g=app&m=person&a=nickname",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject object=new JSONObject(s);
                            // Only status 200 means the name is free; any other status or message
                            // from the server is shown as is.
                            if (object.getInt("status")==200){
                                show("可以使用");
                            }else {
                                show(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            dialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors only dismiss the dialog, so a failed network call gives the user no
                // message.
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("nickname", et_nickname.getText().toString());

                return map;
            }
        };
        queue.add(request);
    }


    /**
     * 提交昵称
     */
    private void getCommit() {
        dialog.show();
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://app.example/index.php" + "?g=app&m=person&a=nickname",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject object=new JSONObject(s);
                            if (object.getInt("status")==200){
                                show("修改成功");
                                // Broadcast action "success" lets listening screens refresh;
                                // setResult comes before finish so the caller receives RESULT_OK.
                                sendBroadcast(new Intent("success"));
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                show(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // Runs after finish on success too; dismissing here keeps the dialog
                            // from outliving the activity's window.
                            dialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("uid", uid);
                map.put("nickname", et_nickname.getText().toString());

                return map;
            }
        };
        queue.add(request);
    }
}
