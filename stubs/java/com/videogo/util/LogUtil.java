/*
 * Stand-in for the EZVIZ SDK's log helper: writes to the Android log.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    public static void errorLog(String tag, String msg) {
        Log.e(tag, msg);
    }
}
