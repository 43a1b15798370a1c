/*
 * Static helpers for local files on Android: reading a file whole into bytes or a string, writing
 * a byte array to a path, copying one file to another, downloading a URL into a file, and saving a
 * scaled PNG of an activity's window to app-private storage. readFile builds the path and hands
 * the File to fileToByte, and saveActivityBitmap shrinks the captured bitmap through small before
 * compressing it. The only shared state is httpUtils, which the first downloadFile call creates
 * and every later call reuses; download results reach the user only as toasts.
 */
package com.soltelor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 判断SD卡是否可用
     */
    public static boolean sdCardAvailable() {
        // A card mounted read-only reports a different state, so it counts as unavailable here.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 读取保存的文件字节数组转为字符串
     *
     * @param aPath 文件路径
     * @param aFileName 文件名
     * @return 文件内容字符串
     */
    public static String readFile(String aPath, String aFileName)
            throws IOException {
        String file = aPath + "/" + aFileName;
        File fin = new File(file);
        // The bytes are decoded with the platform default charset; a missing file surfaces as
        // FileNotFoundException thrown from fileToByte.
        return new String(fileToByte(fin));
    }

    /**
     * 将文件转为字节数组
     *
     * @param file 文件
     * @return 文件的字节数组
     */
    public static byte[] fileToByte(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1; a 2500-byte file takes reads of
            // 1024, 1024 and 452 before the end.
            byte[] barr = new byte[1024];
            while (true) {
                int r = in.read(barr);
                if (r <= 0) {
                    break;
                }
                buffer.write(barr, 0, r);
            }
            return buffer.toByteArray();
        } finally {
            // Runs after a normal read and after a read error alike, so the stream is closed
            // before the bytes or the IOException leave the method.
            in.close();
        }
    }

    /**
     * 字节数组转换为文件
     *
     * @param b        字节数组
     * @param fileName 文件路径和文件名
     */
    public static File byteToFile(byte[] b, String fileName) {
        // 创建文件
        File file = null;
        // Errors are printed, never thrown, so the result does not show whether the write worked:
        // once the path is set the File comes back either way, and only a null fileName, which
        // makes new File throw, gives null. An existing file is truncated first.
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            file = new File(fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    // Closing the buffered stream flushes it and closes fos beneath it; if fos
                    // failed to open, bos is still null and nothing is closed.
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    //复制文件
    //参数 从（源文件），保存到(目标文件)
    public static int CopySdcardFile(String fromFile, String toFile) {

        // Returns 0 after every byte is copied and -1 on any exception, such as a missing source
        // or an unwritable target; an existing target is overwritten.
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);

            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }

            fosfrom.close();
            fosto.close();
            return 0;
        } catch (Exception ex) {
            return -1;
        } finally {
            try {
                if (fosfrom != null) fosfrom.close();
            } catch (IOException e) {
            }
            try {
                if (fosto != null) fosto.close();
            } catch (IOException e) {
            }
        }
    }

    public static com.lidroid.xutils.HttpUtils httpUtils;

    /**
     * 下载文件
     */
    public static void downloadFile(final Context ctx, String fileUrl, final File saveFile) {
        if (TextUtils.isEmpty(fileUrl))
            return;

        // An empty target is made up front; if that fails the error is only printed and the
        // download still starts.
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }

        httpUtils.download(fileUrl, saveFile.getAbsolutePath(), true, true,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        // Asks the media scanner to index the saved file so gallery-type apps can
                        // list it.
                        ctx.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(saveFile)));
                        Toast.makeText(ctx, "保存成功!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(ctx, "下载失败!请检查网络状态", Toast.LENGTH_SHORT)
                                .show();
                        // Removes the empty or partly written target so a failed download leaves
                        // no file behind.
                        saveFile.delete();
                    }
                }

        );
    }

    /**
     * 保存Activity的截图
     */
    public synchronized static void saveActivityBitmap(Activity act,
                                                       String fileName) {
        // Captures the whole window through its decor view; the method is synchronized on the
        // class, so two captures never run at once.
        View view = act.getWindow().getDecorView();
        // 将View对象转换为一张Bitmap位图
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap mBitmap = view.getDrawingCache();
        mBitmap = FileUtil.small(mBitmap);
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        try {
            FileOutputStream fos;
            // MODE_PRIVATE writes into the app's own files directory and replaces any file of that
            // name; a name containing a path separator makes openFileOutput throw, which lands in
            // the catch below.
            fos = act.openFileOutput(fileName, act.MODE_PRIVATE);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.d("---->error:" + e);
        } finally {
            if (null != mBitmap) {
                // Only the scaled copy is recycled; the drawing-cache bitmap was released with the
                // view's cache above.
                mBitmap.recycle();
                System.gc();
            }
        }
    }

    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.6f, 0.6f); // 长和宽放大缩小的比例
        // Scales both sides to 60%, so a 1080x1920 capture becomes 648x1152; the true flag filters
        // pixels while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

}
