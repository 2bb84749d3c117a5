/*
 * Footer prompt for loading more when pulled up from the bottom, supplying its own labels for the
 * pull, release and loading states to LoadingLayout.
 */
package com.valmefen.cloudpower.app.module.monitor.pulltorefresh;

import android.content.Context;

/**
 * 上拉加载的底部
 */
public class PullToRefreshFooter extends LoadingLayout {

    public enum Style {
        /** 平时不占位置，拉动时才显示 */
        EMPTY_NO_MORE
    }

    public PullToRefreshFooter(Context context, Style style) {
        super(context, false, PullToRefreshBase.Orientation.VERTICAL);
    }

    @Override
    protected String pullLabel() {
        return "上拉加载更多";
    }

    @Override
    protected String releaseLabel() {
        return "松开加载";
    }

    @Override
    protected String refreshingLabel() {
        return "正在加载…";
    }
}
