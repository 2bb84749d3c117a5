/*
 * Two-state switch drawn as a rounded track with a white knob at the left when off and at the
 * right when on. Each click flips the state, redraws and then notifies the listener. Calling
 * setChecked directly redraws without calling the listener.
 */
package com.valmefen.cloudpower.app.module.firmset.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换开、关，切换后回调 OnChangedListener；禁用时不响应点击
 */
public class SlipButton extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnChangedListener onChangedListener;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        onChangedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state changes before the callback, so the listener gets the new value and isChecked
        // agrees with it.
        setChecked(!checked);
        if (onChangedListener != null) {
            onChangedListener.OnChanged(checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 52 by 30 dp, e.g. 156 by 90 px at density 3, unless the parent's spec
        // limits or fixes it.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        // Disabled only lightens the on colour; off is grey either way.
        paint.setColor(checked ? (isEnabled() ? 0xFF0288CE : 0xFF80C4E7) : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob radius is half the height less 3 px, leaving a 3 px ring of track around it.
        canvas.drawCircle(checked ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
