/*
 * Saves a gesture pattern through SPUtils under one fixed key as the Md5Utils.md5 value of the
 * list's string form, and clears it by removing that key.
 */
package com.valmefen.cloudpower.app.module.personset.utils;

import android.content.Context;

import com.valmefen.cloudpower.app.utils.Md5Utils;
import com.valmefen.cloudpower.app.utils.SPUtils;

import java.util.List;

/**
 * 手势密码的保存和清除：只存手势点序列的摘要
 */
public class LockPatternUtils {

    private static final String KEY = "lockPattern";

    private final Context context;

    public LockPatternUtils(Context context) {
        this.context = context;
    }

    /**
     * @param pattern 依次经过的点（0 到 8，从左上起按行）
     */
    public void saveLockPattern(List<Integer> pattern) {
        // Order is part of the string form, so 0-1-2 and 2-1-0 store different values.
        SPUtils.put(context, KEY, Md5Utils.md5(pattern.toString()));
    }

    public void clearLock() {
        SPUtils.remove(context, KEY);
    }
}
