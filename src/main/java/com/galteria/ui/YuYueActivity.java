/*
 * Books a visit at one shop. In onClick, date and time pickers write formatted text into tv_date
 * and tv_time. The commit branch checks login first, then each field in order, and shows the first
 * problem it finds. Only when every check passes does commit() post the fields, with the user's
 * uid and shop_id, to Constant.SHOP_YUYUE. The server's msg is shown, and status 200 closes the
 * screen. queue and dialog are made once in initView and reused for each submit.
 */
package com.galteria.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家预约: the user books a visit at the shop of the "shop_id" extra.
 */
public class YuYueActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.et_name)
    private EditText et_name;//联系人
    @ViewInject(R.id.et_phone)
    private EditText et_phone;//手机号
    @ViewInject(R.id.tv_date)
    private TextView tv_date;//预约日期
    @ViewInject(R.id.tv_time)
    private TextView tv_time;//预约时间
    @ViewInject(R.id.et_number)
    private EditText et_number;//人数
    @ViewInject(R.id.et_note)
    private EditText et_note;//备注
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;

    /**
     * Read from the extra and sent unchanged, as null if the extra is absent.
     */
    private String shop_id;
    private Dialog dialog;
    /**
     * One queue serves every submit made on this screen.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yu_yue);
        ViewUtils.inject(this);
        shop_id = getIntent().getStringExtra("shop_id");
        initView();
        initListener();
    }

    @Override
    public void initView() {
        tv_name_share.setText("预约");
        dialog = Loading.getLoding(this);
        queue = Volley.newRequestQueue(this);
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The current date and time give the pickers their starting values.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_date:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month starts at 0, so 1 is added: month 0 and day 5 give
                        // "-01-05" after the year.
                        tv_date.setText(String.format("%d-%02d-%02d", year, month + 1, day));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The true argument below selects a 24-hour picker; hour 9 and minute 5
                        // give "09:05".
                        tv_time.setText(String.format("%02d:%02d", hour, minute));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.tv_commit:
                // If the user is not logged in, Login() runs and no field is checked.
                if (!isLogin()) {
                    Login();
                } else if (et_name.getText().toString().trim().length() == 0) {
                    show("请输入联系人");
                } else if (et_phone.getText().toString().trim().length() < 11) {
                    show("请输入正确的手机号");
                } else if (tv_date.getText().length() == 0 || tv_time.getText().length() == 0) {
                    show("请选择预约时间");
                } else if (et_number.getText().toString().trim().length() == 0) {
                    show("请输入人数");
                } else {
                    // The note is optional and is not checked.
                    commit();
                }
                break;
        }
    }

    /**
     * 提交预约
     */
    private void commit() {
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constant.SHOP_YUYUE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log("yuyue", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // msg is shown for every reply that parses, whether or not it
                            // succeeded; only status 200 closes the screen.
                            show(object.getString("msg"));
                            if (object.getInt("status") == 200) {
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply that isn't valid JSON shows no message; finally dismisses
                            // the dialog on every parse outcome.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The keys are the server's form field names; uid comes from getUid, and the text
                // fields are trimmed, except the two picker labels, which are sent as written.
                map.put("uid", getUid());
                map.put("shop_id", shop_id);
                map.put("name", et_name.getText().toString().trim());
                map.put("mobile", et_phone.getText().toString().trim());
                map.put("yuyue_date", tv_date.getText().toString());
                map.put("yuyue_time", tv_time.getText().toString());
                map.put("number", et_number.getText().toString().trim());
                map.put("note", et_note.getText().toString().trim());
                return map;
            }
        };
        queue.add(request);
    }
}
