/*
 * Shows the account settings screen. After the layout is inflated and the annotated views are
 * injected, every settings row goes through one click handler that opens a child screen. The
 * avatar and nickname screens are opened for a result. When either of them reports success, this
 * screen passes result code 10 back to its own caller and closes. The other rows open their
 * screens without asking for a result.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_address_count)
    private TextView tv_address_count;
    @ViewInject(R.id.tv_bind_number)
    private TextView tv_bind_number;
    @ViewInject(R.id.tv_bing_weixin)
    private TextView tv_bing_weixin;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.ll_change_password)
    private RelativeLayout ll_change_password;
    @ViewInject(R.id.ll_find_password)
    private RelativeLayout ll_find_password;
    @ViewInject(R.id.ll_bind_weixin)
    private RelativeLayout ll_bind_weixin;
    @ViewInject(R.id.ll_bind_phone)
    private RelativeLayout ll_bind_phone;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.ll_getaddress)
    private RelativeLayout ll_getaddress;
    @ViewInject(R.id.ll_nickname)
    private RelativeLayout ll_nickname;
    @ViewInject(R.id.ll_shangchuan)
    private RelativeLayout ll_shangchuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        // Injection must come after setContentView because the @ViewInject fields are looked up in
        // the inflated layout. initView and initListener then rely on those fields being non-null.
        ViewUtils.inject(this);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // INVISIBLE hides the title bar button but keeps its space, while GONE would remove it
        // from the layout.
        ib_shouye.setVisibility(View.INVISIBLE);
        tv_name_share.setText("账户信息");
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        ll_change_password.setOnClickListener(this);
        ll_find_password.setOnClickListener(this);
        ll_bind_weixin.setOnClickListener(this);
        ll_bind_phone.setOnClickListener(this);
        ll_getaddress.setOnClickListener(this);
        ll_nickname.setOnClickListener(this);
        ll_shangchuan.setOnClickListener(this);
        // These four text views share this listener, but their ids have no case in onClick, so
        // their clicks fall to the default branch and do nothing.
        tv_bing_weixin.setOnClickListener(this);
        tv_bind_number.setOnClickListener(this);
        tv_address_count.setOnClickListener(this);
        tv_nickname.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            //上传头像
            case R.id.ll_shangchuan:
                Intent intent1 = new Intent(getApplicationContext(), ChangeHeadImageActivity.class);
                // Both result-returning screens use request code 200. onActivityResult does not
                // tell them apart, so either one returning RESULT_OK closes this screen.
                startActivityForResult(intent1, 200);
                break;
            //更改昵称
            case R.id.ll_nickname:
                Intent intent = new Intent(getApplicationContext(), ChangeNickNameActivity.class);
                startActivityForResult(intent, 200);
                break;
            //地址设置
            case R.id.ll_getaddress:
                // These rows are opened through BaseActivity's startIntent instead of
                // startActivityForResult.
                startIntent(getApplicationContext(), AddressSettingActivity.class);
                break;
            //修改支付密码
            case R.id.ll_bind_phone:
                startIntent(SettingActivity.this, ChangeZhiFuPwdActivity.class);
                break;
            //重置支付密码
            case R.id.ll_bind_weixin:
                startIntent(SettingActivity.this, ZhiFuPwdActivity.class);
                break;
            //找回支付密码
            case R.id.ll_find_password:
                startIntent(getApplicationContext(), FindZhiFuPwdActivity.class);
                break;
            //更改登陆密码
            case R.id.ll_change_password:
                startIntent(getApplicationContext(), ChangePasswordActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child that returns RESULT_OK, whatever its requestCode, makes this screen report
        // code 10 to its caller and close. A cancelled child leaves this screen open.
        if (resultCode == RESULT_OK) {
            setResult(10);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
