/*
 * ViewPager that asks a TouchImageView child whether it is zoomed before turning the page.
 */
package com.valmefen.cloudpower.app.module.audit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valmefen.cloudpower.app.module.personset.view.TouchImageView;

/**
 * 图片翻页：当前图片放大时，横向拖动交给图片，不翻页
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // When canScroll returns true for a zoomed image, the image pans and the page stays. When
        // it returns false for an unzoomed image, the drag turns the page. Other views keep the
        // default check.
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).isZoomed();
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
