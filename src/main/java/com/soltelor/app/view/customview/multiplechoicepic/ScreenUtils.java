/*
 * Holds static screen metrics that initScreen fills from an activity's default display. Each
 * getter falls back to the context's resources while its cached value is still zero.
 */
package com.soltelor.app.view.customview.multiplechoicepic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 记下屏幕的宽、高和密度，供选图网格计算格子大小。没调用 initScreen 时按 Context 的显示参数取。
 */
public class ScreenUtils {

    /**
     * Zero until initScreen runs, and the getters treat zero as not set.
     */
    private static int screenW;
    private static int screenH;
    private static float screenDensity;

    public static void initScreen(Activity mActivity) {
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenW = metric.widthPixels;
        screenH = metric.heightPixels;
        screenDensity = metric.density;
    }

    public static int getScreenW(Context context) {
        return screenW > 0 ? screenW : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return screenH > 0 ? screenH : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return screenDensity > 0 ? screenDensity : context.getResources().getDisplayMetrics().density;
    }

    /** dp 转像素 */
    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 20dp at density 2.625 gives
        // 52.5 + 0.5 = 53 px.
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }
}
