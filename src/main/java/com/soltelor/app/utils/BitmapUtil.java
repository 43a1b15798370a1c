/*
 * Decodes bitmaps with memory limits in three ways: a fixed sample size, a sample size chosen from
 * the picture's bounds, or retries with larger sample sizes after OutOfMemoryError. It also crops
 * a bitmap into a circle and shrinks a picture file into a new JPEG in the cache directory until
 * the file fits a byte limit. The two zoom methods decode through the shared instance's
 * decodeWithOOMHandling and write repeatedly to one file from newCacheFile through writeJpeg. They
 * check the file's length after each write and recycle the decoded bitmap before returning.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soltelor.app.ui.base.soltelorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap decoding with memory in mind, round avatars, and shrinking of pictures before upload.
 * The zoomed copies are JPEG files in the app's cache directory; the caller owns them.
 */
public class BitmapUtil {

    /**
     * Created lazily by getInstance, which is synchronized, so concurrent first calls still make
     * only one instance.
     */
    private static BitmapUtil instance;

    /** 全局位图缓存，只持引用 */
    private final Map<String, Reference<Bitmap>> softMap =
            Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

    private BitmapUtil() {
    }

    public static synchronized BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    /**
     * Hands out the shared map itself, so a caller's puts and removals change the cache that every
     * caller sees.
     */
    public Map<String, Reference<Bitmap>> getSoftMap() {
        return softMap;
    }

    /** 从 raw（或任一可 openRawResource 的）资源读图，RGB_565；失败为 null */
    public Bitmap readBitmapFromRaw(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resId);
            return BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether decoding succeeded, threw or ran out of memory.
            closeQuietly(is);
        }
    }

    /** 解码文件；内存不足时采样率加倍重试，最多到 1/16；失败为 null */
    public Bitmap decodeWithOOMHandling(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Tries sample sizes 1, 2, 4, 8 and 16, which is five attempts. A decode that returns null
        // without throwing is returned at once and not retried.
        for (int sample = 1; sample <= 16; sample *= 2) {
            opts.inSampleSize = sample;
            try {
                return BitmapFactory.decodeFile(path, opts);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return null;
    }

    /**
     * Decodes path at about width×height: the sample size is the largest power of two that keeps
     * both sides at least the asked size. On OutOfMemoryError it retries up to retries more
     * times, doubling the sample size each time. With exact the result is scaled to exactly
     * width×height; otherwise the picture keeps its proportions. null when it cannot be read.
     */
    public static Bitmap decodeBitmap(String path, int width, int height, int retries,
                                      Bitmap.Config config, boolean exact) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // For example, a 4000×3000 picture asked at 1000×700 is checked at 2000×1500 and 1000×750,
        // which still cover the request, and at 500×375, which does not, so sample ends at 4.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = config;
        // retries counts extra attempts, so retries 0 still decodes once.
        for (int i = 0; i <= retries; i++) {
            opts.inSampleSize = sample;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                if (bitmap != null && exact
                        && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    // The check avoids recycling the bitmap about to be returned in case
                    // createScaledBitmap hands back its source.
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = scaled;
                }
                return bitmap;
            } catch (OutOfMemoryError e) {
                sample *= 2;
                System.gc();
            }
        }
        return null;
    }

    /** 资源大图按 1/sampleSize 解码 */
    public static Bitmap loadBigImage(Resources res, int resId, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeResource(res, resId, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 图片文件的字节数；不存在为 0 */
    public static long getBitmapSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A null path and a missing file both give 0, the same result as an empty file.
        return file.exists() ? file.length() : 0;
    }

    /** 裁成圆形（取中间的正方形），透明背景 */
    public static Bitmap cutRoundedImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF dst = new RectF(0, 0, size, size);
        // The oval is opaque, and SRC_IN then keeps the bitmap's pixels only where the oval was
        // drawn, so the corners stay transparent.
        canvas.drawOval(dst, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        // Centres the square; for example, a 300×200 bitmap gives size 200, left 50 and top 0.
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 缩小图片到 maxSize 字节以内：每轮宽高减半并存为 JPEG，写入缓存目录的新文件，返回其路径；
     * 读不了原图时返回原路径。
     */
    public static String zoomImage(String path, long maxSize) {
        Bitmap bitmap = getInstance().decodeWithOOMHandling(path);
        if (bitmap == null) {
            return path;
        }
        try {
            // Each call creates one file and every round overwrites it, so the length read in the
            // loop is that of the latest write.
            File out = newCacheFile();
            int quality = 90;
            while (true) {
                writeJpeg(bitmap, out, quality);
                // Stops at the size limit, or once either side is 64 px or less, so a very small
                // maxSize still ends the loop. For example, 2000×1500 goes to 1000×750 and then to
                // 500×375, all at quality 90.
                if (out.length() <= maxSize || bitmap.getWidth() <= 64 || bitmap.getHeight() <= 64) {
                    break;
                }
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                        bitmap.getHeight() / 2, true);
                // The previous bitmap is recycled as soon as its half-size copy exists; the
                // finally block recycles whichever one is current at the end.
                bitmap.recycle();
                bitmap = smaller;
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * 原尺寸压缩：宽高不变，逐步降低 JPEG 质量到 maxSize 字节以内（最低 10），写入缓存目录的
     * 新文件，返回其路径；读不了原图时返回原路径。
     */
    public static String zoomImageOriginal(String path, long maxSize) {
        Bitmap bitmap = getInstance().decodeWithOOMHandling(path);
        if (bitmap == null) {
            return path;
        }
        try {
            File out = newCacheFile();
            int quality = 90;
            writeJpeg(bitmap, out, quality);
            // Quality steps down 90, 80 … to 10, so there are at most nine writes, and the last
            // file can still be larger than maxSize.
            while (out.length() > maxSize && quality > 10) {
                quality -= 10;
                writeJpeg(bitmap, out, quality);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    private static File newCacheFile() throws IOException {
        File dir = soltelorApplication.getInstance().getCacheDir();
        // createTempFile picks a new unique name of the form zoom_….jpg, so separate calls write
        // separate files.
        return File.createTempFile("zoom_", ".jpg", dir);
    }

    private static void writeJpeg(Bitmap bitmap, File file, int quality) throws IOException {
        // FileOutputStream truncates the file, so each write replaces the previous JPEG instead of
        // adding to it.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
