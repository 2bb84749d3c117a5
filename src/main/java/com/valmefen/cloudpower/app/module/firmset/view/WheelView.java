/*
 * Vertical picker: a scroll view holds one fixed-height text row per item, with offset blank rows
 * at each end. The chosen item can then sit in the middle of a window 2*offset+1 rows tall. Taps
 * on a real row, and the settle after a lifted finger, both go through setSeletion, which
 * recolours the rows and scrolls. Both then report selectedIndex, which counts the padding rows.
 */
package com.valmefen.cloudpower.app.module.firmset.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚动的选择器：上下各留 offset 个空行，停在中间的一项为选中项。
 * 回调的 selectedIndex 含 offset，即第一项为 offset。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private final LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    /**
     * setOffset takes effect only on the next setItems, which builds the padding from it.
     */
    private int offset = 1;
    /**
     * Index into items with padding included, so 1 is the first real item when offset is 1.
     */
    private int selectedIndex = 1;
    private int itemHeight;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            views.addView(createView(i));
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // With offset 1 and 40 dp rows this is 120 dp, three rows. It is applied only when
            // layout params already exist.
            lp.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(lp);
        }
        refreshItems();
    }

    private TextView createView(final int index) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(items.get(index));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Padding rows ignore taps; with offset 1 and three items, indexes 1 to 3 respond
                // and 0 and 4 do not.
                if (index >= offset && index < items.size() - offset) {
                    setSeletion(index - offset);
                    onSelectedCallBack();
                }
            }
        });
        return tv;
    }

    /**
     * 选中第 position 项（不含 offset）
     */
    public void setSeletion(final int position) {
        // position excludes padding, so position 2 with offset 1 highlights items index 3.
        selectedIndex = Math.max(position, 0) + offset;
        refreshItems();
        // Posted so the scroll runs after pending layout. Scrolling position rows down puts that
        // item in the middle, since the top padding is offset rows.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, Math.max(position, 0) * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Waits 100 ms after the finger lifts before snapping, reading the scroll position at
            // that moment.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    settle();
                }
            }, 100);
        }
        return handled;
    }

    /**
     * 手指离开后停到最近的一项并回调
     */
    private void settle() {
        // Rounds to the nearest row: with 120 px rows a scroll of 170 gives (170+60)/120 = 1. The
        // min keeps the result at or below the last real item.
        int position = Math.min((getScrollY() + itemHeight / 2) / itemHeight, items.size() - offset * 2 - 1);
        setSeletion(position);
        onSelectedCallBack();
    }

    private void refreshItems() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    private void onSelectedCallBack() {
        if (onWheelViewListener != null) {
            // Passes the padded index; the caller subtracts offset to get a position in its own
            // list.
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }
}
