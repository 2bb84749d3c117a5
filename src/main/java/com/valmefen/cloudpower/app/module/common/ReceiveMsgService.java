/*
 * Bound service that watches connectivity changes through a receiver registered on create and
 * removed on destroy. On each broadcast it reports whether an active network is connected to the
 * callback a bound client set through the binder's service reference.
 */
package com.valmefen.cloudpower.app.module.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

/**
 * 监听网络连接状态，状态变化时回调 GetConnectState
 */
public class ReceiveMsgService extends Service {

    /**
     * Only one listener is held; setting another replaces it, and broadcasts before any is set are
     * dropped.
     */
    private GetConnectState onGetConnectState;
    private final MyBinder binder = new MyBinder();

    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (onGetConnectState != null) {
                onGetConnectState.GetState(isNetworkConnected(context));
            }
        }
    };

    public class MyBinder extends Binder {
        public ReceiveMsgService getService() {
            return ReceiveMsgService.this;
        }
    }

    public interface GetConnectState {
        void GetState(boolean isConnected);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectReceiver);
        super.onDestroy();
    }

    public void setOnGetConnectState(GetConnectState onGetConnectState) {
        this.onGetConnectState = onGetConnectState;
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Having no active network counts as disconnected.
        return info != null && info.isConnected();
    }
}
