/*
 * onDraw draws everything from a stroke fixed at 6dp plus max and progress. The setters keep max
 * above zero, so the sweep ratio never divides by zero. One Paint is reused for the arcs and the
 * text.
 */
package com.soltelor.app.view.opensourceview.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开口向下的弧形进度（共 270 度）：浅色底弧上画已完成部分，中间写进度数字和“%”。
 * setMax/setProgress 可在子线程调用（用 postInvalidate 重画）。
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int finishedStrokeColor = Color.parseColor("#95D56D");
    private int unfinishedStrokeColor = Color.parseColor("#E5E5E5");
    private int textColor = Color.parseColor("#95D56D");
    private float strokeWidth;
    private int max = 100;
    private int progress = 0;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 6 * getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A non-positive max is ignored. A lower max also pulls progress down: progress 80 with
        // max set to 50 becomes 50.
        if (max > 0) {
            this.max = max;
            this.progress = Math.min(this.progress, max);
            postInvalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc fits the largest centered square, inset by half the stroke so the line is not
        // cut at the edges. A 200x300 view with an 18 px stroke gets the rect 9,109 to 191,291.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + strokeWidth / 2f;
        float top = (getHeight() - size) / 2f + strokeWidth / 2f;
        rect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        // Starts at 135 degrees, bottom left, so the 270-degree sweep ends at 45 degrees and
        // leaves the gap at the bottom.
        float startAngle = 270 - ARC_ANGLE / 2f;
        // Progress 50 of 100 sweeps 135 degrees, and zero progress skips the second arc.
        float finishedSweep = ARC_ANGLE * progress / max;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, startAngle, ARC_ANGLE, false, paint);
        if (finishedSweep > 0) {
            paint.setColor(finishedStrokeColor);
            canvas.drawArc(rect, startAngle, finishedSweep, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(size / 4f);
        String text = String.valueOf(progress);
        float textWidth = paint.measureText(text);
        // Centers the number vertically: ascent is negative, so subtracting half of ascent plus
        // descent moves the baseline below the center line.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, (getWidth() - textWidth) / 2f, baseline, paint);
        // The percent sign starts where the centered number ends and shares its baseline at a
        // smaller size.
        float suffixX = (getWidth() + textWidth) / 2f;
        paint.setTextSize(size / 10f);
        canvas.drawText("%", suffixX, baseline, paint);
    }
}
