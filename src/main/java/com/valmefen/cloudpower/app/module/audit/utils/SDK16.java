/*
 * Wraps View.postOnAnimation, which needs API 16, so callers can queue a Runnable for the next
 * animation frame.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view,Runnable rb){
		view.postOnAnimation(rb);
	}
}
