/*
 * Implements the drag that pulls a header down or a footer up around a wrapped content view.
 * onInterceptTouchEvent records where a touch starts and takes the gesture once it passes the
 * touch slop toward an edge whose layout exists and that the content has reached. onTouchEvent
 * then sizes that layout to half the drag, and a release past the threshold locks into refreshing
 * and calls the listener. Until onRefreshComplete, touches pass to the content. Subclasses create
 * the content view, report edge state and place the layouts.
 */
package com.valmefen.cloudpower.app.module.monitor.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的基类：拉过一定距离后松开，回调 OnRefreshListener，
 * 数据加载完后由调用者 onRefreshComplete() 收起
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * 创建头部（headerOrFooter 为 true）或底部的加载提示
     */
    public static abstract class LoadingLayoutCreator {
        public abstract LoadingLayout create(Context context, boolean headerOrFooter, Orientation orientation);
    }

    /**
     * The drag distance is divided by this, so the layout grows half as fast as the finger moves.
     */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final int touchSlop;
    /**
     * 60 dp in pixels. Example: density 3 gives 180 px, which is reached after a 360 px drag.
     */
    private final int releaseDistance;
    /**
     * Starts as DISABLED with no header or footer; setMode builds them.
     */
    private Mode mode = Mode.DISABLED;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * Default creator. Replacing it before or after setMode works, because both rebuild the
     * layouts.
     */
    private LoadingLayoutCreator creator = new LoadingLayoutCreator() {
        @Override
        public LoadingLayout create(Context context, boolean headerOrFooter, Orientation orientation) {
            return headerOrFooter ? new PullToRefreshHeader(context)
                    : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
        }
    };
    private LoadingLayout header;
    private LoadingLayout footer;
    private float downY;
    /**
     * The layout being dragged, or null when no pull is in progress.
     */
    private LoadingLayout pulling;
    /**
     * True from a release past the threshold until onRefreshComplete; touches are not intercepted
     * meanwhile.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Called from this constructor, before any subclass fields are initialised.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容已滚到顶部，可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容已滚到底部，可以上拉
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * 用新的头部、底部替换旧的（都可能为 null）
     */
    protected abstract void replaceLoadingLayouts(LoadingLayout oldHeader, LoadingLayout newHeader,
                                                  LoadingLayout oldFooter, LoadingLayout newFooter);

    public void setLoadingLayoutCreator(LoadingLayoutCreator creator) {
        this.creator = creator;
        rebuildLoadingLayouts();
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        rebuildLoadingLayouts();
    }

    private void rebuildLoadingLayouts() {
        LoadingLayout oldHeader = header;
        LoadingLayout oldFooter = footer;
        // New layout objects are made on every rebuild, even for an unchanged mode, and the
        // subclass swaps the old ones for the new.
        header = mode.showHeader() ? creator.create(getContext(), true, Orientation.VERTICAL) : null;
        footer = mode.showFooter() ? creator.create(getContext(), false, Orientation.VERTICAL) : null;
        replaceLoadingLayouts(oldHeader, header, oldFooter, footer);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    @Override
    public T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void onRefreshComplete() {
        // The listener's owner must call this after loading. It also collapses both layouts and
        // restores the pull label.
        refreshing = false;
        pulling = null;
        if (header != null) {
            header.reset();
        }
        if (footer != null) {
            footer.reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each new touch clears any previous pull target.
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Example: with a 24 px slop, a 30 px downward move while the content is at the
                // top picks the header. A move within ±24 px leaves pulling null, so the content
                // keeps the event.
                if (dy > touchSlop && header != null && isReadyForPullStart()) {
                    pulling = header;
                } else if (dy < -touchSlop && footer != null && isReadyForPullEnd()) {
                    pulling = footer;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the content view and sends it to
        // onTouchEvent.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When nothing is being pulled, or a refresh is running, ordinary LinearLayout handling
        // applies.
        if (pulling == null || refreshing) {
            return super.onTouchEvent(ev);
        }
        // Example: a 300 px drag gives a distance of 150. With releaseDistance 180 the label still
        // shows the pull text, and letting go there collapses the layout.
        int distance = (int) (Math.abs(ev.getY() - downY) / FRICTION);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                pulling.setPullHeight(distance);
                if (distance >= releaseDistance) {
                    pulling.releaseToRefresh();
                } else {
                    pulling.pullToRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (distance >= releaseDistance) {
                    refreshing = true;
                    // Holds the layout at exactly the threshold height while loading.
                    pulling.setPullHeight(releaseDistance);
                    pulling.refreshing();
                    if (onRefreshListener != null) {
                        // The second argument is true for a pull from the top.
                        onRefreshListener.onRefresh(this, pulling == header);
                    }
                } else {
                    // Too short: this collapses the layout and clears pulling, the same reset used
                    // after a finished refresh.
                    onRefreshComplete();
                }
                break;
        }
        // Every event of an active pull is consumed, so the content does not scroll along with it.
        return true;
    }
}
