/*
 * Draws a 3×3 grid of dots in the top-left square of the view and records the dots one touch
 * gesture passes over. A press clears the list, each newly hit dot is appended, and a release
 * hands a copy to the listener. Every event redraws, and onDraw paints the hit dots and the lines
 * joining them in hit order. The pattern stays on screen after release until the next press.
 */
package com.valmefen.cloudpower.app.module.personset.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势：手指依次划过的点（0 到 8，从左上起按行）在抬起时交给 OnPatternListener
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(List<Integer> pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pattern = new ArrayList<Integer>();
    private OnPatternListener onPatternListener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        onPatternListener = listener;
    }

    private float cellSize() {
        // The shorter side sets the cell size, so on a non-square view the grid fills only the
        // top-left square.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * 某点中心的坐标
     */
    public float centerX(int dot) {
        // Dot 5 gives column 5 % 3 = 2 and row 5 / 3 = 1, so its center is (2.5 × cell, 1.5 ×
        // cell).
        return (dot % 3 + 0.5f) * cellSize();
    }

    public float centerY(int dot) {
        return (dot / 3 + 0.5f) * cellSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pattern.clear();
        }
        float cell = cellSize();
        int col = (int) (event.getX() / cell);
        int row = (int) (event.getY() / cell);
        float dx = event.getX() - (col + 0.5f) * cell;
        float dy = event.getY() - (row + 0.5f) * cell;
        // A hit must lie within cell/3 of a center, twice the drawn radius. With cell 100, a touch
        // at (160, 40) gives col 1, row 0, dx 10, dy −10, and 200 < 1111, so dot 1. A negative x
        // truncates to column 0 but fails the distance test.
        if (col >= 0 && col < 3 && row >= 0 && row < 3 && dx * dx + dy * dy < cell * cell / 9) {
            int dot = row * 3 + col;
            // A dot that is already in the pattern is not added again.
            if (!pattern.contains(dot)) {
                pattern.add(dot);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && onPatternListener != null) {
            // A copy is passed, so clearing the list on the next press leaves the listener's list
            // intact.
            onPatternListener.onPatternDetected(new ArrayList<Integer>(pattern));
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellSize() / 6;
        for (int dot = 0; dot < 9; dot++) {
            paint.setColor(pattern.contains(dot) ? 0xFF0288CE : 0xFFCCCCCC);
            canvas.drawCircle(centerX(dot), centerY(dot), radius, paint);
        }
        paint.setColor(0xFF0288CE);
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)), centerX(pattern.get(i)), centerY(pattern.get(i)), paint);
        }
    }
}
