/*
 * Shows its drawable through an image matrix that starts fitted and centred, and lets the user
 * zoom by pinch or double tap and pan by dragging. Each touch goes to a scale detector and a
 * gesture detector. Each gesture changes the shared matrix, then fixTranslation centres or clamps
 * the image and applies it. fitImage resets the matrix and zoom when the drawable or size changes.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片：图片先按比例完整显示居中，缩放范围 1 到 4 倍，双击在 1 倍和 2.5 倍之间切换。
 * 单击仍触发 OnClickListener。
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float baseScale = 1f;
    /**
     * Zoom relative to baseScale, so 1 means fitted.
     */
    private float currentScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        // Without the MATRIX scale type the matrix set by setImageMatrix is not used.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = currentScale * factor;
                // Clamps the factor so the scale lands exactly on the bound: at 3.5 a factor of
                // 1.2 would give 4.2, so the factor becomes 4 / 3.5 ≈ 1.14 and currentScale ends
                // at 4.
                if (target < MIN_SCALE) factor = MIN_SCALE / currentScale;
                if (target > MAX_SCALE) factor = MAX_SCALE / currentScale;
                currentScale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only once a double tap is ruled out, so a double tap never also clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fitted goes back to fitted; at fitted it zooms to 2.5 about the
                // tapped point.
                float target = currentScale > MIN_SCALE ? MIN_SCALE : 2.5f;
                float factor = target / currentScale;
                currentScale = target;
                matrix.postScale(factor, factor, e.getX(), e.getY());
                fixTranslation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are old position minus new, so they are negated to move the
                // image with the finger.
                matrix.postTranslate(-dx, -dy);
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** 图片按比例缩放到完整显示并居中 */
    private void fitImage() {
        Drawable d = getDrawable();
        // The ImageView constructor can call setImageDrawable before this class's fields are set,
        // so matrix may be null. Before layout the size is zero, and onSizeChanged calls this
        // again.
        if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // For example, a 1080×1920 view and a 2000×1000 image give min(0.54, 1.92) = 0.54, so the
        // image is 1080×540 and is moved down 690.
        baseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        currentScale = 1f;
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    /** 图片比控件小的方向居中，比控件大的方向不留空边 */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        int w = getWidth(), h = getHeight();
        // A narrower image is centred: width 1080 with an image 800 wide at left 100 moves it by
        // 40. A wider one has any gap at an edge pulled back.
        if (rect.width() <= w) {
            dx = (w - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < w) {
            dx = w - rect.right;
        }
        if (rect.height() <= h) {
            dy = (h - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < h) {
            dy = h - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (currentScale > MIN_SCALE) {
            // While zoomed, the parent may not intercept, so drags pan the image. At fitted size
            // the parent can take the swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
