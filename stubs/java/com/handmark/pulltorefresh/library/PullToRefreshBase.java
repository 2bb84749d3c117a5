/*
 * Stand-in for the handmark pull-to-refresh library, which no registry serves. It hands the
 * pulling on to the app's own pull-to-refresh list (module.monitor.pulltorefresh) and offers this
 * library's names for it: Mode, OnRefreshListener2 and the label proxies.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;

public abstract class PullToRefreshBase<T extends View>
        extends com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A header or footer whose labels the proxies set. */
    private static class Labels extends LoadingLayout implements ILoadingLayout {
        // set after LoadingLayout's constructor has asked for them, so null until then
        private CharSequence pull;
        private CharSequence release;
        private CharSequence refreshing;

        Labels(Context context, boolean header) {
            super(context, header, Orientation.VERTICAL);
        }

        @Override
        protected String pullLabel() {
            return pull == null ? "" : pull.toString();
        }

        @Override
        protected String releaseLabel() {
            return release == null ? "" : release.toString();
        }

        @Override
        protected String refreshingLabel() {
            return refreshing == null ? "" : refreshing.toString();
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pull = label;
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshing = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            release = label;
        }
    }

    private final Labels[] labels = new Labels[2];

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        labels[0] = new Labels(context, true);
        labels[1] = new Labels(context, false);
        setLoadingLayoutCreator(new LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, Orientation orientation) {
                return labels[headerOrFooter ? 0 : 1];
            }
        });
    }

    public void setMode(Mode mode) {
        setMode(IPullToRefresh.Mode.valueOf(mode.name()));
    }

    public void setOnRefreshListener(final OnRefreshListener2<T> listener) {
        setOnRefreshListener(new IPullToRefresh.OnRefreshListener<android.widget.ListView>() {
            @Override
            public void onRefresh(com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase<android.widget.ListView> refreshView, boolean header) {
                if (header) {
                    listener.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    listener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    /** The labels of the header (start) or the footer (end). */
    public ILoadingLayout getLoadingLayoutProxy(boolean start, boolean end) {
        return labels[start ? 0 : 1];
    }
}
