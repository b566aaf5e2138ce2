/*
 * Shows a swipeable guide of five pages inflated from layouts and held in a fixed list.
 * ViewPagerAdapter attaches and detaches those same view instances as the pager requests each
 * position. Tapping the view with id tv on the fifth page opens MainActivity and closes the guide.
 */
package com.galteria.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.base.BaseActivity;
import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;

import java.util.ArrayList;
import java.util.List;

/** 引导页 */
public class DaiGanActivity extends BaseActivity {

	private List<View> views;
	private ViewPager viewpager;
	private View view_one, view_two, view_three, view_four, view_five;
	private ImageView iv;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dai_gan);
		initView();
		initListener();
	}

	@Override
	public void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent because the pager attaches each page later, in instantiateItem.
		view_one = inflater.inflate(R.layout.index_one, null);
		view_two = inflater.inflate(R.layout.index_two, null);
		view_three = inflater.inflate(R.layout.index_three, null);
		view_four = inflater.inflate(R.layout.index_four, null);
		view_five = inflater.inflate(R.layout.index_five, null);
		views = new ArrayList<View>();
		views.add(view_one);
		views.add(view_two);
		views.add(view_three);
		views.add(view_four);
		views.add(view_five);
		// Only the fifth page has this listener, so the guide can be left only from its last page.
		tv = (TextView) view_five.findViewById(R.id.tv);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntent(DaiGanActivity.this, MainActivity.class);
				// Finishing keeps back from MainActivity from returning to the guide.
				finish();
			}
		});
		viewpager.setAdapter(new ViewPagerAdapter());
	}

	@Override
	public void initListener() {
	}

	/**
	 * Pages are built up front and looked up by position, so a page is added and removed as the
	 * same instance each time.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		// 实例化position位置的界面
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		// 页面数量
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a reference comparison is enough to
			// match them.
			return view == object;
		}

	}
}
