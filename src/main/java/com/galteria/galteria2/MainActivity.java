package com.galteria.galteria2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.galteria.base.BaseActivity;
import com.galteria.fragment.GuanZhuFragment;
import com.galteria.fragment.MyFragment;
import com.galteria.fragment.ShouYeFragment;

/** 主界面: 首页, 关注, 我的 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_tab;
    private final Fragment[] fragments = new Fragment[3];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        fragments[0] = new ShouYeFragment();
        fragments[1] = new GuanZhuFragment();
        fragments[2] = new MyFragment();
        showTab(0);
    }

    @Override
    public void initListener() {
        rg_tab.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_shouye:
                showTab(0);
                break;
            case R.id.rb_guanzhu:
                showTab(1);
                break;
            case R.id.rb_my:
                showTab(2);
                break;
        }
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_content, fragments[index]);
        }
        transaction.commit();
        current = index;
    }
}
