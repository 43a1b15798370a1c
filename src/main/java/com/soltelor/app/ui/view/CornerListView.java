/*
 * Clips everything the list draws to a rounded rectangle the size of the view, so only the top
 * corners of the first row and the bottom corners of the last row come out rounded. The radius is
 * fixed at 8dp when the view is built, and the clip path is rebuilt on every draw so it follows
 * size changes.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角列表：内容按圆角矩形裁剪，第一行的上角和最后一行的下角呈圆角。
 */
public class CornerListView extends ListView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public CornerListView(Context context) {
        super(context);
        init();
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 8dp converted to pixels, e.g. 16px at density 2.0; used for both corner radii.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The saved count is restored after the children draw, so the clip does not stay on the
        // canvas for later drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
