/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image from an http(s) URL or a file path on a background thread and shows it in the
 * view on the main thread. Decoded images stay in a memory cache; when the view has been given
 * another uri meanwhile, the late image is not shown.
 */
public class BitmapUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** The uri each view was last asked to show. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    /**
     * The context is ignored in this stub, and decoded images are kept only in memory, unlike
     * xUtils, which also keeps a disk cache under the app's cache directory.
     */
    public BitmapUtils(Context context) {
    }

    public void display(final ImageView imageView, final String uri) {
        synchronized (PENDING) {
            PENDING.put(imageView, uri);
        }
        Bitmap cached = uri == null ? null : CACHE.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (uri == null) return;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap == null) return;
                CACHE.put(uri, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            if (!uri.equals(PENDING.get(imageView))) return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() >= 300) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = out.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
