/*
 * Infers soft keyboard visibility from height changes of this layout. It remembers the tallest
 * height seen and treats a drop of more than 100dp below it as the keyboard showing, and a smaller
 * gap as hidden. The listener is called only when the computed state differs from the last one.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出/收起的 RelativeLayout（窗口为 adjustResize 时，键盘改变根布局高度）。
 * 高度变小超过 100dp 算弹出，恢复算收起，通过 IOnKeyboardStateChangedListener 通知。
 */
public class SoftkeyBordRLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;
    /**
     * Tallest height seen so far; it only grows.
     */
    private int maxHeight = 0;
    private int state = KEYBOARD_STATE_INIT;

    public SoftkeyBordRLayout(Context context) {
        super(context);
    }

    public SoftkeyBordRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftkeyBordRLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        this.onKeyboardStateChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > maxHeight) {
            maxHeight = h;
        }
        // E.g. at density 3 the threshold is 300px; a maximum of 1920 and a new height of 1100
        // differ by 820, giving SHOW.
        float threshold = 100 * getResources().getDisplayMetrics().density;
        int newState = (maxHeight - h > threshold) ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
        // The first sizing (old height 0) yields INIT, and because state already starts as INIT,
        // the first layout pass fires no callback.
        if (oldh == 0) {
            newState = KEYBOARD_STATE_INIT;
        }
        if (newState != state) {
            state = newState;
            if (onKeyboardStateChangedListener != null) {
                onKeyboardStateChangedListener.onKeyboardStateChanged(state);
            }
        }
    }

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
