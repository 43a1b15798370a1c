/*
 * Parses a post summary from JSON into id, content, nickname, uid and two lists of image URLs.
 * getData splits "iconurl" and "imgurl" on commas and keeps only non-empty pieces, so
 * "a.jpg,,b.jpg," yields a.jpg and b.jpg; a value equal to the text "null" is skipped whole. The
 * lists are created in the constructor, so they are never null, and a null obj throws a
 * NullPointerException to the caller.
 */
package com.soltelor.app.bean;

import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 微吧帖子来自索引帖子
 *
 */
public class TrendModel {
    public int id;
    public String content;
    public String nickname;
    public int uid;
    public ArrayList<String> mIconUrls;
    public ArrayList<String> mImgUrls;

    public TrendModel() {
        mIconUrls = new ArrayList<String>();
        mImgUrls = new ArrayList<String>();
    }

    public static TrendModel getData(JSONObject obj) {
        TrendModel trendModel = new TrendModel();
        trendModel.id = obj.optInt("id");
        trendModel.content = obj.optString("content");
        trendModel.nickname = obj.optString("nickname");
        trendModel.uid = obj.optInt("uid");
        String iconStr = obj.optString("iconurl");
        if (iconStr != null && !iconStr.equals("null")) {
            LogUtils.d("iconUrl:" + iconStr);
            String[] iconUrls = iconStr.split(",");
            for (int i = 0; i < iconUrls.length; i++) {
                if (!TextUtils.isEmpty(iconUrls[i]))
                    trendModel.mIconUrls.add(iconUrls[i]);
            }
        }
        String imgStr = obj.optString("imgurl");
        if (imgStr != null && !imgStr.equals("null")) {
            String[] imgUrls = imgStr.split(",");
            for (int i = 0; i < imgUrls.length; i++) {
                if (!TextUtils.isEmpty(imgUrls[i]))
                    trendModel.mImgUrls.add(imgUrls[i]);
            }
        }
        return trendModel;
    }
}
