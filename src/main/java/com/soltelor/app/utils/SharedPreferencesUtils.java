/*
 * Wraps two private SharedPreferences files: "share_data" for typed parameters, the cached home
 * page JSON, display flags and per-user check-in records, and "user_data" for the signed-in
 * account. Every write opens an editor and calls commit, which writes before returning, so the
 * value is readable as soon as the setter returns. Reads fall back to fixed defaults when a key is
 * absent. The first-launch check compares against SystemUtils.getVersionCode, and getUser depends
 * on saveUser using the same key for each UserBase field.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltelor.app.model.db.table.UserBase;

/**
 * Values kept in the private "share_data" preferences file: typed parameters, the signed-in
 * account, the home page cache and a few flags. The account has its own file, "user_data".
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";
    /**
     * Kept apart from FILE_NAME so clearUser can wipe the whole account file without touching the
     * other settings.
     */
    private static final String USER_FILE_NAME = "user_data";

    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_HOME_PAGE_DATA = "home_page_data";
    private static final String KEY_HOME_PAGE_GUIDE = "home_page_guide";
    private static final String KEY_HOME_BG_INDEX = "home_bg_index";
    /**
     * Prefixes only: the user id is appended, so uid 42 reads "checkin_data1_42" and each account
     * keeps its own pair.
     */
    private static final String KEY_CHECKIN_DATA1 = "checkin_data1_";
    private static final String KEY_CHECKIN_DATA2 = "checkin_data2_";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores object under key as the type of its class: String, Integer, Boolean, Float or Long
     * (anything else as its String form).
     */
    public static void setParam(Context context, String key, Object object) {
        // The branch follows the runtime class of object, so a later getParam must pass a default
        // of the same class to read the value back.
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, null included, is stored as String.valueOf(object); a null object is
            // therefore saved as the four-letter text "null", not removed.
            editor.putString(key, String.valueOf(object));
        }
        editor.commit();
    }

    /**
     * Reads key as the type of defaultObject's class (String, Integer, Boolean, Float, Long);
     * defaultObject when the key is not set. Other default types give null.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of an unlisted class such as Double, reaches here and returns
        // null without reading the file.
        return null;
    }

    /** 本版本是否第一次启动：存下的版本号与当前版本号不同（saveVersionCode 之前都为 true） */
    public static boolean isFirstBoot(Context context) {
        // Before saveVersionCode runs, the stored value is the default -1, which differs from the
        // version code, so this returns true; once the current code is saved it returns false
        // until the version code changes.
        return getSp(context).getInt(KEY_VERSION_CODE, -1) != SystemUtils.getVersionCode(context);
    }

    /** 记下当前版本号，此后本版本不再是第一次启动 */
    public static void saveVersionCode(Context context) {
        // Until this is called, isFirstBoot keeps returning true on every start of this version.
        getSp(context).edit().putInt(KEY_VERSION_CODE, SystemUtils.getVersionCode(context)).commit();
    }

    public static void saveHomePageData(Context context, String data) {
        getSp(context).edit().putString(KEY_HOME_PAGE_DATA, data).commit();
    }

    /** 首页缓存的 JSON；没有为 "" */
    public static String getHomePageData(Context context) {
        return getSp(context).getString(KEY_HOME_PAGE_DATA, "");
    }

    public static void clearHomePageData(Context context) {
        getSp(context).edit().remove(KEY_HOME_PAGE_DATA).commit();
    }

    /** 首页引导是否还要显示，默认 true */
    public static boolean getHomePageGuideFlag(Context context) {
        // An absent key reads as true, so the guide shows until saveHomePageGuideFlag(context,
        // false) is stored.
        return getSp(context).getBoolean(KEY_HOME_PAGE_GUIDE, true);
    }

    public static void saveHomePageGuideFlag(Context context, boolean show) {
        getSp(context).edit().putBoolean(KEY_HOME_PAGE_GUIDE, show).commit();
    }

    /** 首页背景序号，默认 0 */
    public static int getHomeBgIndex(Context context) {
        return getSp(context).getInt(KEY_HOME_BG_INDEX, 0);
    }

    public static void setHomeBgIndex(Context context, int index) {
        getSp(context).edit().putInt(KEY_HOME_BG_INDEX, index).commit();
    }

    /**
     * Keeps the user's last two check-ins ("count|time"): the new one becomes data1 and the
     * previous data1 moves to data2.
     */
    public static void setCheckinData(Context context, int uid, String data) {
        SharedPreferences sp = getSp(context);
        // Read before writing so the old data1 can move down: with data1 "3|t1" and a new "4|t2",
        // the commit leaves data1 "4|t2" and data2 "3|t1". The first call for a uid moves "" into
        // data2. Both puts share one editor and are committed together.
        String last = sp.getString(KEY_CHECKIN_DATA1 + uid, "");
        sp.edit().putString(KEY_CHECKIN_DATA2 + uid, last)
                .putString(KEY_CHECKIN_DATA1 + uid, data).commit();
    }

    /** 最近一次签到 "count|time"；没有为 "" */
    public static String getCheckinData1(Context context, int uid) {
        return getSp(context).getString(KEY_CHECKIN_DATA1 + uid, "");
    }

    /** 上一次签到 "count|time"；没有为 "" */
    public static String getCheckinData2(Context context, int uid) {
        return getSp(context).getString(KEY_CHECKIN_DATA2 + uid, "");
    }

    public static void saveUser(Context context, UserBase user) {
        // A null province or city is saved as 1, since putInt takes a primitive and cannot hold
        // null.
        context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putInt("uid", user.uid)
                .putString("token", user.token)
                .putString("nickname", user.nickname)
                .putString("iconurl", user.iconurl)
                .putString("faceurl", user.faceurl)
                .putString("background", user.background)
                .putInt("gid", user.gid)
                .putInt("glevel", user.glevel)
                .putString("groupname", user.groupname)
                .putInt("utype", user.utype)
                .putInt("level", user.level)
                .putInt("score", user.score)
                .putInt("gender", user.mGender)
                .putInt("province", user.mProvince == null ? 1 : user.mProvince)
                .putInt("city", user.mCity == null ? 1 : user.mCity)
                .putString("job", user.mJob)
                .putString("birthday", user.mBirthday)
                .putString("oath", user.mOath)
                .putInt("height", user.height)
                .putInt("hasFeature", user.hasFeature)
                .commit();
    }

    /** 保存的账号；没有保存过时 uid 为 0（未登录） */
    public static UserBase getUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE);
        UserBase user = new UserBase();
        // Only uid has its own default; every other field defaults to the value a fresh UserBase
        // already holds, so an empty file yields uid 0 with the constructor's defaults.
        user.uid = sp.getInt("uid", 0);
        user.token = sp.getString("token", user.token);
        user.nickname = sp.getString("nickname", user.nickname);
        user.iconurl = sp.getString("iconurl", user.iconurl);
        user.faceurl = sp.getString("faceurl", user.faceurl);
        user.background = sp.getString("background", user.background);
        user.gid = sp.getInt("gid", user.gid);
        user.glevel = sp.getInt("glevel", user.glevel);
        user.groupname = sp.getString("groupname", user.groupname);
        user.utype = sp.getInt("utype", user.utype);
        user.level = sp.getInt("level", user.level);
        user.score = sp.getInt("score", user.score);
        user.mGender = sp.getInt("gender", user.mGender);
        user.mProvince = sp.getInt("province", user.mProvince);
        user.mCity = sp.getInt("city", user.mCity);
        user.mJob = sp.getString("job", user.mJob);
        user.mBirthday = sp.getString("birthday", user.mBirthday);
        user.mOath = sp.getString("oath", user.mOath);
        user.height = sp.getInt("height", user.height);
        user.hasFeature = sp.getInt("hasFeature", user.hasFeature);
        return user;
    }

    /** 退出登录：清除保存的账号 */
    public static void clearUser(Context context) {
        // Clears every key in "user_data", so a following getUser returns uid 0; "share_data",
        // check-ins included, is left as it is.
        context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
