/*
 * Static application context for the album and preview screens; init stores the application
 * context, not the caller's.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import android.content.Context;

/**
 * 相册、预览页取资源用的应用上下文
 */
public class Res {

    private static Context context;

    public static void init(Context context) {
        Res.context = context.getApplicationContext();
    }
}
