/*
 * Base for the header and footer prompt: one centered label whose height follows the pull distance
 * and whose text, chosen by subclasses, changes with the pull, release and refreshing states.
 */
package com.valmefen.cloudpower.app.module.monitor.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 头部或底部的加载提示，随拉动距离显示，提示文字随状态变化
 */
public abstract class LoadingLayout extends FrameLayout {

    private final TextView label;

    public LoadingLayout(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF999999);
        // Height starts at 0, so the layout takes no space until it is pulled.
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // reset calls the abstract pullLabel from this constructor, before subclass fields are
        // set. The shown subclasses return constants.
        reset();
    }

    protected abstract String pullLabel();

    protected abstract String releaseLabel();

    protected abstract String refreshingLabel();

    /**
     * 拉动时显示的高度（像素）
     */
    void setPullHeight(int height) {
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        // Negative heights are clamped to 0.
        lp.height = Math.max(height, 0);
        label.setLayoutParams(lp);
    }

    void pullToRefresh() {
        label.setText(pullLabel());
    }

    void releaseToRefresh() {
        label.setText(releaseLabel());
    }

    void refreshing() {
        label.setText(refreshingLabel());
    }

    void reset() {
        label.setText(pullLabel());
        setPullHeight(0);
    }
}
