/*
 * Draws the outline in dispatchDraw, after the children, so the frame lies over the page.
 */
package com.soltelor.app.view.opensourceview.jazzyviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 包住 JazzyViewPager 一页的容器，页面放在第 0 个子控件，边上画一圈细线框出页面。
 */
public class OutlineContainer extends FrameLayout {

    private final Paint outlinePaint = new Paint();

    public OutlineContainer(Context context) {
        this(context, null);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // 2dp thick, which is 6 px at density 3.
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Inset by half the stroke so the whole line stays inside the bounds: a 6 px stroke is
        // drawn on a rect inset by 3 px.
        float half = outlinePaint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outlinePaint);
    }
}
