/*
 * Collects Android system helpers that each stand alone: package lookups for version name, version
 * code and the channel meta-data, a device key taken from a network interface's hardware address
 * or else ANDROID_ID, a running-task check, and Uri-to-path lookup. The picker methods only start
 * an activity for result, so the calling activity must handle onActivityResult with the same
 * request code; showMultiChoiceAlbum reports through its listener instead. The keyboard helpers
 * show or hide the input method for the focused view or a given EditText.
 */
package com.soltelor.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soltelor.app.control.iinterface.common.onMultiChoicePicListener;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device and system helpers: version, channel and device key for the request headers, the
 * soft keyboard, and the camera / album / ringtone pickers (their results come back through the
 * calling activity's onActivityResult under the given request code).
 */
public class SystemUtils {

    /** showMultiChoiceAlbum 选择成功时的返回码 */
    private static final int MULTI_CHOICE_OK = 100;

    /** 版本名，如 "3.3.0"；取不到为 "" */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A package whose versionName is null also yields "" rather than null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 版本号；取不到为 0 */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returning null lets getVersion and getVersionCode fall back to "" and 0.
            return null;
        }
    }

    /** 渠道号：清单 application 的 meta-data UMENG_CHANNEL；没有为 "" */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                // Manifest meta-data made only of digits is read as a number, so String.valueOf
                // turns whatever type it has into text.
                return String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备标识：本机 IP 所在网卡的 MAC 地址（如 "0a:1b:2c:3d:4e:5f"）；没有网卡地址时用
     * ANDROID_ID。
     */
    public static String getLocalMacAddressFromIp(Context context) {
        try {
            // Interfaces are tried in the order the system lists them, and the first usable MAC
            // wins; a null enumeration throws inside Collections.list and is caught below, which
            // leads to the ANDROID_ID fallback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    byte[] mac = ni.getHardwareAddress();
                    // An interface whose hardware address is null or empty gives no key, and the
                    // search moves on.
                    if (mac != null && mac.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            if (sb.length() > 0) {
                                sb.append(':');
                            }
                            // For a byte, %x prints the unsigned value, so -1 becomes "ff", and
                            // %02x pads 10 to "0a".
                            sb.append(String.format("%02x", b));
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID gives "", so callers get a non-null string.
        return id == null ? "" : id;
    }

    /** 应用是否在运行（有本应用的任务） */
    public static boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Looks at no more than 100 tasks, as returned by ActivityManager.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // A task counts if either its top or its base activity belongs to this package.
            if ((task.topActivity != null && pkg.equals(task.topActivity.getPackageName()))
                    || (task.baseActivity != null && pkg.equals(task.baseActivity.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    /** 图片 Uri 转文件路径：file: 直接取路径，content: 查 MediaStore 的 DATA 列 */
    public static String getImageRealPathFromURI(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already carries the filesystem path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If the provider has no DATA value or the query fails, the Uri's own path is returned
        // instead.
        return path == null ? uri.getPath() : path;
    }

    /** 拍照，照片存到 uri */
    public static void doTakePhotoAction(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // For a file: target the parent directory is created first so the camera has somewhere to
        // write; content: Uris are left to their provider.
        if (uri != null && "file".equals(uri.getScheme())) {
            File parent = new File(uri.getPath()).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        // With EXTRA_OUTPUT set the photo is written to uri, so the caller reads it from uri in
        // onActivityResult.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 打开相册选一张图，结果的 getData() 为图片 Uri */
    public static void lauchAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets both at once; calling setData and setType separately would clear
        // whichever was set first.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 多选相册：列出相册里的图片（新的在前），确定后 listener 收到 MULTI_CHOICE_OK 和所选路径，
     * 取消则不回调。
     */
    public static void showMultiChoiceAlbum(Activity activity, final onMultiChoicePicListener listener) {
        final List<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Runs the query on the calling thread; DATE_ADDED DESC lists the newest first.
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String p = cursor.getString(0);
                // Rows whose file no longer exists are skipped, so names, paths and checked all
                // share the same indexes.
                if (p != null && new File(p).exists()) {
                    paths.add(p);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(paths.get(i)).getName();
        }
        // Shared with the dialog: the multi-choice listener writes each toggle here and the OK
        // button reads it, since the dialog reports only changes.
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(activity)
                .setTitle(names.length == 0 ? "相册中没有图片" : "选择图片")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Paths come out in album order, not click order; with nothing checked the
                        // listener still gets MULTI_CHOICE_OK and an empty list.
                        List<String> chosen = new ArrayList<String>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                chosen.add(paths.get(i));
                            }
                        }
                        if (listener != null) {
                            listener.onSuccess(MULTI_CHOICE_OK, chosen);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 选系统闹铃，结果在 RingtoneManager.EXTRA_RINGTONE_PICKED_URI */
    public static void doPickAlarmRingtone(Activity activity, int requestCode) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹铃");
        // Leaves the silent entry out of the list.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 选存储卡上的音乐作闹铃，结果的 getData() 为音频 Uri */
    public static void doPickSdcardRingtone(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        // Wrapped in a chooser so the user picks which app supplies the file.
        activity.startActivityForResult(Intent.createChooser(intent, "选择音乐"), requestCode);
    }

    public static void showSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // With no focused view showSoftInput has nothing to target, so the keyboard is forced
            // open for the window instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showSoftKeyBoard(Context context, EditText editText) {
        // showSoftInput works on the view that has focus, so focus is requested first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the decor view so there is still a window token to hide from.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyBoard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
