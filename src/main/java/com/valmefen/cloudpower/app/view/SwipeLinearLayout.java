/*
 * A horizontal row whose first child is stretched to the row's width, which leaves the later
 * children, the menu, off-screen to the right; dragging left scrolls the row to reveal them. The
 * intercept and touch handlers share the down position and a direction that is decided once per
 * gesture, and on release the row snaps fully open or fully closed.
 */
package com.valmefen.cloudpower.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 横向的一行：第一个子视图铺满一行，向左滑动时露出其后的菜单（如删除按钮）
 */
public class SwipeLinearLayout extends LinearLayout {

    public interface OnSwipeListener {
        /**
         * 手指开始移动、判断出方向时回调
         */
        void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal);
    }

    private final int touchSlop;
    private OnSwipeListener onSwipeListener;
    private float downX;
    private float downY;
    private int downScrollX;
    /**
     * Null until the finger passes the touch slop, then fixed for the rest of the gesture.
     */
    private Boolean horizontal;

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            // 第一个子视图占满整行，菜单在行外
            getChildAt(0).getLayoutParams().width = getMeasuredWidth();
            // Measured a second time because the changed width only takes effect in a new measure
            // pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    /**
     * 0 展开菜单，1 收起菜单
     */
    public void scrollAuto(int state) {
        scrollTo(state == 0 ? menuWidth() : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The starting scroll is kept so that a drag on a row that is already open
                // continues from where it is.
                downScrollX = getScrollX();
                horizontal = null;
                break;
            case MotionEvent.ACTION_MOVE:
                judgeDirection(ev);
                // Children keep the gesture until it is judged horizontal; from then on the row
                // takes it over.
                return Boolean.TRUE.equals(horizontal);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                judgeDirection(ev);
                if (Boolean.TRUE.equals(horizontal)) {
                    // Example: on a closed row, a finger moving from x 300 to x 200 gives 100,
                    // which is then clamped to between 0 and the menu width.
                    int x = (int) (downScrollX + downX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open once past half: with a 160 px menu, a scroll of 90 opens it and a
                // scroll of 80 closes it.
                scrollAuto(getScrollX() > menuWidth() / 2 ? 0 : 1);
                break;
        }
        return true;
    }

    private void judgeDirection(MotionEvent ev) {
        if (horizontal == null) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop || dy > touchSlop) {
                horizontal = dx > dy;
                // A horizontal drag stops the parent, such as a list, from taking the gesture; a
                // vertical one lets the parent scroll.
                getParent().requestDisallowInterceptTouchEvent(horizontal);
                if (onSwipeListener != null) {
                    onSwipeListener.onDirectionJudged(this, horizontal);
                }
            }
        }
    }
}
