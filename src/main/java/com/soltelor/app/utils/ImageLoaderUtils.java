/*
 * Builds an image URI by putting a scheme string, picked through FilePrefix, in front of the
 * caller's path and passes it to the shared Universal Image Loader instance. The four overloads
 * differ only in whether display options and a loading listener are passed along.
 */
package com.soltelor.app.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ImageLoaderUtils {

    /**
     * Only static methods, so no instances.
     */
    private ImageLoaderUtils() {}

    // 按路径前缀加载图片
    public static void displayImage(FilePrefix prefix, String uri, ImageView iv) {
        ImageLoader.getInstance().displayImage(prefix.getPathPrefix() + uri, iv);
    }

    public static void displayImage(FilePrefix prefix, String uri, ImageView iv, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(prefix.getPathPrefix() + uri, iv, options);
    }

    public static void displayImage(FilePrefix prefix, String uri, ImageView iv, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(prefix.getPathPrefix() + uri, iv, listener);
    }

    public static void displayImage(FilePrefix prefix, String uri, ImageView iv, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(prefix.getPathPrefix() + uri, iv, options, listener);
    }

    /**
     * 图片路径定义
     */
    public static enum FilePrefix {
        HTTP {
            @Override
            public String getPathPrefix() {
                return "";
            }
        },
        FILE {
            @Override
            public String getPathPrefix() {
                return "file:///";
            }
        },
        CONTENT {
            @Override
            public String getPathPrefix() {
                return "content://";
            }
        },
        ASSETS {
            @Override
            public String getPathPrefix() {
                return "assets://";
            }
        },
        DRAWABLE {
            @Override
            public String getPathPrefix() {
                return "drawable://";
            }
        };

        /**
         * Each constant overrides this with its own fixed prefix.
         */
        public abstract String getPathPrefix();
    }
}
