/*
 * Shows a drawable through its own Matrix. The image starts fitted and centered. A pinch scales it
 * about the fingers to between 1× and 4× of that fitted size, and a one-finger drag pans it while
 * zoomed. After each scale or pan, fitInside shifts the matrix so an axis the image fits stays
 * centered and an axis it overflows shows no gap at either edge. A new size or drawable resets
 * both the matrix and zoom.
 */
package com.valmefen.cloudpower.app.module.personset.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound for zoom; onScale's lower bound of 1 is the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private final Matrix matrix = new Matrix();
    private OnTouchImageViewListener onTouchImageViewListener;
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw with the matrix given to setImageMatrix instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamp the new zoom and apply only the ratio that remains: at zoom 3.5 with
                // factor 1.5, 5.25 clamps to 4, so the matrix scales by 4 / 3.5 ≈ 1.14 about the
                // focus point.
                float target = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                float factor = target / zoom;
                zoom = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fitInside();
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return zoom > 1f;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        onTouchImageViewListener = listener;
    }

    /**
     * 视图中心所对的图片位置，以图片宽高的比例表示（0 到 1）
     */
    public PointF getScrollPosition() {
        RectF rect = getZoomedRect();
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * 视图中可见的那部分图片，以图片宽高的比例表示（0 到 1）
     */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        Matrix inverse = new Matrix();
        // The inverse maps view pixels back to drawable pixels, dividing by the intrinsic size
        // turns them into fractions, and the intersection clips off the blank margins. A 2000×1000
        // drawable fitted into a 1000×500 view gives (0, 0, 1, 1), and after a 2× pinch at the
        // center it gives (0.25, 0.25, 0.75, 0.75).
        matrix.invert(inverse);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(rect);
        rect.set(rect.left / d.getIntrinsicWidth(), rect.top / d.getIntrinsicHeight(),
                rect.right / d.getIntrinsicWidth(), rect.bottom / d.getIntrinsicHeight());
        rect.intersect(0, 0, 1, 1);
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    /**
     * 图片整张居中显示，缩放复位
     */
    private void fitCenter() {
        Drawable d = getDrawable();
        // getWidth() is 0 until layout, so a drawable set before measuring is fitted later by
        // onSizeChanged.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio wins. A 2000×1000 image in a 1080×1920 view gives min(0.54, 1.92) =
        // 0.54, content of 1080×540, and a translation of (0, (1920 − 540) / 2 = 690).
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        // zoom is measured relative to this fitted scale, so it resets to 1 here.
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /**
     * 拖动和缩放后不让图片边缘离开视图
     */
    private void fitInside() {
        Drawable d = getDrawable();
        if (d != null) {
            float[] v = new float[9];
            matrix.getValues(v);
            float width = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
            float height = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
            matrix.postTranslate(correction(v[Matrix.MTRANS_X], width, getWidth()), correction(v[Matrix.MTRANS_Y], height, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * Extra translation for one axis. Content that fits is centered. Otherwise a positive trans, a
     * gap before the start, is undone, and a far edge inside the view is pulled out to the view
     * edge: view 1000, content 1500 and trans −700 end at 800, so the shift is 200, to trans −500.
     */
    private static float correction(float trans, float content, float view) {
        if (content <= view) {
            return (view - content) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return trans + content < view ? view - trans - content : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags pan only while zoomed and not during a pinch, so a fitted image never
                // moves.
                if (isZoomed() && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fitInside();
                }
                // onMove fires on every MOVE, whether zoomed or not.
                if (onTouchImageViewListener != null) {
                    onTouchImageViewListener.onMove();
                }
                // The last position updates on every MOVE, so a pan that follows a pinch starts
                // from the current finger position without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }
}
