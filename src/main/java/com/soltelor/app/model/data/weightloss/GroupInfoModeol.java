/*
 * Represents a group summary that moves between JSON, a local database row and ContentValues.
 * newInstance(JSONObject) reads the nested "group" object, while newInstanceItem reads the same
 * keys from a flat object. newInstance(Cursor) restores a row, and getCV writes one back under
 * column names that mostly match the JSON keys. Every path sets the update time through
 * setLastTime, so lastTime and its display string stay in step, and uses the current time when
 * none is given.
 */
package com.soltelor.app.model.data.weightloss;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.soltelor.app.utils.DateFormatUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupInfoModeol implements Serializable {

    private static final long serialVersionUID = -4693966680302989060L;
    public static final int TYPE_NORMAL=0;
    public static final int TYPE_HIGHT=1;

    public static final int ENLISTING=0;
    public static final int STOPENLIST=1;

    public String name="";
    public int id=-1;
    public String info="";
    /**
     * Defaults to STOPENLIST, but JSON parsing overwrites it with optInt, which gives 0
     * (ENLISTING) when "status" is missing.
     */
    public int status=STOPENLIST;
    public int suid=-1;
    public int nownum=1;
    public double margin=0;
    /**
     * Filled from the JSON key "star" but from the cursor column "type"; defaults to TYPE_NORMAL.
     */
    public int type=TYPE_NORMAL;

    public String showImgUrl=null;
    public String lastTime4Display="";// 最后更新时间
    /**
     * Private, so only setLastTime changes it and the display string is updated with it. It starts
     * at construction time, while lastTime4Display stays empty until setLastTime runs.
     */
    private long lastTime=System.currentTimeMillis(); // 最后更新时间
    public int wcount=0;
    public int applyMsgCount=0;

    /**
     * Sets both fields together. getCV stores only lastTime, and newInstance(Cursor) rebuilds the
     * display string by calling this method.
     */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
        this.lastTime4Display = DateFormatUtil.getDisplayTime(lastTime);
    }

    public static GroupInfoModeol newInstance(JSONObject json) {

        if (json == null) {
            return null;
        }
        GroupInfoModeol gm=null;
        // The payload must sit under "group"; without it the result is null. Any exception while
        // filling the fields also yields null rather than a partial object.
        JSONObject body=json.optJSONObject("group");
        if (body!=null) {
            try {
                gm=new GroupInfoModeol();
                gm.name=body.optString("name");
                gm.id=body.optInt("id");
                gm.info=body.optString("info");
                gm.status=body.optInt("status");
                gm.nownum=body.optInt("nownum");
                gm.suid=body.optInt("suid");
                // optDouble gives NaN when "margin" is missing.
                gm.margin=body.optDouble("margin");
                gm.type=body.optInt("star");
                gm.wcount=body.optInt("wcount");
                gm.applyMsgCount=body.optInt("acount");
                gm.showImgUrl=body.optString("imgurl");
                long time=body.optLong("lasttime", 0);
                // A missing or zero "lasttime" is replaced by the current time, so setLastTime
                // never receives 0 here.
                if (0==time) {
                    time=System.currentTimeMillis();
                }
                gm.setLastTime(time);
            } catch (Exception e) {
                gm=null;
            }
        }
        return gm;
    }

    /**
     * Uses the same mapping as newInstance(JSONObject) but reads the keys from json itself, for
     * objects whose fields are not wrapped in "group".
     */
    public static GroupInfoModeol newInstanceItem(JSONObject json) {

        if (json == null) {
            return null;
        }
        GroupInfoModeol gm=null;
        try {
            gm=new GroupInfoModeol();
            gm.name=json.optString("name");
            gm.id=json.optInt("id");
            gm.info=json.optString("info");
            gm.status=json.optInt("status");
            gm.nownum=json.optInt("nownum");
            gm.suid=json.optInt("suid");
            gm.margin=json.optDouble("margin");
            gm.type=json.optInt("star");
            gm.wcount=json.optInt("wcount");
            gm.applyMsgCount=json.optInt("acount");
            gm.showImgUrl=json.optString("imgurl");
            long time=json.optLong("lasttime", 0);
            if (0==time) {
                time=System.currentTimeMillis();
            }
            gm.setLastTime(time);
        } catch (Exception e) {
            gm=null;
        }
        return gm;
    }

    /**
     * Reads the row the caller has already positioned cs on. Unlike the JSON factories, this
     * method swallows an exception and returns the partly filled model, so the fields after the
     * failing column keep their defaults.
     */
    public static GroupInfoModeol newInstance(Cursor cs) {

        GroupInfoModeol gm=null;
        try {
            gm=new GroupInfoModeol();
            gm.name=cs.getString(cs.getColumnIndex("name"));
            gm.id=cs.getInt(cs.getColumnIndex("id"));
            gm.info=cs.getString(cs.getColumnIndex("info"));
            gm.status=cs.getInt(cs.getColumnIndex("status"));
            gm.nownum=cs.getInt(cs.getColumnIndex("nownum"));
            gm.suid=cs.getInt(cs.getColumnIndex("suid"));
            // margin is read as text and parsed. A null value makes parseDouble throw, which stops
            // the copy at this point.
            gm.margin=Double.parseDouble(cs.getString(cs.getColumnIndex("margin")));
            gm.type=cs.getInt(cs.getColumnIndex("type"));
            gm.wcount=cs.getInt(cs.getColumnIndex("wcount"));
            gm.applyMsgCount=cs.getInt(cs.getColumnIndex("acount"));
            gm.showImgUrl=cs.getString(cs.getColumnIndex("showimgurl"));
            // getCV stores lasttime as a number, but it is read back as a string and parsed. An
            // empty value falls back to the current time. A non-numeric value throws, which leaves
            // lastTime at construction time.
            String timeStr=cs.getString(cs.getColumnIndex("lasttime"));
            if (TextUtils.isEmpty(timeStr)) {
                timeStr=""+System.currentTimeMillis();
            }
            gm.setLastTime(Long.parseLong(timeStr));
        } catch (Exception e) {

        }
        return gm;
    }

    /**
     * Builds the row for the local table and tags it with userId under "uid". The other keys match
     * the columns newInstance(Cursor) reads, with applyMsgCount stored as "acount".
     */
    public ContentValues getCV(int userId){
        ContentValues cv = new ContentValues();
        cv.put("uid",userId);
        cv.put("info", info);
        cv.put("name", name);
        cv.put("id", id);
        cv.put("margin",margin);
        cv.put("nownum",nownum);
        cv.put("status",status);
        cv.put("suid", suid);
        cv.put("type", type);
        cv.put("wcount", wcount);
        cv.put("acount", applyMsgCount);
        cv.put("lasttime", lastTime);
        cv.put("showimgurl", showImgUrl);
        return cv;
    }

    /**
     * Builds the same row as getCV(int), with uid fixed to 0.
     */
    public ContentValues getCV(){
        ContentValues cv = new ContentValues();
        cv.put("uid",0);
        cv.put("info", info);
        cv.put("name", name);
        cv.put("id", id);
        cv.put("margin",margin);
        cv.put("nownum",nownum);
        cv.put("status",status);
        cv.put("suid", suid);
        cv.put("type", type);
        cv.put("wcount", wcount);
        cv.put("acount", applyMsgCount);
        cv.put("lasttime", lastTime);
        cv.put("showimgurl", showImgUrl);
        return cv;
    }
}
