/*
 * Backs a ViewPager with a fixed list of BasePager pages. When the pager asks for a page, the
 * page's data is loaded with initData and its rootView is attached. That same rootView is the key
 * the pager later matches and removes.
 */
package com.valmefen.cloudpower.app.baseclass;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的适配器：每页是一个 BasePager，显示时才加载它的数据
 */
public class BasePagerAdapter extends PagerAdapter {

    private final List<BasePager> pages;

    public BasePagerAdapter(List<BasePager> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's rootView itself as the key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager page = pages.get(position);
        // initData runs on every instantiation, so a page that leaves the pager's kept range and
        // comes back loads its data again.
        page.initData();
        container.addView(page.rootView);
        return page.rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the BasePager stays in the list and is reused.
        container.removeView((View) object);
    }
}
