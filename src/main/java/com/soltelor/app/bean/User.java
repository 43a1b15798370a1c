/*
 * Holds a user profile and parses it from JSON: getUserData maps server keys onto fields, and
 * getUserList runs it over each element of a "list" array. getUserData rejects a null object up
 * front but catches any exception after that, returning a partly filled User, while getUserList
 * lets its exceptions reach the caller.
 */
package com.soltelor.app.bean;

import android.util.Log;

import com.soltelor.app.ui.base.soltelorApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends Entity {

    private static final long serialVersionUID = 1L;
    public int uid;
    public String name = "";
    public String icon = "";
    public String face = "";
    public String info = "";
    /**
     * level and rank are read without a presence check, so a missing key sets them to 0, not 1.
     */
    public int level = 1;
    public String background = "";
    public int gid = 0;
    public String gname;
    /**
     * height, weight and age keep these defaults when the JSON lacks the key, because getUserData
     * reads them only if present; JSON with no "age" leaves age at 25.
     */
    public int height = 160;
    public double weight = 65;
    public int age = 25;
    public int score = 0;
    public double margin;
    public int id;
    public int task;
    public int attention = 0;
    /**
     * attention_count and fans_count come from the nested "ucount" object and stay 0 without it.
     */
    public int attention_count = 0;
    public int fans_count = 0;
    public int rank = 1;
    /**
     * checkinCount, checkinDays and lastTime come from the top-level keys "count", "days" and
     * "lastTime".
     */
    public int checkinCount = 0;
    public int checkinDays = 0;
    public String lastTime;

    /**
     * 用户数据解析
     *
     * @param obj--JSONObject
     * @throws NullPointerException
     * @throws JSONException       解析异常
     */
    public static User getUserData(JSONObject obj) throws JSONException,
            NullPointerException {
        if (obj == null)
            throw new NullPointerException();
        User user = new User();
        try {
            user.uid = obj.optInt("uid"); // 用户ID
            user.id = obj.optInt("id"); // 自增id
            user.name = obj.optString("nickname");
            user.score = obj.optInt("nowScore");
            user.icon = obj.optString("iconurl");// 个人图像URL
            user.info = obj.optString("info");// 个人签名
            user.level = obj.optInt("level");
            user.background = obj.optString("background");// 背景墙图像URL
            user.score = obj.optInt("nowScore");
            user.face = obj.optString("faceurl");
            if (obj.has("height"))
                user.height = obj.optInt("height");
            if (obj.has("nowweight"))
                user.weight = obj.optDouble("nowweight");
            if (obj.has("margin"))
                user.margin = obj.optDouble("margin");
            if (obj.has("age"))
                user.age = obj.optInt("age");
            user.gid = obj.optInt("gid");
            user.gname = obj.optString("gname");
            user.task = obj.optInt("taskCount");
            user.attention = obj.optInt("attention");
            user.rank = obj.optInt("rank");
            // A "ucount" that is not an object, such as JSON null, is skipped, and
            // checkinCount, checkinDays and lastTime are still read.
            if (obj.optJSONObject("ucount") != null) {
                JSONObject jObj = obj.optJSONObject("ucount");
                user.attention_count = jObj.optInt("attencount");
                user.fans_count = jObj.optInt("fanscount");
            }
            user.checkinCount = obj.optInt("count");
            user.checkinDays = obj.optInt("days");
            user.lastTime = obj.optString("lastTime");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }


    public static ArrayList<User> getUserList(JSONObject obj)
            throws JSONException, NullPointerException {
        Log.e("getUserList", "getUserList");
        if (obj == null)
            throw new NullPointerException();
        int loginUserGid = soltelorApplication.getInstance()
                .getGid();
        Log.e("loginUserGid==", "" + loginUserGid);
        ArrayList<User> userList = new ArrayList<User>();
        // A missing or non-array "list" gives null here, and the length call throws a
        // NullPointerException to the caller.
        JSONArray array = obj.optJSONArray("list");
        Log.e("array.length==", "" + array.length());
        for (int i = 0; i < array.length(); i++) {
            // A non-object element reaches getUserData as null and throws, so one bad element
            // loses the whole list.
            User user = getUserData(array.optJSONObject(i));
            userList.add(user);
        }
        return userList;
    }

}
