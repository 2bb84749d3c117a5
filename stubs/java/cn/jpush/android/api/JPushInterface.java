/*
 * Stand-in for the JPush push service SDK, which can't be had here: a plain stand-in that lets the
 * app set its alias; no push service is reached and no push is delivered.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, String alias, Object callback) {
    }
}
