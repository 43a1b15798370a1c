/*
 * Paints a green oval background in code and slides itself vertically with a 200 ms view
 * animation. The hidden flag makes hide and show idempotent, so repeated calls during a scroll
 * start no new animation.
 */
package com.soltelor.app.view.opensourceview.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * 悬浮在列表右下角的圆形按钮。列表往下翻时 hide() 滑出屏幕底部，往回翻时 show() 滑回来
 * （由 ShowHideOnScroll 调用）。布局里用 src 设置图标。
 */
public class FloatingActionButton extends ImageButton {

    private static final int ANIM_DURATION = 200;

    private boolean hidden = false;

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#95D56D"));
        setBackgroundDrawable(bg);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void hide() {
        if (hidden) {
            return;
        }
        // The flag is set before the animation starts, so another hide during the slide is
        // ignored.
        hidden = true;
        // Moves down by its own height plus any bottom margin. A button 168 px tall with a 48 px
        // margin slides 216 px; before layout the height is still 0.
        int offset = getHeight();
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            offset += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
        }
        animate().translationY(offset).setDuration(ANIM_DURATION).start();
    }

    public void show() {
        if (!hidden) {
            return;
        }
        hidden = false;
        // Returns to its laid-out position.
        animate().translationY(0).setDuration(ANIM_DURATION).start();
    }
}
