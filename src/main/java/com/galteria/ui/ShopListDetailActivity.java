/*
 * Shows one shop's detail screen as three swipeable pages under a row of three radio-button tabs,
 * each tab with an indicator view beneath it. onCreate inflates the layout, lets xUtils fill the
 * @ViewInject fields, then calls initView and initListener. initView builds FragmentMenu,
 * FragmentComment and FragmentShopWaimai from the intent extras and attaches them to the pager.
 * Tab state is kept in step both ways: a swipe updates the tabs and indicators in the page-change
 * listener, and a tab tap moves the pager in onClick. tv_back closes the screen and ib_shouye
 * opens YaoFanActivity for the same shop.
 */
package com.galteria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galteria.base.BaseActivity;
import com.galteria.fragment.FragmentComment;
import com.galteria.fragment.FragmentMenu;
import com.galteria.fragment.FragmentShopWaimai;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ShopListDetailActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;

    @ViewInject(R.id.rb_menu_view)
    private View rb_menu_view;
    @ViewInject(R.id.rb_comment_view)
    private View rb_comment_view;
    @ViewInject(R.id.rb_shop_view)
    private View rb_shop_view;

    @ViewInject(R.id.rb_menu)
    private RadioButton rb_menu;
    @ViewInject(R.id.rb_comment)
    private RadioButton rb_comment;
    @ViewInject(R.id.rb_shop)
    private RadioButton rb_shop;
    @ViewInject(R.id.vp_fragments)
    private ViewPager vp_fragments;
    private MyViewPageAdapter pagerAdapter;
    /**
     * The lists fragments, radioButtons and views share one index order: 0 is menu, 1 is comment,
     * 2 is shop. Page positions and the get(i) calls below rely on that order.
     */
    private List<Fragment> fragments;
    private List<RadioButton> radioButtons;
    private List<View> views;
    private FragmentMenu fragmentMenu;
    private FragmentComment fragmentComment;
    private FragmentShopWaimai fragmentShopWaimai;
    /**
     * Both ids come from the launching intent and are handed to the fragments in initView; shop_id
     * is also forwarded by onClick.
     */
    private String shop_id;
    private String city_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_detail);
        // The annotated fields stay null until injection runs, so it must follow setContentView
        // and come before initView and initListener, which use them.
        ViewUtils.inject(this);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // getStringExtra returns null for an absent extra, so a missing shop_id or city_id is
        // passed on to the fragments as null.
        tv_name_share.setText(getIntent().getStringExtra("shopname"));
        shop_id = getIntent().getStringExtra("shop_id");
        city_id = getIntent().getStringExtra("city_id");

        Log.e("shopid", "shopid==dd==  " + shop_id);
        fragments = new ArrayList<Fragment>();
        radioButtons = new ArrayList<RadioButton>();
        views = new ArrayList<View>();
        radioButtons.add(rb_menu);
        radioButtons.add(rb_comment);
        radioButtons.add(rb_shop);
        views.add(rb_menu_view);
        views.add(rb_comment_view);
        views.add(rb_shop_view);
        fragmentMenu = new FragmentMenu();
        // FragmentMenu gets both ids, while the other two fragments get only shop_id.
        fragmentMenu.setInit(shop_id, city_id);
        fragmentComment = new FragmentComment();
        fragmentComment.setShop_id(shop_id);
        fragmentShopWaimai = new FragmentShopWaimai();
        fragmentShopWaimai.setShop_id(shop_id);
        fragments.add(fragmentMenu);
        fragments.add(fragmentComment);
        fragments.add(fragmentShopWaimai);
        pagerAdapter = new MyViewPageAdapter(getSupportFragmentManager());
        vp_fragments.setAdapter(pagerAdapter);
        vp_fragments.setCurrentItem(0);
        // With three pages, a limit of 3 means none is ever more than the limit away from the
        // current one. All three fragments therefore stay alive while swiping.
        vp_fragments.setOffscreenPageLimit(3);
        vp_fragments
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // The position equals the list index. Each case checks its own tab,
                        // unchecks the other two (partly twice, by field and by radioButtons
                        // index) and shows only its own indicator. The setCurrentItem call targets
                        // the page that is already selected.
                        switch (position) {
                            case 0:
                                rb_menu.setChecked(true);
                                rb_comment.setChecked(false);
                                vp_fragments.setCurrentItem(0);
                                radioButtons.get(1).setChecked(false);
                                radioButtons.get(2).setChecked(false);
                                rb_menu_view.setVisibility(View.VISIBLE);
                                rb_comment_view.setVisibility(View.INVISIBLE);
                                rb_shop_view.setVisibility(View.INVISIBLE);

                                break;
                            case 1:
                                rb_menu.setChecked(false);
                                rb_comment.setChecked(true);
                                rb_shop.setChecked(false);
                                vp_fragments.setCurrentItem(1);
                                radioButtons.get(0).setChecked(false);
                                radioButtons.get(2).setChecked(false);
                                rb_comment_view.setVisibility(View.VISIBLE);
                                rb_shop_view.setVisibility(View.INVISIBLE);
                                rb_menu_view.setVisibility(View.INVISIBLE);

                                break;
                            case 2:
                                rb_comment.setChecked(false);
                                rb_shop.setChecked(true);
                                vp_fragments.setCurrentItem(2);
                                radioButtons.get(0).setChecked(false);
                                radioButtons.get(1).setChecked(false);
                                rb_shop_view.setVisibility(View.VISIBLE);
                                rb_menu_view.setVisibility(View.INVISIBLE);
                                rb_comment_view.setVisibility(View.INVISIBLE);

                                break;
                        }
                    }

                    // Scroll progress and drag state are ignored; tab state changes only once a
                    // page is selected.
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    @Override
    public void initListener() {
        ib_shouye.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        rb_menu.setOnClickListener(this);
        rb_comment.setOnClickListener(this);
        rb_shop.setOnClickListener(this);
    }



    /**
     * Backs the pager with the activity's fragments list, so getCount is 3 and position i yields
     * fragments.get(i).
     */
    private class MyViewPageAdapter extends FragmentPagerAdapter {
        public MyViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    @Override
    public void onClick(View v) {
        // A tapped RadioButton checks itself, so each tab case only unchecks the other two and
        // sets the indicators. Moving the pager to a different page also fires onPageSelected,
        // which applies the same state again.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ib_shouye:

                Intent intent = new Intent(this, YaoFanActivity.class);
                // The extra is sent under the key "shopid", not the "shop_id" key this activity
                // reads.
                intent.putExtra("shopid", shop_id);
                startActivity(intent);
                break;
            case R.id.rb_menu:
                vp_fragments.setCurrentItem(0);
                radioButtons.get(1).setChecked(false);
                radioButtons.get(2).setChecked(false);
                rb_menu_view.setVisibility(View.VISIBLE);
                rb_comment_view.setVisibility(View.INVISIBLE);
                rb_shop_view.setVisibility(View.INVISIBLE);

                break;
            case R.id.rb_comment:
                vp_fragments.setCurrentItem(1);
                radioButtons.get(0).setChecked(false);
                radioButtons.get(2).setChecked(false);
                rb_comment_view.setVisibility(View.VISIBLE);
                rb_shop_view.setVisibility(View.INVISIBLE);
                rb_menu_view.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_shop:
                vp_fragments.setCurrentItem(2);
                radioButtons.get(0).setChecked(false);
                radioButtons.get(1).setChecked(false);
                rb_shop_view.setVisibility(View.VISIBLE);
                rb_menu_view.setVisibility(View.INVISIBLE);
                rb_comment_view.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
