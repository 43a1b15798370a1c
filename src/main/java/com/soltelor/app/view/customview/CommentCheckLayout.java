/*
 * Builds a horizontal, centered, clickable row in code from two children: a 16dp square BubbleView
 * drawn on a Canvas and a 13sp TextView. Both use the one grey color constant. setText swaps the
 * initial label, and all click handling is left to the listener set on the layout.
 */
package com.soltelor.app.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 动态条目下方的“评论”按钮：对话气泡图标加评论数，点击由使用者设置的 OnClickListener 处理。
 */
public class CommentCheckLayout extends LinearLayout {

    private static final int COLOR = Color.parseColor("#999999");

    private TextView tvText;

    public CommentCheckLayout(Context context) {
        super(context);
        init(context);
    }

    public CommentCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Icon edge in pixels. At density 3 this is 48 px, and a third of it (16 px) becomes the
        // gap before the label.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        addView(new BubbleView(context), new LayoutParams(size, size));
        tvText = new TextView(context);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvText.setTextColor(COLOR);
        tvText.setPadding(size / 3, 0, 0, 0);
        tvText.setText("评论");
        addView(tvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        tvText.setText(text);
    }

    /**
     * Outlined speech bubble scaled to the view size: a rounded rectangle spanning 10 to 72
     * percent of the height, plus a tail opening downward near the left.
     */
    private static class BubbleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();

        BubbleView(Context context) {
            super(context);
            paint.setColor(COLOR);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            // The stroke is a tenth of the width, so a 48 px icon gets 4.8 px lines.
            paint.setStrokeWidth(w / 10f);
            rect.set(w * 0.08f, h * 0.1f, w * 0.92f, h * 0.72f);
            canvas.drawRoundRect(rect, w * 0.15f, w * 0.15f, paint);
            path.reset();
            path.moveTo(w * 0.3f, h * 0.72f);
            path.lineTo(w * 0.25f, h * 0.95f);
            path.lineTo(w * 0.5f, h * 0.72f);
            canvas.drawPath(path, paint);
        }
    }
}
