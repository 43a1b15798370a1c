/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.util;

import android.util.Log;

/** Debug log through android.util.Log, tagged with the calling class, method and line. */
public class LogUtils {

    /** Debug lines are written only while this is true. */
    public static boolean allowD = true;

    private LogUtils() {
    }

    public static void d(String content) {
        if (!allowD) return;
        Log.d(callerTag(), String.valueOf(content));
    }

    private static String callerTag() {
        // [0] getStackTrace, [1] callerTag, [2] d, [3] the caller.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length < 4) return "LogUtils";
        StackTraceElement caller = trace[3];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }
}
