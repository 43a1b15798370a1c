/*
 * Reads and writes files in the app's private files directory through one shared instance that
 * holds the application context. That instance is made on the first getInstance call, and any
 * context passed later is ignored. Writes go through openFileOutput, which uses the same directory
 * getDataFile builds paths under, so fileIsExists and readFile find what was written.
 */
package com.soltelor.app.utils;

import android.content.Context;

import com.soltelor.app.ui.base.soltelorApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the app's private data directory (Context.getFilesDir()), e.g. the config
 * "ishousystem.cfg" and "toolsdata.json". Text is UTF-8.
 */
public class FileHelperUtil {

    private static FileHelperUtil instance;

    private final Context mContext;

    private FileHelperUtil(Context context) {
        // Holding the application context rather than the caller's lets the singleton outlive any
        // single screen.
        mContext = context.getApplicationContext();
    }

    /** context may be null: the application context is used then */
    public static synchronized FileHelperUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FileHelperUtil(context != null ? context : soltelorApplication.getInstance());
        }
        return instance;
    }

    public static FileHelperUtil getInstance() {
        return getInstance(null);
    }

    private File getDataFile(String fileName) {
        return new File(mContext.getFilesDir(), fileName);
    }

    public boolean fileIsExists(String fileName) {
        return getDataFile(fileName).exists();
    }

    /** 数据目录下的文件，不存在则新建（已存在的保持原样） */
    public File creatDataFile(String fileName) throws IOException {
        File file = getDataFile(fileName);
        if (!file.exists()) {
            // mkdirs covers names that contain subfolders; for a plain name the parent is the
            // files directory itself.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return file;
    }

    /** 打开数据目录下的文件；不存在时抛 FileNotFoundException */
    public InputStream readFile(String fileName) throws IOException {
        return new FileInputStream(getDataFile(fileName));
    }

    /** 覆盖写入数据目录下的文件；失败时打印异常 */
    public void writeFileData(String fileName, String data) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing content instead of appending to it.
            fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data.getBytes("UTF-8"));
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 读完整个流为 UTF-8 文本（流不关闭） */
    public String convertStreamToString(InputStream is) throws IOException {
        return InputStream2String(is);
    }

    /** 读完整个流为 UTF-8 文本（流不关闭） */
    public static String InputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // Decoding once at the end keeps a multi-byte character intact even when it is split
        // across two 4096-byte reads; an empty stream gives an empty string.
        return out.toString("UTF-8");
    }
}
