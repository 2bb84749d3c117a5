/*
 * BroadcastReceiver whose onReceive ignores both the context and the intent, so a broadcast
 * delivered to it has no effect.
 */
package com.valmefen.cloudpower.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 获取记事本广播接收者
 */
public class MemoReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
