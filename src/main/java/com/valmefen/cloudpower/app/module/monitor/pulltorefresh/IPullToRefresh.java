/*
 * Declares the contract for a pull-to-refresh container that wraps a view of type T: the allowed
 * pull directions, a refresh callback, and the call that ends a refresh.
 */
package com.valmefen.cloudpower.app.module.monitor.pulltorefresh;

import android.view.View;

/**
 * 可下拉刷新、上拉加载的控件
 */
public interface IPullToRefresh<T extends View> {

    /**
     * 允许的拉动方向
     */
    enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * The header appears for PULL_FROM_START and BOTH, the footer for PULL_FROM_END and BOTH,
         * and DISABLED shows neither.
         */
        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    interface OnRefreshListener<V extends View> {
        /**
         * @param headerOrFooter true 为从顶部下拉，false 为从底部上拉
         */
        void onRefresh(PullToRefreshBase<V> refreshView, boolean headerOrFooter);
    }

    void setMode(Mode mode);

    void setOnRefreshListener(OnRefreshListener<T> listener);

    void onRefreshComplete();

    T getRefreshableView();
}
