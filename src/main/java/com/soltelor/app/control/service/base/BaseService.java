/*
 * Stores and reads cached values in one private SharedPreferences file, named by
 * SoltelorCacheKey.CACHE_FILE_NAMES and keyed by SoltelorCacheKey entries. The preferences object
 * is looked up lazily on first use and then reused by the same instance. JSON objects are saved as
 * their text and parsed back. The typed overloads handle String, Integer and Boolean. Every write
 * uses commit, so it finishes before the method returns.
 */
package com.soltelor.app.control.service.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltelor.app.config.SoltelorCacheKey;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {

    /**
     * Once set, this is kept for the life of the instance, so the Context passed on later calls is
     * not used for the lookup.
     */
    private SharedPreferences cacheSharedPreference;

    protected BaseService() {
    }

    /**
     * A subclass can override this to use another file, but the name is read only on the first
     * preferences lookup.
     */
    protected String getCacheFileName() {
        return SoltelorCacheKey.CACHE_FILE_NAMES.getKey();
    }

    /**
     * Synchronized so that two threads making the first call cannot both perform the lookup and
     * assign the field.
     */
    protected synchronized SharedPreferences getCacheSharedPreference(Context context) {
        if (cacheSharedPreference == null) {
            cacheSharedPreference = context.getSharedPreferences(getCacheFileName(), Context.MODE_PRIVATE);
        }
        return cacheSharedPreference;
    }


    /**
     * 把json数据保存到让shareence
     *
     * @param context
     * @param key
     * @param result
     */
    public void setChacheDataToSharePreference(Context context, SoltelorCacheKey key, JSONObject result) {
        // A null result writes nothing and leaves any earlier value in place. "" + result stores
        // the object's JSON text.
        if (result != null) {
            getCacheSharedPreference(context).edit().putString(key.getKey(), "" + result).commit();
        }

    }

    /**
     * 从sharepreference中取出json数据json
     *
     * @param context
     * @param key
     * @return
     */
    public JSONObject getChacheDataFromSharePreference(Context context, SoltelorCacheKey key) {
        JSONObject result = null;
        // Returns null when the key is missing, and also when the stored text is not valid JSON,
        // because the parse exception is swallowed.
        if (getCacheSharedPreference(context).contains(key.getKey())) {
            String resultJSON = getCacheSharedPreference(context).getString(key.getKey(), "");
            try {
                result = new JSONObject(resultJSON);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public String getChacheStrFromSharePreference(Context context, SoltelorCacheKey key) {

        // Returns an empty string when the key is missing.
        return getCacheSharedPreference(context).getString(key.getKey(), "");
    }


    /**
     * 缓存数据到sharepreference 中
     *
     * @param context
     * @param key
     * @param typeClaszz
     * @param value
     */
    public void setChacheDataToSharePreference(Context context, SoltelorCacheKey key, Class typeClaszz, Object value) {
        // With a null type, the value is stored as text, so a null value becomes "null". Otherwise
        // the type and the value must agree, or nothing is written: for example, Integer.class
        // with the String "5" stores nothing. Matching values round-trip through text, for example
        // 5 becomes "5" and then 5 again.
        if (null == typeClaszz) {
            getCacheSharedPreference(context).edit().putString(key.getKey(), "" + value).commit();
        } else {
            if (String.class == typeClaszz && value instanceof String) {
                getCacheSharedPreference(context).edit().putString(key.getKey(), "" + value).commit();
            } else if (Integer.class == typeClaszz && value instanceof Integer) {
                getCacheSharedPreference(context).edit().putInt(key.getKey(), Integer.valueOf("" + value)).commit();
            } else if (Boolean.class == typeClaszz && value instanceof Boolean) {
                getCacheSharedPreference(context).edit().putBoolean(key.getKey(), Boolean.valueOf("" + value)).commit();
            }
        }

    }

    /**
     * 从sharepreference 中获取到值
     *
     * @param context
     * @param key
     * @param typeClaszz
     * @param <T>
     * @return
     */
    public <T> T getChacheDataFromSharePreference(Context context, SoltelorCacheKey key, Class<T> typeClaszz) {
        T data = null;
        // Missing keys yield "", 0 or false. Any other class yields null. Asking for a type
        // different from the one stored makes SharedPreferences throw ClassCastException.
        if (typeClaszz == String.class) {
            data = (T) getCacheSharedPreference(context).getString(key.getKey(), "");
        } else if (typeClaszz == Integer.class) {
            data = (T) Integer.valueOf(getCacheSharedPreference(context).getInt(key.getKey(), 0));
        } else if (typeClaszz == Boolean.class) {
            data = (T) Boolean.valueOf("" + getCacheSharedPreference(context).getBoolean(key.getKey(), false));
        }
        return data;

    }


}
