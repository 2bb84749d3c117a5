/*
 * A ViewPager that ignores all touches, so its pages change only when code calls setCurrentItem.
 */
package com.valmefen.cloudpower.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手指滑动翻页的 ViewPager，只由底部选项卡切换
 */
public class NoScrollerViewPager extends ViewPager {

    public NoScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches to the page's children, and onTouchEvent returning
        // false consumes none.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
