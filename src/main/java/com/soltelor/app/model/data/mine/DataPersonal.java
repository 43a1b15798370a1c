/*
 * Carries one user's profile in three forms: a database row, a server JSON reply parsed by getObj,
 * and a Serializable object. The Cursor constructor and getContentValues use the same fourteen
 * columns. Status, age, height, weight, counters, score, level, group texts and mLocalBgPath live
 * only in memory. Copy lets a cached instance take over another's profile fields without being
 * replaced.
 */
package com.soltelor.app.model.data.mine;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPersonal implements Serializable {

    private static final long serialVersionUID = -5346723219318633098L;
    public Integer mUid;
    public Integer mUtype;//用户类型
    public Integer status;//记录状态
    public String mNickname;
    public String mFaceUrl;
    public String mIconUrl;
    public String mLocalIconPath;
    public Integer mGender;
    public String mBirthday;
    public String mOath;
    public Integer mProvince;
    public Integer mCity;
    public String mJob;
    /**
     * Only getObj fills these, from the user object or from ucount for wcount; neither the
     * database nor Copy carries them.
     */
    public int age;
    public int height;
    public int wcount;
    public double weight;
    public int attention;
    public int nowScore;//nowScore	当前积分
    public int level;

    public int attentions;
    public int fans;

    /**
     * A user outside any group reads as empty or zero here. getObj sets gName, gInfo and gLevel
     * only when the reply has a group object; gid comes from the user object or the gid column.
     */
    public String gName = "";
    public String gInfo = "";
    public int gLevel = 0;
    public int gid = 0;


    public String bgUrl;//背景图片地址
    public String mLocalBgPath;//本地背景地址

    /**
     * Strings start empty rather than null, apart from the fixed text in mOath; bgUrl and
     * mLocalBgPath stay null.
     */
    public DataPersonal(){
        mUid = 1;
        mUtype = 0;
        status = 0;
        mNickname = "";
        mFaceUrl = "";
        mIconUrl = "";
        mLocalIconPath = "";
        mGender = 1;
        mBirthday = "";
        mOath = "为爱瘦一次";
        mProvince = 1;
        mCity = 37;
        mJob = "";

    }

    /**
     * Reads back every column getContentValues writes, so a saved profile reloads with the same
     * values; the cursor must already be positioned on a row.
     */
    public DataPersonal(Cursor c){
        mUid = c.getInt(c.getColumnIndex("uid"));
        mUtype = c.getInt(c.getColumnIndex("type"));
        mNickname = c.getString(c.getColumnIndex("nickname"));
        mFaceUrl = c.getString(c.getColumnIndex("faceurl"));
        mIconUrl = c.getString(c.getColumnIndex("iconurl"));
        mLocalIconPath = c.getString(c.getColumnIndex("localiconpath"));
        mGender = c.getInt(c.getColumnIndex("gender"));
        mBirthday = c.getString(c.getColumnIndex("birthday"));
        mOath = c.getString(c.getColumnIndex("oath"));
        mProvince = c.getInt(c.getColumnIndex("province"));
        mCity = c.getInt(c.getColumnIndex("city"));
        mJob = c.getString(c.getColumnIndex("job"));
        gid = c.getInt(c.getColumnIndex("gid"));
        bgUrl = c.getString(c.getColumnIndex("bgurl"));
    }

    @Override
    public String toString(){
        String str = "uid:" + mUid + " nickname:" + mNickname + " birthday:" + mBirthday + " gender:" + mGender +
                        " info:" + mOath + " area:" + mProvince + " city:" + mCity + " job:" + mJob;
        return str;
    }

    /**
     * Overwrites the profile fields and mLocalBgPath with those of data, which must be non-null.
     * gid, group texts, status, counters and body stats keep their current values.
     */
    public void Copy(DataPersonal data){
        mUid = data.mUid;
        mUtype = data.mUtype;
        mNickname = data.mNickname;
        mFaceUrl = data.mFaceUrl;
        mIconUrl = data.mIconUrl;
        mLocalIconPath = data.mLocalIconPath;
        mGender = data.mGender;
        mBirthday = data.mBirthday;
        mOath = data.mOath;
        mProvince = data.mProvince;
        mCity = data.mCity;
        mJob = data.mJob;
        bgUrl = data.bgUrl;
        mLocalBgPath = data.mLocalBgPath;
    }

    /**
     * mLocalBgPath is not written, so it does not survive a save and reload.
     */
    public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("uid",mUid);
        cv.put("type",mUtype);
        cv.put("nickname",mNickname);
        cv.put("faceurl",mFaceUrl);
        cv.put("iconurl",mIconUrl);
        cv.put("localiconpath",mLocalIconPath);

        cv.put("gender",mGender);//性别
        cv.put("birthday",mBirthday);
        cv.put("oath",mOath);
        cv.put("province",mProvince);
        cv.put("city",mCity);
        cv.put("job",mJob);
        cv.put("gid",gid);
        cv.put("bgurl", bgUrl);
        return cv;
    }

    /**
     * Returns null only for a null argument, and getJSONObject throws JSONException when "user" is
     * missing. Absent keys become 0 or empty strings through optInt and optString.
     */
    public static DataPersonal getObj(JSONObject jsonString) throws JSONException {
        DataPersonal result = null;

        if (jsonString != null)
        {
            JSONObject body = jsonString.getJSONObject("user");
            if (body != null)
            {
                result = new DataPersonal();
                // A runtime failure in here, such as a group or ucount key that is present but not
                // an object, is rethrown as a JSONException carrying only the class name.
                try
                {
                    result.mUid = body.optInt("uid");
                    result.mUtype = body.optInt("utype");
                    result.mNickname = body.optString("nickname");
                    result.mFaceUrl = body.optString("faceurl");
                    result.mIconUrl = body.optString("iconurl");
                    result.mGender = body.optInt("gender");
                    result.mBirthday = body.optString("birthday");
                    // The server's "info" key fills mOath, and "area" fills mProvince.
                    result.mOath = body.optString("info");
                    result.mProvince = body.optInt("area");
                    result.mCity = body.optInt("city");
                    result.mJob = body.optString("job");
                    result.gid = body.optInt("gid", 0);
                    result.bgUrl = body.optString("background");
                    // An empty or absent birthday is stored as a fixed default date.
                    if(TextUtils.isEmpty(result.mBirthday)) result.mBirthday = "1990-01-01";

                    result.age = body.optInt("age");
                    result.height = body.optInt("height");
                    result.weight = body.optDouble("nowweight");
                    result.attention = body.optInt("attention");
                    result.nowScore = body.optInt("nowScore");
                    result.level = body.optInt("level");

                    // group is read from the top-level reply, beside "user", while ucount is read
                    // from inside the user object. A group without "name" gets a fixed placeholder
                    // text.
                    if(jsonString.has("group")){
                        JSONObject group = jsonString.optJSONObject("group");
                        result.gName = group.optString("name", "未加入小组");
                        result.gInfo = group.optString("info");
                        result.gLevel = group.optInt("level");
                    }

                    if(body.has("ucount")){
                        JSONObject ucount = body.optJSONObject("ucount");
                        result.attentions = ucount.optInt("attencount");
                        result.fans = ucount.optInt("fanscount");
                        result.wcount = ucount.optInt("wcount");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    throw new JSONException(DataPersonal.class.getSimpleName());
                }
            }
        }
        return result;
    }
}
