/*
 * Converts dp to pixels by screen density, rounding half up, so 3 dp at density 1.5 gives 5.
 */
package com.soltelor.app.utils;

import android.content.Context;

public class DensityUtil {

    /** dp 转像素，四舍五入 */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
