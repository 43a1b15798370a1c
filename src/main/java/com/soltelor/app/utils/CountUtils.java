/*
 * Formats a count for display, truncating to 万 (10,000) or 千万 (10,000,000) units: 25999 gives
 * "2万", while values below 10000 stay plain digits.
 */
package com.soltelor.app.utils;

public class CountUtils {
    public static String getCountDisplay(int displayCount) {
        String count = displayCount + "";
        if (displayCount >= 10000 && displayCount < 10000000) {
            count = displayCount / 10000 + "万";
        } else if (displayCount >= 10000000) {
            count = displayCount / 10000000 + "千万";
        }
        return count;
    }
}
