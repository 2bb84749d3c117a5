/*
 * A GridView preset for a month: seven stretched columns, one per weekday, with 1-pixel gaps
 * between cells on a white background.
 */
package com.valmefen.cloudpower.app.module.sign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.GridView;

/**
 * 一个月的日历表格：每行一周，共七列
 */
public class CalendarGridView extends GridView {

    public CalendarGridView(Context context) {
        super(context);
        setNumColumns(7);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
        setBackgroundColor(Color.WHITE);
    }
}
