/*
 * Puts the given text on the system clipboard as a plain-text clip, replacing what was there, then
 * shows a short toast confirming the copy.
 */
package com.soltelor.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class TextUtil {

    /** 复制到剪贴板并提示 */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }
}
