/*
 * Parses a page of system notifications from a JSON reply. getInstance reads the "next" flag and
 * walks the "list" array, turning each entry into a SystemNotify. Both parsers return null only
 * for a null argument, and they turn any failure during parsing into a JSONException tagged with
 * the class name.
 */
package com.soltelor.app.model.data.mine;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotifyList implements Serializable {

    private static final long serialVersionUID = -3233699986609832884L;
    private static final String Tag = SystemNotifyList.class.getSimpleName() ;

    public static class SystemNotify implements Serializable{

        private static final long serialVersionUID = -5030943758973801732L;
        public int mId = 0;
        public String mContent = null;
        public String mTime = null;
        /**
         * Both default to 0, but getInstance sets both to -1 when the entry has no vid key, so -1
         * marks an entry without these ids.
         */
        public int mVid = 0;
        public int mGid = 0;

        public SystemNotify(){
            mContent = null;
            mTime = null;
            mId = 0;
        }

        public SystemNotify(Cursor c){

            mId = 0;
            mContent = "";
            mTime = "";
        }

        public ContentValues getContentValues(){
            ContentValues cv = new ContentValues();
            return cv;
        }

        public static SystemNotify getInstance(JSONObject jsonString) throws JSONException {
            SystemNotify result = null;

            if (jsonString == null)
                result = null;
            else {
                result = new SystemNotify();
                try {
                    result.mId = jsonString.optInt("id");
                    result.mContent = jsonString.optString("content");
                    result.mTime = jsonString.optString("ctime");
                    // gid is read only when vid is present, and an entry with vid but no gid gets
                    // mGid 0 from optInt.
                    if(jsonString.has("vid")) {
                        result.mGid = jsonString.optInt("gid");
                        result.mVid = jsonString.optInt("vid");
                    }else{
                        result.mVid = -1;
                        result.mGid = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new JSONException(Tag);
                }
            }
            return result;
        }
    }

    /**
     * Read with optInt, so a reply without "next" gives 0.
     */
    public int mHasNext = 0;//是否有下一页
    public ArrayList<SystemNotify> mList;

    public static SystemNotifyList getInstance(JSONObject jsonString) throws JSONException {
        SystemNotifyList result = null;

        if (jsonString == null)
            result = null;
        else
        {
            result = new SystemNotifyList();
            try
            {
                result.mHasNext = jsonString.optInt("next");
                JSONArray body = jsonString.optJSONArray("list");
                // A reply without a "list" array leaves body null, and the resulting exception is
                // rethrown as JSONException. Entries that are not objects fail the same way
                // through getJSONObject.
                for(int i=0;i<body.length();i++){
                    JSONObject obj = body.getJSONObject(i);
                    SystemNotify item = SystemNotify.getInstance(obj);
                    if(item != null)
                        result.mList.add(item);
                    else
                        Log.i(Tag,"null item");
                }
            }
            catch (Exception e){
                e.printStackTrace();
                throw new JSONException(Tag);
            }
        }

        return result;
    }

    public SystemNotifyList(){
        // mList is created here, so getInstance can add to it, and a reply with an empty "list"
        // yields an empty list.
        mList = new ArrayList<SystemNotify>();
    }
}
