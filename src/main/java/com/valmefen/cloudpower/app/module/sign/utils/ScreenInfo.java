/*
 * Keeps the activity's display metrics from construction and reports their height in pixels.
 */
package com.valmefen.cloudpower.app.module.sign.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenInfo {

    private final DisplayMetrics metrics;

    public ScreenInfo(Activity activity) {
        metrics = activity.getResources().getDisplayMetrics();
    }

    public int getHeight() {
        return metrics.heightPixels;
    }
}
