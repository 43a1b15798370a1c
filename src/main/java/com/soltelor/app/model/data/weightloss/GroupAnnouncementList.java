/*
 * Parses one page of group announcements from a JSON response into a serializable list.
 * getInstance reads the paging flag and suid from the top-level object. It then passes each
 * element of the "list" array to Announcement.getInstance and keeps the non-null results in array
 * order. Any failure during parsing reaches the caller as a JSONException whose message is the
 * class's simple name.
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

public class GroupAnnouncementList implements Serializable {

	private static final long serialVersionUID = -3233699986609832884L;
    private static final String Tag = GroupAnnouncementList.class.getSimpleName();

    public int mHasNext=0;
    public int mSuid=0;
    /**
     * The constructor creates this list, so getInstance can append to it without a null check.
     */
    public ArrayList<Announcement> mList=null;

    public GroupAnnouncementList() {
        mList=new ArrayList<Announcement>();
    }

    public static GroupAnnouncementList getInstance(JSONObject jsonString) throws JSONException {
		if(jsonString==null) {
			return null;
		}
		GroupAnnouncementList result=new GroupAnnouncementList();
		try {
            // optInt gives 0 when "next" is missing or not numeric, so absent paging info reads as
            // 0.
            result.mHasNext=jsonString.optInt("next");
            result.mSuid=jsonString.optInt("suid");
			JSONArray	body=jsonString.optJSONArray("list");
			JSONObject	obj;
			// If "list" is absent, body is null and body.length() throws. The catch below turns
			// that into a JSONException, as it does for an element that is not an object, so the
			// caller gets a full result or an exception and never a partial list.
			for(int i=0;i < body.length();i++) {
				obj=body.getJSONObject(i);
                Announcement item=Announcement.getInstance(obj);
                if (null!=item) {
                    result.mList.add(item);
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

    public static class Announcement implements Serializable {
        private static final long serialVersionUID = -5030943758973801732L;
        public int mId=0;
        public String mContent=null;
        public String mTime=null;

        public Announcement() {
            mContent=null;
            mTime=null;
            mId=0;
        }

        public Announcement(Cursor c) {
            mId=0;
            mContent="";
            mTime="";
        }

        public ContentValues getContentValues(){
            ContentValues cv=new ContentValues();
            return cv;
        }

        /**
         * A missing "id" becomes 0, and a missing "content" or "ctime" becomes an empty string,
         * because the opt getters supply defaults. Only a null argument yields null.
         */
        public static Announcement getInstance(JSONObject jsonString) throws JSONException {
            if(jsonString==null) {
                return null;
            }
            Announcement result=new Announcement();
            try {
                result.mId=jsonString.optInt("id");
                result.mContent=jsonString.optString("content");
                result.mTime=jsonString.optString("ctime");
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException(Tag);
            }
            return result;
        }
    }

}
