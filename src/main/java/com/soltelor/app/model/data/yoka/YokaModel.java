/*
 * Describes one downloadable video and its download progress, and converts it to and from storage.
 * Rows go out through getContentValues and come back through getInstance(Cursor) with the same
 * nine columns. getInstance(JSONObject) builds a fresh entry from a JSON item, leaving status,
 * path and sizes at their defaults. Entries sort by start time and format their length through
 * StringUtil.getTime.
 */
package com.soltelor.app.model.data.yoka;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class YokaModel implements Serializable, Comparable<YokaModel> {

    private static final long serialVersionUID = 996705376606330353L;
    public String title = "";
    public String starttime = "";
    public int alllength = 0;
    public String url = "";

    public static final int DOWNLOADED = 0;// 已下载
    public static final int UNDOWNLOADED = 1;// 未下载
    public static final int DOWNLOADING = 2;// 下载中
    public static final int DOWNLOANDFAILED = 3;//下载失败
    public int status = UNDOWNLOADED;// 0:已下载；1：未下载；2：下载中
    public int groupnumber = 0;

    public String storepath = "";// 保存路径
    public int maxsize = 0;// 文件大小
    public int downloadsize = 0;// 已下载的文件大小

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("starttime", starttime);
        cv.put("alllength", alllength);
        cv.put("url", url);
        // An entry still downloading is stored as UNDOWNLOADED, so after reloading it reads as not
        // downloaded rather than in progress.
        cv.put("status", (status == DOWNLOADING ? UNDOWNLOADED : status));
        cv.put("groupnumber", groupnumber);
        cv.put("downloadsize", downloadsize);
        cv.put("maxsize", maxsize);
        cv.put("storepath", storepath);
        return cv;
    }

    public static YokaModel getInstance(Cursor cs) {
        YokaModel ym = new YokaModel();
        ym.alllength = cs.getInt(cs.getColumnIndex("alllength"));
        ym.groupnumber = cs.getInt(cs.getColumnIndex("groupnumber"));
        ym.starttime = cs.getString(cs.getColumnIndex("starttime"));
        ym.status = cs.getInt(cs.getColumnIndex("status"));
        ym.title = cs.getString(cs.getColumnIndex("title"));
        ym.url = cs.getString(cs.getColumnIndex("url"));
        ym.maxsize = cs.getInt(cs.getColumnIndex("maxsize"));
        ym.downloadsize = cs.getInt(cs.getColumnIndex("downloadsize"));
        ym.storepath = cs.getString(cs.getColumnIndex("storepath"));
        return ym;
    }

    /**
     * Null JSON gives null. Missing keys become empty strings or 0, and status stays UNDOWNLOADED.
     */
    public static YokaModel getInstance(JSONObject json, int groupNumber) {
        if (json == null)
            return null;
        YokaModel ym = new YokaModel();
        ym.url = json.optString("url");
        ym.starttime = json.optString("starttime");
        ym.title = json.optString("title");
        ym.alllength = json.optInt("alllength");
        ym.groupnumber = groupNumber;
        return ym;
    }

    /**
     * Orders by starttime as text, ignoring case, character by character: "9:00" sorts after
     * "10:00" because '9' is greater than '1'.
     */
    @Override
    public int compareTo(YokaModel another) {
        return starttime.compareToIgnoreCase(another.starttime);
    }


    public String getVideoLength() {
        return StringUtil.getTime(alllength);
    }
}
