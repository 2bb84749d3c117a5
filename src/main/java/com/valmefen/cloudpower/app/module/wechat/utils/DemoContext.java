package com.valmefen.cloudpower.app.module.wechat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmefen.cloudpower.app.baseclass.MyApplication;

/**
 * 即时通讯的本地存储，如登录令牌 "DEMO_TOKEN"
 */
public class DemoContext {

    private static DemoContext instance;

    public static synchronized DemoContext getInstance() {
        if (instance == null) {
            instance = new DemoContext();
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return MyApplication.getContextObject().getSharedPreferences("demo_context", Context.MODE_PRIVATE);
    }
}
