/*
 * Binds PullToRefreshBase to a ListView. The list is the content view, the loading layouts are
 * inserted as non-selectable list header and footer views, and the edge checks use the visible
 * children. setAdapter and the listener setters forward to the inner list.
 */
package com.valmefen.cloudpower.app.module.monitor.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView；头部和底部以 header、footer 加在列表里，所以点击的 position 含头部
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list counts as being at the top. Otherwise the first row must be visible and
        // its top not scrolled above the top padding.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // count includes the header and footer views, so the footer must be the last visible row
        // with its bottom inside the list.
        return list.getLastVisiblePosition() == count - 1 && last.getBottom() <= list.getHeight();
    }

    @Override
    protected void replaceLoadingLayouts(LoadingLayout oldHeader, LoadingLayout newHeader,
                                         LoadingLayout oldFooter, LoadingLayout newFooter) {
        ListView list = getRefreshableView();
        // Removing before adding keeps at most one header and one footer after each rebuild.
        if (oldHeader != null) {
            list.removeHeaderView(oldHeader);
        }
        if (newHeader != null) {
            // false makes the row non-selectable, so tapping it does not act as an item click.
            list.addHeaderView(newHeader, null, false);
        }
        if (oldFooter != null) {
            list.removeFooterView(oldFooter);
        }
        if (newFooter != null) {
            list.addFooterView(newFooter, null, false);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * position counts the header row, so with a header present the first data row is position 1.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
