/*
 * Supplies an empty placeholder page for the ViewPager: initView returns a bare View with no
 * content.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.content.Context;
import android.view.View;

import com.valmefen.cloudpower.app.baseclass.BasePager;

/**
 * ViewPager 中选项卡之间的空白占位页
 */
public class MemoNoPager extends BasePager {

    public MemoNoPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        return new View(context);
    }
}
