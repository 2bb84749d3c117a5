/*
 * A custom wheel that draws five rows of adapter text, with the current item in the middle and the
 * label appended to it, and that moves the current item one step for each item height dragged.
 * setCurrentItem wraps or clamps the index, stores it and notifies every registered listener; it
 * does nothing while there is no adapter or no item. onDraw and onTouchEvent both depend on
 * TEXT_SIZE through itemHeight.
 */
package com.valmefen.cloudpower.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valmefen.cloudpower.app.adapter.WheelAdapter;
import com.valmefen.cloudpower.app.module.sign.utils.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮：上下拖动切换当前项，中间一行为当前项，其后显示标签
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    /** 文字大小（像素） */
    public int TEXT_SIZE = 40;

    private WheelAdapter adapter;
    private boolean cyclic;
    private String label;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float dragOffset;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the current item inside the new adapter; with an empty adapter it becomes -1.
        if (currentItem >= adapter.getItemsCount()) {
            currentItem = adapter.getItemsCount() - 1;
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Cyclic wheels wrap both ways, so with 12 items -1 becomes 11 and 12 becomes 0; otherwise
        // the index is clamped to the range 0 to count-1.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        // Listeners get the old and the new index, and only when the item actually changes.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemHeight() {
        // Each row is twice the text size, which is 80 px at the default size of 40.
        return TEXT_SIZE * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null ? 2 : adapter.getMaximumLength() + 2;
        // The width allows two characters beyond the longest item, for example 40 × (4 + 2) = 240
        // px for 4-character items, unless the parent's spec fixes it; the height is always five
        // rows, 400 px at the default size.
        int width = resolveSize(TEXT_SIZE * length, widthMeasureSpec);
        setMeasuredDimension(width, itemHeight() * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        paint.setTextSize(TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        float x = getWidth() / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // The baseline sits half a text size below each row's centre line, and row i lies i
            // row heights away from the middle.
            float y = getHeight() / 2f + i * itemHeight() + TEXT_SIZE / 2f;
            paint.setColor(i == 0 ? 0xFF333333 : 0xFFBBBBBB);
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text = text + label;
            }
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes the offset positive and advances the item.
                dragOffset += lastY - event.getY();
                lastY = event.getY();
                // Whole rows only: a 170 px upward drag with 80 px rows moves two items and keeps
                // 10 px for the next move; the int cast truncates toward zero, so downward drags
                // behave the same way.
                int steps = (int) (dragOffset / itemHeight());
                if (steps != 0) {
                    setCurrentItem(currentItem + steps);
                    dragOffset -= steps * itemHeight();
                }
                break;
            default:
                // Lifting or cancelling drops any partial drag.
                dragOffset = 0;
                break;
        }
        return true;
    }
}
