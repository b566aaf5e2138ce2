/*
 * Hosts a shop-detail screen whose ViewPager pages are driven by a mutable fragment list, with
 * three radio tabs and three underline views kept in step. Page 0 starts as a FragmentShanGou; a
 * "weidian" broadcast swaps it for FragmentWeiDian and relabels the first tab. The adapter reports
 * every page as changed, so notifyDataSetChanged rebuilds the pages from the current list. Tab
 * taps and page swipes both update the checked tab and the visible underline.
 */
package com.galteria.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galteria.fragment.FragmentComments;
import com.galteria.fragment.FragmentShanGou;
import com.galteria.fragment.FragmentShop;
import com.galteria.fragment.FragmentWeiDian;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠商家/商家详情 页面
 */
public class ShopDetailFinallyActivity extends FragmentActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_back)
	private TextView tv_back;// 返回
	@ViewInject(R.id.rb_menu)
	private RadioButton rb_menu;// 微店
	@ViewInject(R.id.rb_comment)
	private RadioButton rb_comment;// 评论
	@ViewInject(R.id.rb_shop)
	private RadioButton rb_shop;// 商家信息
	@ViewInject(R.id.vp_fragments)
	private ViewPager vp_fragments;
	/**
	 * Ordered menu, comment, shop so that list index equals page position.
	 */
	private List<RadioButton> radioButtons;// 集合

	@ViewInject(R.id.rb_menu_view)
	private View rb_menu_view;
	@ViewInject(R.id.rb_comment_view)
	private View rb_comment_view;
	@ViewInject(R.id.rb_shop_view)
	private View rb_shop_view;
	/**
	 * Underline views in the same order as the tabs.
	 */
	private List<View> views;

	/**
	 * Backs the pager adapter directly: getCount and getItem read it, so changing it changes the
	 * pages.
	 */
	private List<Fragment> fragments;// 装载点击事件的Fragment
	private FragmentWeiDian fragment_weidian;
	private FragmentComments fragment_comment;
	private FragmentShop fragment_shop;
	private FragmentShanGou fragment_shan;
	private FragmentManager fm, fmer;
	private MyViewPageAdapter pagerAdapter;

	/**
	 * 外部属性
	 */
	private String fromWhere = "";// 通过什么方式进入该页面
	private String shop_id = "";// 进入该页面需要传过来的shop_id参数

	private MyReceive myReceive;

	/**
	 * 内部类
	 */
	class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("action", "dd  ===  " + intent.getAction());
			if (intent.getAction().equals("weidian")) {
				SharedPreferenceUtils.setisFirst(false,
						ShopDetailFinallyActivity.this);
				// Removes the first-page fragment and inserts the micro-shop one at index 0, so
				// the page count stays at three.
				fragments.remove(fragment_shan);
				fragments.add(0, fragment_weidian);
				// Takes effect because getItemPosition returns POSITION_NONE, which makes the
				// pager drop and re-create its pages.
				pagerAdapter.notifyDataSetChanged();

				rb_menu.setText("微店");

			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shop_detail_finally);
		ViewUtils.inject(this);
		fromWhere = getIntent().getStringExtra("fromwhere");
		shop_id = getIntent().getStringExtra("shop_id");
		// Stores true on every open; the receiver later stores false when the page is swapped.
		SharedPreferenceUtils.setisFirst(true, ShopDetailFinallyActivity.this);
		initView();
		initListener();
	}

	public void initView() {
		fmer = getSupportFragmentManager();
		myReceive = new MyReceive();
		// The same receiver is registered for two actions, and onDestroy unregisters it.
		registerReceiver(myReceive, new IntentFilter("weidian"));
		registerReceiver(myReceive, new IntentFilter("weidian2"));
		fragments = new ArrayList<Fragment>();
		radioButtons = new ArrayList<RadioButton>();
		views = new ArrayList<View>();

		radioButtons.add(rb_menu);
		radioButtons.add(rb_comment);
		radioButtons.add(rb_shop);
		views.add(rb_menu_view);
		views.add(rb_comment_view);
		views.add(rb_shop_view);

		fragment_weidian = new FragmentWeiDian();
		fragment_shop = new FragmentShop();
		fragment_shop.setCanshu(fromWhere, shop_id);
		fragment_comment = new FragmentComments();
		fragment_comment.setShop(shop_id);
		fragment_shan = new FragmentShanGou();
		fragment_shan.setCanshu("", shop_id);
		// Initial page order: FragmentShanGou, then comments, then shop info.
		fragments.add(fragment_shan);
		fragments.add(fragment_comment);
		fragments.add(fragment_shop);

		pagerAdapter = new MyViewPageAdapter(fmer);

		vp_fragments.setAdapter(pagerAdapter);

	}

	public void initListener() {
		tv_back.setOnClickListener(this);
		rb_menu.setOnClickListener(this);
		rb_comment.setOnClickListener(this);
		rb_shop.setOnClickListener(this);
		vp_fragments.setCurrentItem(0);
		// A limit of 3 keeps all three pages alive while the user switches between them.
		vp_fragments.setOffscreenPageLimit(3);
		vp_fragments.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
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
					// 底线选中样式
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
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// 返回上一页
			finish();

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

			// 底线选中样式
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

	/**
	 * Built over fmer; all page content comes from the fragments list.
	 */
	private class MyViewPageAdapter extends FragmentStatePagerAdapter {

		public MyViewPageAdapter(FragmentManager fm) {
			super(fm);

			fm = fmer;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment Pager = null;
			if (fragments.size() > position) {
				Pager = fragments.get(position);
				if (Pager != null) {
					return Pager;
				}
			}
			while (position >= fragments.size()) {
				fragments.add(null);
			}
			fragments.set(position, Pager);

			return Pager;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters before the activity is destroyed, so the receiver is not left attached to
		// it.
		unregisterReceiver(myReceive);
		super.onDestroy();
	}

}
