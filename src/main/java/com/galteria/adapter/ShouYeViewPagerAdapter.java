/*
 * Pages a carousel over ImageViews built by the host. instantiateItem adds the view at a position
 * to the container and returns that same view as the page key. For that reason isViewFromObject
 * compares by identity, and destroyItem casts the key back to a View to remove it.
 */
package com.galteria.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图：每一页是宿主已经做好的ImageView（图片和点击事件都由宿主设置）。
 */
public class ShouYeViewPagerAdapter extends PagerAdapter {
    private List<ImageView> views;

    public ShouYeViewPagerAdapter(List<ImageView> views) {
        this.views = views;
    }

    // 页面数量
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // 实例化position位置的界面
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    // 销毁position位置的界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
