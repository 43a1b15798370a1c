/*
 * Turns a JSON response into a list of app entries plus a next value. getInstance reads the "list"
 * array and the "next" integer, then hands each array element to AppItem.getInstance, which copies
 * five fields into a new AppItem. Any exception while parsing is printed and rethrown as a
 * JSONException whose message is the class's simple name, so callers see a single exception type.
 */
package com.soltelor.app.model.data.mine;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFriendShipApp implements Serializable {

    private static final long serialVersionUID = 6392343965660198204L;
    private static final String Tag = DataFriendShipApp.class.getSimpleName();
    /**
     * The constructor creates this with room for ten items, and getInstance fills it in array
     * order.
     */
    public ArrayList<AppItem> mAppList = null;
    public int mNext = 0;

    public static class AppItem implements Serializable {
        private static final long serialVersionUID = -4915583695257623111L;
        public int mId;
        public String mIconUrl = null;
        public String mAppName = null;
        public String mInfo = null;
        public String mSrcPath = null;

        /**
         * Returns null for null input. Missing keys come back as 0 for the id and as an empty
         * string for the text fields, since optInt and optString fall back to those.
         */
        public static AppItem getInstance(JSONObject jsonString)
                throws JSONException {
            if (jsonString == null) {
                return null;
            }
            AppItem result = new AppItem();
            try {
                result.mId = jsonString.optInt("id");
                result.mIconUrl = jsonString.optString("slogo");
                result.mAppName = jsonString.optString("sname");
                result.mInfo = jsonString.optString("sinfo");
                result.mSrcPath = jsonString.optString("surl");
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException(Tag);
            }
            return result;
        }

    }

    public DataFriendShipApp() {
        mAppList = new ArrayList<AppItem>(10);
    }

    public static DataFriendShipApp getInstance(JSONObject jsonString)
            throws JSONException {
        DataFriendShipApp result = null;
        if (jsonString != null) {
            // getJSONArray throws JSONException when "list" is absent or not an array, before any
            // result is created.
            JSONArray body = jsonString.getJSONArray("list");
            if (body != null) {
                result = new DataFriendShipApp();
                try {
                    result.mNext = jsonString.optInt("next");
                    for (int i = 0; i < body.length(); i++) {
                        JSONObject obj = body.getJSONObject(i);
                        result.mAppList.add(AppItem
                                .getInstance(obj));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new JSONException(Tag);
                }
            }
        }
        return result;
    }

}
