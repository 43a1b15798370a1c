/*
 * A LazyViewPager whose swipe paging is switched on and off by one public flag, which is off by
 * default. While the flag is false, onInterceptTouchEvent and onTouchEvent both return false, so
 * the pager neither takes touches from its children nor handles them itself.
 */
package com.soltelor.app.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自由控制手势是否滑动的viewpager
 *
 * 默认关闭，手势无法滑动
 *
 */

public class GustureControlViewPager extends LazyViewPager {
    public boolean HAS_TOUCH_MODE=false;
    public GustureControlViewPager(Context context) {
        super(context);
    }

    public GustureControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean isHAS_TOUCH_MODE() {
        return HAS_TOUCH_MODE;
    }

    public void setHAS_TOUCH_MODE(boolean HAS_TOUCH_MODE) {
        this.HAS_TOUCH_MODE = HAS_TOUCH_MODE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        return HAS_TOUCH_MODE?super.onInterceptTouchEvent(arg0):false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        return HAS_TOUCH_MODE?super.onTouchEvent(arg0):false;
    }

    /**
     * Has the same effect as setHAS_TOUCH_MODE.
     */
    public void changeTouchMode(boolean touchMode){
        this.HAS_TOUCH_MODE=touchMode;
    }
}
