package com.valmefen.cloudpower.app.utils;

import android.content.Context;

/**
 * dp 与像素的换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
