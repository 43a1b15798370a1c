/*
 * The badge is styled entirely in code and starts hidden. When a target is given, it is placed
 * over the target's top-right corner.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色圆角数字角标，贴在目标控件的右上角。
 * 构造时把目标控件换成一个 FrameLayout（保持原来的位置和布局参数），目标和角标都放进去。
 * 角标初始隐藏，setText 之后用 show()/hide() 切换。
 */
public class BadgeView extends TextView {

    private View target;

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, View target) {
        super(context);
        init();
        if (target != null) {
            applyTo(target);
        }
    }

    private void init() {
        // Each dp size is rounded to the nearest pixel with +0.5f: at density 1.5, a 5 dp padding
        // becomes 8 px and the 16 dp minimum width becomes 24 px.
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padH = (int) (5 * density + 0.5f);
        int padV = (int) (1 * density + 0.5f);
        setPadding(padH, padV, padH, padV);
        setMinWidth((int) (16 * density + 0.5f));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F03C3C"));
        // An 8 dp corner radius on a 16 dp minimum width makes a single digit a circle and longer
        // text a rounded pill.
        bg.setCornerRadius(8 * density);
        setBackgroundDrawable(bg);
        setVisibility(View.GONE);
    }

    private void applyTo(View target) {
        this.target = target;
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        // The swap happens only when the target sits in a ViewGroup. Otherwise the container holds
        // only the badge and is not attached anywhere.
        if (parent instanceof ViewGroup) {
            // 用容器替换目标，容器沿用目标原来的位置、布局参数和 id 以外的一切
            ViewGroup group = (ViewGroup) parent;
            // The index is read before removeView, so the container takes the target's old slot
            // among its siblings.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeView(target);
            group.addView(container, index, lp);
            // Inside the container, the target fills the whole frame that now carries its old
            // layout parameters.
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    public View getTarget() {
        return target;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
