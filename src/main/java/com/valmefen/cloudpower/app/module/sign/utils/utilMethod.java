/*
 * Puts Chinese pull, refreshing and release labels on both ends of a PullToRefreshListView.
 */
package com.valmefen.cloudpower.app.module.sign.utils;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class utilMethod {

    /**
     * 设置下拉和上拉的文字描述
     */
    public static void set_down_up_textdisc(PullToRefreshListView listView) {
        // (true, false) addresses only the header layouts for pulling down; (false, true) below
        // addresses only the footer layouts for pulling up.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("放开刷新...");
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("加载中...");
        endLabels.setReleaseLabel("放开刷新...");
    }
}
