/*
 * Follows one vertical gesture at a time, with lastY as the reference point and the system touch
 * slop as the threshold.
 */
package com.soltelor.app.view.opensourceview.floatingactionbutton;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 装在列表上的触摸监听：手指上推（内容往下翻）超过一段距离时隐藏悬浮按钮，下拉时显示。
 * 不消费触摸事件，列表照常滚动。
 */
public class ShowHideOnScroll implements View.OnTouchListener {

    private final FloatingActionButton button;
    private float lastY;
    private boolean tracking;

    public ShowHideOnScroll(FloatingActionButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The slop is read on each event from the touched view's context.
        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down before it starts tracking from this point.
                if (!tracking) {
                    lastY = event.getY();
                    tracking = true;
                    break;
                }
                // lastY moves only when the slop is crossed, so slow drift adds up. With a 24 px
                // slop, a finger rising 30 px hides the button.
                float dy = event.getY() - lastY;
                if (dy < -slop) {
                    button.hide();
                    lastY = event.getY();
                } else if (dy > slop) {
                    button.show();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return false;
    }
}
