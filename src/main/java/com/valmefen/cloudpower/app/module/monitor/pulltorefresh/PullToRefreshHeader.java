/*
 * Header prompt for refreshing when pulled down from the top, supplying its own labels for the
 * pull, release and refreshing states.
 */
package com.valmefen.cloudpower.app.module.monitor.pulltorefresh;

import android.content.Context;

/**
 * 下拉刷新的头部
 */
public class PullToRefreshHeader extends LoadingLayout {

    public PullToRefreshHeader(Context context) {
        super(context, true, PullToRefreshBase.Orientation.VERTICAL);
    }

    @Override
    protected String pullLabel() {
        return "下拉刷新";
    }

    @Override
    protected String releaseLabel() {
        return "松开刷新";
    }

    @Override
    protected String refreshingLabel() {
        return "正在刷新…";
    }
}
