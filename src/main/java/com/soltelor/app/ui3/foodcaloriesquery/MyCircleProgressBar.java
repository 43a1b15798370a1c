/*
 * Draws a ring progress indicator. onDraw fits a circle with a 10 dp stroke inside the view,
 * paints the full background ring, then paints the progress arc with a sweep gradient rotated so
 * the colour run starts at 12 o'clock, like the arc. progress is an integer clamped to 0..100 and
 * sets only the sweep angle. Setters request a redraw; setProgress does it through postInvalidate,
 * so it can run off the UI thread.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（0 到 100）：底环用 pathColor，进度弧从 12 点钟方向顺时针画，颜色沿弧按 arcColors 渐变。
 * 摄入热量页叠放两个：第一个满 100 后第二个接着画超出的部分。
 */
public class MyCircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Two equal colours by default, which draws a solid arc.
     */
    private int[] arcColors = new int[] { Color.parseColor("#95D56D"), Color.parseColor("#95D56D") };
    private int pathColor = Color.parseColor("#E5E5E5");
    private float strokeWidth;
    private int progress = 0;

    public MyCircleProgressBar(Context context) {
        this(context, null);
    }

    public MyCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10 dp in pixels; for example, 30 px at density 3.
        strokeWidth = 10 * getResources().getDisplayMetrics().density;
        pathPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setArcColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            // SweepGradient 至少要两种颜色
            this.arcColors = colors.length == 1 ? new int[] { colors[0], colors[0] } : colors;
            invalidate();
        }
    }

    public void setPathColor(int color) {
        this.pathColor = color;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** 可在子线程调用 */
    public void setProgress(int progress) {
        // Out-of-range values are clamped: 130 becomes 100 and -5 becomes 0. A second ring must be
        // given the excess by its caller.
        this.progress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by half the stroke because a stroke is centred on its path. A 200 px square view
        // with a 20 px stroke gets radius 90, and the ring's outer edge touches the view's edge.
        float radius = Math.min(cx, cy) - strokeWidth / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setColor(pathColor);
        canvas.drawCircle(cx, cy, radius, pathPaint);

        // At 0 only the background ring is drawn.
        if (progress > 0) {
            SweepGradient gradient = new SweepGradient(cx, cy, arcColors, null);
            Matrix matrix = new Matrix();
            // A sweep gradient starts at 3 o'clock. Rotating it by -90 degrees about the centre
            // moves the first colour to 12 o'clock, where the arc begins.
            matrix.setRotate(-90, cx, cy);
            gradient.setLocalMatrix(matrix);
            arcPaint.setShader(gradient);
            arcPaint.setStrokeWidth(strokeWidth);
            // The sweep is 3.6 degrees per point; progress 25 gives 90 degrees, ending at 3
            // o'clock.
            canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
        }
    }
}
