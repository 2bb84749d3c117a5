/*
 * Application subclass holding process-wide statics: the instance and application context set in
 * onCreate, the saved gesture-lock flag read through SPUtils, and one shared LockPatternUtils. The
 * static getters return null if called before onCreate has run.
 */
package com.valmefen.cloudpower.app.baseclass;

import android.app.Application;
import android.content.Context;

import com.valmefen.cloudpower.app.module.personset.utils.LockPatternUtils;
import com.valmefen.cloudpower.app.utils.SPUtils;

public class MyApplication extends Application {

    public static Context context;
    private static MyApplication instance;

    public boolean isLocked;// 是否开启了手势锁
    private LockPatternUtils lockPatternUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        isLocked = (Boolean) SPUtils.get(this, "isLocked", false);
        lockPatternUtils = new LockPatternUtils(this);
    }

    public LockPatternUtils getLockPatternUtils() {
        return lockPatternUtils;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContextObject() {
        return context;
    }
}
