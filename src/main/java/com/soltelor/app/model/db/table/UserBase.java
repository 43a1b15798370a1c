/*
 * Holds a user's profile and session token, and builds one from a JSON object. The constructor
 * fills defaults. getObj then reads the token from the top level, a level from an optional group
 * object, and the profile fields from the required user object. Fields read with optInt or
 * optString without a has check are reset even when their key is missing, while the has-guarded
 * ones keep the defaults set here.
 */
package com.soltelor.app.model.db.table;

import android.text.TextUtils;

import com.soltelor.app.model.data.mine.DataPersonal;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBase {
	public int uid; //用户uid

    public String token; //用户token
    public String nickname; //用户昵称
    public String iconurl; //用户头像小图
    public String faceurl; //用户头像大图
    public String background;
    public int gid;//用户分组
    public int glevel;
    public String groupname;
    public int utype; //用户类型
    public int level;
    public int score;
    /**
     * These four keep their initial values unless getObj finds the matching key. A profile without
     * gender stays at 1, and one without area or city stays at 1 for those fields.
     */
    public int mGender = 1;
    public Integer mProvince = 1;
    public Integer mCity = 1;
    public String mJob = "";
    public String mBirthday = "";
    public String mOath = "";
    public int height;
    public int hasFeature;

    public UserBase() {
        // getObj overwrites this with optInt, so a parsed user with no uid key ends up with 0, not
        // 1.
        uid = 1; //用户uid
        token = ""; //用户token
        nickname = ""; //用户昵称
        iconurl = ""; //用户头像小图
        faceurl = ""; //用户头像大图
        background = "";
        utype = 0; //用户类型
        gid = 0;//用户分组
        groupname = "";
        level = 0;
        score = 0;
        height = 0;
        glevel = 0;
    }


    /**
     * Returns null for a null argument. A missing or non-object user entry makes getJSONObject
     * throw, and that JSONException reaches the caller.
     */
    public static UserBase getObj(JSONObject jsonString) throws JSONException {
        if(jsonString == null)
        {
            return null;
        }
        UserBase result = new UserBase();

        if(jsonString.optJSONObject("group") != null)
        {
            // A "group" that is absent, null or not an object leaves glevel at 0.
            result.glevel = jsonString.optJSONObject("group").optInt("level");
        }
        JSONObject body = jsonString.getJSONObject("user");
        if(body == null)
        {
            return null;
        }
        try {
            // The token sits beside user at the top level, not inside it. optString gives an empty
            // string when it is absent.
            result.token = jsonString.optString("token");
            result.uid = body.optInt("uid");
            result.nickname = body.optString("nickname");
            result.faceurl = body.optString("faceurl");
            result.iconurl = body.optString("iconurl");
            result.gid = body.optInt("gid", 0);
            result.utype = body.optInt("utype", 0);
            result.background = body.optString("background");
            result.level = body.optInt("level");
            // The score comes from the nowScore key. utype, gid, level and hasFeature fall back to
            // 0 when absent.
            result.score = body.optInt("nowScore");
            result.hasFeature = body.optInt("hasFeature");
            if (body.has("gender")) {

            }
            if (body.has("gender")) {
                result.mGender = body.optInt("gender");
            }
            if (body.has("birthday")) {
                result.mBirthday = body.optString("birthday");
            }
            if (body.has("info")) {
                // The oath text comes from the info key, and the province from area.
                result.mOath = body.optString("info");
            }

            if (body.has("area")) {
                result.mProvince = body.optInt("area");
            }

            if (body.has("city")) {
                result.mCity = body.optInt("city");
            }
            if (body.has("job")) {
                result.mJob = body.optString("job");
            }
            // An empty or absent birthday becomes the placeholder text 请选择, so mBirthday is never
            // empty after a successful parse.
            if (TextUtils.isEmpty(result.mBirthday)) {
                result.mBirthday = "请选择";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException(DataPersonal.class.getSimpleName());
        }
        return result;
    }

    @Override
    public String toString() {
        return "User: uid:" + uid + " faceurl:" + faceurl+ " token:" + token + " nickname:" + nickname + " gid:" +gid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getmOath() {
        return mOath;
    }

    public void setmOath(String mOath) {
        this.mOath = mOath;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    public void setmBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }


    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
