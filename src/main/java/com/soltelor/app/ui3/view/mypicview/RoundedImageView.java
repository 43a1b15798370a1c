/*
 * Clips all of an ImageView's drawing to a rounded rectangle the size of the view, with a corner
 * radius of one eighth of the shorter side, for example 10 px for an 80 px view.
 */
package com.soltelor.app.ui3.view.mypicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（小组头像）：图片按圆角矩形裁剪后显示，圆角半径为较短边的八分之一。
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        rect.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on every draw so that a change in view size takes effect.
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip before anything else is drawn on this
        // canvas.
        canvas.restoreToCount(save);
    }
}
