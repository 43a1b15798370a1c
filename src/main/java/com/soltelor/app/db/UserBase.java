/*
 * Carries a user's profile fields and token, built by getObj from a JSON object that holds a token
 * and a nested user object. The core fields are read with org.json opt methods, which give empty
 * strings or 0 for absent keys. The optional profile fields are overwritten only when their key is
 * present, and otherwise keep the defaults set on the fields.
 */
package com.soltelor.app.db;

import android.text.TextUtils;

import com.soltelor.app.model.data.mine.DataPersonal;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBase {
	
    /**
     * uid starts at 1 rather than 0, both here and in the constructor.
     */
    public int uid                       = 1;
    public String token                  = "";
    public String nickname               = "";
    public String iconurl                = "";
    public String faceurl                = "";
    public String background             = "";
    public int gid                       = 0;
    public String groupname              = "";
    public int utype                     = 0;
    public int level                     = 0;
    public int score                     = 0;
    public int height                    = 0;

	/**
	 * Resets every core field to the same values as the field initializers. The profile fields
	 * below are not touched here and keep their own initializers.
	 */
	public UserBase() {
		super();
        uid                         = 1;
        token                       = "";
        nickname                    = "";
        iconurl                     = "";
        faceurl                     = "";
        background                  = "";
        utype                       = 0;
        gid                         = 0;
        groupname                   = "";
        level                       = 0;
        score                       = 0;
        height                      = 0;
	}

    /**
     *   "gender":integer,
     +   "area":"300",
     +   "job":string,
     +   "city":"300316"
     */
    public int    mGender = 1;
    /**
     * getObj fills this field from the area key.
     */
    public Integer mProvince = 1; // default value
    public Integer mCity = 1;     // default value
    public String mJob = "";
    public String mBirthday = "";
    public String mOath = "";

	/**
	 * Returns null for a null argument. getJSONObject throws JSONException when the user key is
	 * missing or is not an object, so that case surfaces as an exception rather than as a null
	 * result. For example, {"token":"t","user":{"uid":7,"area":"300"}} gives uid 7, token t and
	 * mProvince 300, since optInt converts numeric strings, while mCity and mGender stay 1 and
	 * mBirthday gets the default.
	 */
	public static UserBase getObj(JSONObject jsonString) throws JSONException {
		UserBase userbasedata = null;
		if (jsonString != null) {
			JSONObject jsonObject = jsonString.getJSONObject("user");
			if (jsonObject != null) {
				userbasedata = new UserBase();
				try {
                    // token sits beside user in the outer object, not inside it.
                    userbasedata.token   = jsonString.optString("token");
					userbasedata.uid 	 = jsonObject.optInt("uid");
					userbasedata.nickname = jsonObject.optString("nickname");
					userbasedata.faceurl = jsonObject.optString("faceurl");
					userbasedata.iconurl = jsonObject.optString("iconurl");
					userbasedata.gid	= jsonObject.optInt("gid", 0);
					userbasedata.utype 	= jsonObject.optInt("utype", 0);
					userbasedata.background = jsonObject.optString("background");
					userbasedata.level  = jsonObject.optInt("level");
					// score comes from the nowScore key.
					userbasedata.score	= jsonObject.optInt("nowScore");

                    jsonObject.has("gender");
                    // These has checks keep the field defaults when a key is absent, instead of
                    // letting optInt turn a missing key into 0.
                    if (jsonObject.has("gender")) {
                        userbasedata.mGender  = jsonObject.optInt("gender");
                    }
                    if (jsonObject.has("birthday")) {
                        userbasedata.mBirthday = jsonObject.optString("birthday");
                    }
                    if (jsonObject.has("info")) {
                        userbasedata.mOath = jsonObject.optString("info");
                    }
                    if (jsonObject.has("area")) {
                        userbasedata.mProvince  = jsonObject.optInt("area");
                    }
                    if (jsonObject.has("city")) {
                        userbasedata.mCity  = jsonObject.optInt("city");
                    }
                    if (jsonObject.has("job")) {
                        userbasedata.mJob = jsonObject.optString("job");
                    }

                    // An empty or missing birthday falls back to a fixed default, so objects built
                    // here never carry an empty birthday.
                    if (TextUtils.isEmpty(userbasedata.mBirthday)) {
                        userbasedata.mBirthday = "1990-01-01";
                    }
				} catch (Exception e) {
					e.printStackTrace();
					throw new JSONException(DataPersonal.class.getSimpleName());
				} 
			}
		}

		return userbasedata;
	}
	
	@Override
	public String toString() {
		return "User: uid:"+ uid + " faceurl:" + faceurl + " token:" + token + " nickname:" + nickname + " gid:"+ gid;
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
}
