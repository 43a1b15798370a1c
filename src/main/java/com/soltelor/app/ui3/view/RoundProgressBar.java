/*
 * Draws a circular progress ring in three stages in onDraw: a full background circle, then an arc
 * whose sweep is progress over max, then the percentage centred inside. One Paint is reused for
 * all three stages, so each stage must set its own style, stroke width and colour before it draws.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从 12 点钟方向顺时针画出进度弧，中间写百分比。
 * 进度 0 到 max（默认 100），超出的按满环画。
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor = Color.parseColor("#E5E5E5");
    private int roundProgressColor = Color.parseColor("#95D56D");
    private int textColor = Color.parseColor("#95D56D");
    private float roundWidth;
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundWidth = 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A stroke is centred on its path, so taking off half the stroke width keeps the whole
        // ring inside the view's shorter side.
        float radius = Math.min(cx, cy) - roundWidth / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(roundProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Progress above max is drawn as a full ring; for example, 25 of 100 sweeps 90 degrees.
        float sweep = 360f * Math.min(progress, max) / max;
        // Android measures angle 0 at 3 o'clock, so a start of -90 begins the arc at 12 o'clock.
        canvas.drawArc(oval, -90, sweep, false, paint);

        // The paint still holds the ring's stroke settings, so text needs fill style and zero
        // stroke width.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(radius / 2f);
        String text = (int) (100f * progress / max) + "%";
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so moving the baseline by half their sum
        // centres the glyphs vertically on cy.
        canvas.drawText(text, cx - textWidth / 2f, cy - (fm.ascent + fm.descent) / 2f, paint);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A max of zero or less is ignored, which keeps the divisions by max in onDraw away from
        // zero.
        if (max > 0) {
            this.max = max;
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        // postInvalidate lets this be called from a background thread; negative progress is stored
        // as 0.
        postInvalidate();
    }
}
