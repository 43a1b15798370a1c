/*
 * Works as a Checkable toggle around the single checked field. refresh pushes that field to the
 * label color and asks HeartView to redraw, and HeartView reads the same field while drawing.
 * Nothing here flips the state on click; the owner calls toggle or setChecked.
 */
package com.soltelor.app.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 动态条目下方的“赞”按钮：心形图标加赞数。已赞（checked）时心形填成红色、文字变红，未赞时为灰色空心。
 */
public class PraiseCheckLayout extends LinearLayout implements Checkable {

    private static final int COLOR_ON = Color.parseColor("#F05A5A");
    private static final int COLOR_OFF = Color.parseColor("#999999");

    private HeartView ivIcon;
    private TextView tvText;
    /**
     * Starts false and changes only through setChecked, which toggle also goes through.
     */
    private boolean checked;

    public PraiseCheckLayout(Context context) {
        super(context);
        init(context);
    }

    public PraiseCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        ivIcon = new HeartView(context);
        addView(ivIcon, new LayoutParams(size, size));
        tvText = new TextView(context);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvText.setPadding(size / 3, 0, 0, 0);
        tvText.setText("赞");
        addView(tvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Must run after both children exist, because refresh touches tvText and ivIcon; it paints
        // the initial unchecked look.
        refresh();
    }

    public void setText(CharSequence text) {
        tvText.setText(text);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void refresh() {
        tvText.setTextColor(checked ? COLOR_ON : COLOR_OFF);
        ivIcon.invalidate();
    }

    /**
     * An inner, non-static class, so onDraw can read the outer checked flag directly.
     */
    private class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            path.reset();
            // Heart outline: two cubic curves run from the bottom point at 90 percent height up to
            // the notch at 25 percent and back, with control points set a tenth outside the width
            // and height.
            path.moveTo(w / 2f, h * 0.9f);
            path.cubicTo(-w * 0.1f, h * 0.45f, w * 0.2f, -h * 0.1f, w / 2f, h * 0.25f);
            path.cubicTo(w * 0.8f, -h * 0.1f, w * 1.1f, h * 0.45f, w / 2f, h * 0.9f);
            path.close();
            // Checked fills the heart in red. Unchecked strokes only its grey outline, one tenth
            // of the width thick.
            paint.setColor(checked ? COLOR_ON : COLOR_OFF);
            paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(w / 10f);
            canvas.drawPath(path, paint);
        }
    }
}
