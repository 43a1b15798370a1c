/*
 * Two thin helpers: a short toast with no null or thread checks, and a pass-through that resolves
 * a picture Uri to a path.
 */
package com.soltelor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class Utility {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** 拍照或相册返回的图片 Uri 转文件路径（file: 直接取路径，content: 查 MediaStore） */
    public static String getPicPathFromUri(Uri uri, Activity activity) {
        // Resolution is left entirely to SystemUtils, given the activity's content resolver.
        return SystemUtils.getImageRealPathFromURI(uri, activity.getContentResolver());
    }
}
