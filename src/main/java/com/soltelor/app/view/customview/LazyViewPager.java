/*
 * Both constructors set the off-screen page limit to 1, so one page on each side of the current
 * one stays attached.
 */
package com.soltelor.app.view.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 预加载最少的 ViewPager：只准备当前页和相邻一页（support 库允许的最小值），
 * 其余页在滑到附近时才创建。GustureControlViewPager 在它上面加了手势开关。
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
        setOffscreenPageLimit(1);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(1);
    }
}
