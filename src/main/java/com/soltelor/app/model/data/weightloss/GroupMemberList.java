/*
 * Parses a page of group members from a JSON response and maps each member to and from a database
 * row. getInstance reads the paging flag and the total member count. It then converts each object
 * in "list" through MemberData.getInstance and keeps the non-null results in array order. A
 * MemberData can also be rebuilt from a cursor row and written out as ContentValues whose keys
 * include every column the cursor constructor reads.
 */
package com.soltelor.app.model.data.weightloss;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberList implements Serializable {

    private static final long serialVersionUID = 8460848640112030767L;
	private static final String Tag = GroupMemberList.class.getSimpleName();

    /**
     * Holds the total from "nownum", which does not depend on how many entries this page holds in
     * mMemList.
     */
    public int mTotalNum=0;
    public int mHasNext=0;
    public ArrayList<MemberData> mMemList=null;

    public GroupMemberList() {
        mMemList=new ArrayList<MemberData>();
    }

    public static GroupMemberList getInstance(JSONObject jsonString) throws JSONException {
		if(jsonString==null) {
			return null;
		}
		GroupMemberList result=new GroupMemberList();
		try {
            result.mHasNext=jsonString.optInt("next");
            result.mTotalNum=jsonString.optInt("nownum");
			JSONArray	body=jsonString.optJSONArray("list");
			JSONObject	obj;
			// A missing "list" makes body null, so this call throws. The catch rethrows every
			// failure as a JSONException tagged with the class name, so no partial list is
			// returned.
			for(int i=0;i < body.length();i++) {
				obj=body.getJSONObject(i);
                MemberData item=MemberData.getInstance(obj);
                if (null!=item) {
                    result.mMemList.add(item);
                } else {
                    Log.i(Tag,"null item");
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(Tag);
		}
		return result;
	}

    public static class MemberData implements Serializable {

        private static final long  serialVersionUID=-3364682346888880853L;

        public String mNickname=null;
        public String mFaceurl=null;
        public String mIconurl=null;
        public String mInfo=null;
        public int mUid=0;
        public int mType=0;
        public int mGid=0;
        public int mId=0;
        public String mLastPostTime=null;

        public MemberData() {
            mNickname=null;
            mFaceurl=null;
            mIconurl=null;
            mInfo=null;
            mUid=0;
            mType=0;
            mGid=0;
            mId=0;
            mLastPostTime=null;
        }

        /**
         * Reads the row the cursor is positioned on. mType and mId are not read, so they keep
         * their initial value 0.
         */
        public MemberData(Cursor c) {
            mNickname=c.getString(c.getColumnIndex("nickname"));
            mFaceurl=c.getString(c.getColumnIndex("faceurl"));
            mIconurl=c.getString(c.getColumnIndex("iconurl"));
            mInfo=c.getString(c.getColumnIndex("info"));
            mUid=c.getInt(c.getColumnIndex("uid"));
            mGid=c.getInt(c.getColumnIndex("gid"));
            mLastPostTime=c.getString(c.getColumnIndex("lastposttime"));
        }

        /**
         * The keys match the columns the cursor constructor reads, plus "type"; mId is not
         * written.
         */
        public ContentValues getContentValues(){
            ContentValues cv=new ContentValues();
            cv.put("uid",mUid);
            cv.put("nickname",mNickname);
            cv.put("faceurl",mFaceurl);
            cv.put("iconurl",mIconurl);
            cv.put("info",mInfo);
            cv.put("type",mType);
            cv.put("gid",mGid);
            cv.put("lastposttime",mLastPostTime);
            return cv;
        }

        public static MemberData getInstance(JSONObject jsonString) throws JSONException {
            if(jsonString==null) {
                return null;
            }
            MemberData result=new MemberData();
            try {
                result.mUid=jsonString.optInt("uid");
                result.mNickname=jsonString.optString("nickname");
                result.mFaceurl=jsonString.optString("faceurl");
                result.mIconurl=jsonString.optString("iconurl");
                // mInfo is filled from the "margin" key, and getContentValues stores it under the
                // "info" column.
                result.mInfo=jsonString.optString("margin");
                result.mId=jsonString.optInt("id");
                result.mGid=jsonString.optInt("gid");
                // The last post time comes from the "lastposts" key and is kept as a string.
                result.mLastPostTime=jsonString.optString("lastposts");
                // The member type comes from the "utype" key, or 0 when that key is absent.
                result.mType=jsonString.optInt("utype");
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException(Tag);
            }
            return result;
        }
    }
}
