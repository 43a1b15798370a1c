/*
 * Thin wrappers over Android's Log that write only when the compile-time DEBUG flag is on, plus
 * storeLog, which appends a timestamped line to a text file on external storage. With both flags
 * false as set here, error, debug and info print nothing and info never reaches storeLog; a direct
 * call to storeLog still writes.
 */
package com.soltelor.app.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class LogUtil {

    private static final boolean DEBUG = false;
    private static final boolean SAVE_TO_SD1 = false;                                        //另存到sd卡

    /**
     * Writing to the card from info needs both flags true.
     */
    private static final boolean SAVE_TO_SD = SAVE_TO_SD1 && DEBUG;

    public static final String SAVE_LOG_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/ePlus";
    private static final String SAVE_LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/ePlus/v1.4.7.log.txt";
    public static final String SAVE_EXCEPTION_PATH = Environment.getExternalStorageDirectory().getPath() + "/ePlus/v1.4.7.exception.txt";

    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /*
     * error
     */
    public static void error(String strModule, String strErrMsg) {
        if (DEBUG)
            Log.e(strModule, strErrMsg);
    }

    public static void debug(String strModule, String strErrMsg) {
        if (DEBUG)
            Log.d(strModule, strErrMsg);
    }

    /*
     * information
     */
    public static void info(String strModule, String strErrMsg) {
        if (DEBUG)
            Log.i(strModule, strErrMsg);
        if (SAVE_TO_SD)
            storeLog(strModule, strErrMsg);
    }

    /*
     * store Log to SD-card
     */
    public static void storeLog(String strModule, String strErrMsg) {
        // Returns quietly when external storage is not mounted writable.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;

        File fileDir = new File(SAVE_LOG_DIR_PATH);
        if (!fileDir.exists()) {
            // mkdir makes only the last directory, whose parent is the storage root.
            if (!fileDir.mkdir()) {
                Log.e(strModule, "Failed to create directory " + SAVE_LOG_DIR_PATH);
                return;
            }
        }

        File file = new File(SAVE_LOG_PATH);
        if (!file.exists()) {
            try {
                // A failed create is only printed; opening the stream below in append mode creates
                // the file anyway if it can.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos;
        try {
            // The true flag opens in append mode, so each entry goes after the earlier ones.
            fos = new FileOutputStream(file, true);
            PrintWriter out = new PrintWriter(fos);

            final StringBuilder builder = new StringBuilder();
            builder.append(fmt.format(System.currentTimeMillis()));
            builder.append("  >>");
            builder.append(strModule);
            builder.append("<<  ");
            builder.append(strErrMsg);
            // The trailing \r plus println's line separator ends each entry with \r\n, giving
            // lines shaped like "yyyy-MM-dd HH:mm:ss  >>Net<<  timeout".
            builder.append("\r");
            out.println(builder.toString());

            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
