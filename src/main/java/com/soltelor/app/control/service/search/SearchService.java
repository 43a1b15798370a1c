/*
 * Keeps recent search keywords in SharedPreferences as a JSON array string under a caller-chosen
 * key. Saving overwrites the whole stored list, reading parses it back while skipping empty
 * entries, and clearing writes an empty array. Each method uses SharedUtil's preferences when
 * available and otherwise falls back to the private "data_cache" file, so save, read and clear
 * must use the same key.
 */
package com.soltelor.app.control.service.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soltelor.app.utils.SharedUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchService {

    /**
     * Holds the lazily created instance that getIntance() returns.
     */
    public static SearchService searchService;

    private SearchService(){}

    public static SearchService getIntance(){
        if(searchService == null){
            searchService = new SearchService();
        }
        return searchService;
    }

    /**
     * 保存最近搜索的关键字
     */
    public void saveSearchKeyword(Context context,String key,List<String> keywordsList){
        // A null or empty list, or an empty key, writes nothing. Saving an empty list therefore
        // leaves the old keywords in place, and clearCacheData is the way to empty them.
        if(keywordsList == null || keywordsList.size() == 0 || TextUtils.isEmpty(key)){
            return;
        }
        // The list order is kept as-is in the array, which replaces the previous value for this
        // key.
        JSONArray jsonArray = new JSONArray(keywordsList);
        SharedPreferences sp = SharedUtil.getSharedPreferences(context);
        if (sp == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            sp = context.getSharedPreferences("data_cache", 0);
        }
        // commit() writes synchronously before returning.
        sp.edit().putString(key, "" + jsonArray).commit();
    }

    /**
     * 获取最近搜索的关键字
     */
    public List<String> getSearchKeyword(Context context,String key){
        List<String> data = new ArrayList<>();
        if(!TextUtils.isEmpty(key)){
            SharedPreferences sp = SharedUtil.getSharedPreferences(context);
            if (sp == null) {
                sp = context.getSharedPreferences("data_cache", 0);
            }

            JSONArray jsonArray = null;
            try {
                // A missing key defaults to "[]" and so yields an empty list. Stored text that is
                // not valid JSON is logged, and an empty list is returned.
                jsonArray = new JSONArray(sp.getString(key, "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d("--------->error");
            }
            if(jsonArray != null){
                for(int i = 0; i<jsonArray.length(); i++){
                    // optString gives "" for non-usable entries, and those are dropped. For
                    // example, a stored ["a","","b"] returns [a, b].
                    String ss = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(ss)) {
                        data.add("" + ss);
                    }
                }
            }
        }
        return data;
    }

    /**
     * 删除搜索记录保存
     */
    public void clearCacheData(Context context,String key){
        if(!TextUtils.isEmpty(key)){
            SharedPreferences sp = SharedUtil.getSharedPreferences(context);
            if (sp == null) {
                sp = context.getSharedPreferences("data_cache", 0);
            }
            // Writes "[]" instead of removing the key, so getSearchKeyword then returns an empty
            // list.
            sp.edit().putString(key, "[]").commit();
        }
    }
}
