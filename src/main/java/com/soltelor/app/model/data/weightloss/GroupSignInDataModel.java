/*
 * Turns a group check-in JSON response into a GroupSignInDataModel that holds a list of per-member
 * SignDataModel rows. getInstance copies the top-level counters and keeps one row per list entry.
 * getInstanceHandlerTime instead folds consecutive entries with the same uid into one row whose
 * mTime is a comma-joined list, then fills mSignDate through WeekDays.ParseTimeToWeekDay.
 * SignInResult is parsed on its own from a nested "count" object, and every parser returns null on
 * empty input or a JSON error rather than throwing.
 */
package com.soltelor.app.model.data.weightloss;

import android.text.TextUtils;

import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSignInDataModel implements Serializable {
    private static final long serialVersionUID = -8289610697570049133L;
    /**
     * Starts empty and is never null after construction; the factories append to it.
     */
    public ArrayList<SignDataModel> mList = null;
    /**
     * next, ischeckin, cnum, gnum and nowtime are set only by getInstance, from keys of the same
     * name; getInstanceHandlerTime leaves them at 0 and null.
     */
    public int next = 0;
    public int ischeckin;
    public int cnum;
    public int gnum;
    public String nowtime;

    public GroupSignInDataModel() {
        super();
        // The capacity of 10 is only a sizing hint; the list grows past it as needed.
        mList = new ArrayList<GroupSignInDataModel.SignDataModel>(10);
        mList.clear();
    }

    /**
     * Holds one flag and one raw time string per weekday; a day's time string stays null unless
     * its flag was set.
     */
    static public class WeekDays {
        public boolean sunday = false;
        public boolean monday = false;
        public boolean tuesday = false;
        public boolean wednesday = false;
        public boolean thursday = false;
        public boolean firday = false;
        public boolean saturday = false;
        public String sunTime = null;
        public String monTime = null;
        public String tueTime = null;
        public String wedTime = null;
        public String thuTime = null;
        public String firTime = null;
        public String satTime = null;

        /**
         * Splits a comma-joined list of times and marks the weekday of each one, reading
         * DateFormatUtil.getWeekDayFromTime as 0 for Sunday through 6 for Saturday. Null input
         * returns null rather than an empty WeekDays. A value outside 0 to 6 marks nothing. When
         * two times fall on the same weekday, the later one replaces the earlier time string.
         */
        public static WeekDays ParseTimeToWeekDay(String time) {
            WeekDays weekDays = null;
            if (time != null) {
                weekDays = new WeekDays();

                String[] str = time.split(",");
                for (int i = 0; i < str.length; i++) {
                    int weekday = DateFormatUtil.getWeekDayFromTime(str[i]);
                    switch (weekday) {
                        case 0:
                            weekDays.sunday = true;
                            weekDays.sunTime = str[i];
                            break;
                        case 1:
                            weekDays.monday = true;
                            weekDays.monTime = str[i];
                            break;
                        case 2:
                            weekDays.tuesday = true;
                            weekDays.tueTime = str[i];
                            LogUtils.d("tue");
                            break;
                        case 3:
                            weekDays.wednesday = true;
                            weekDays.wedTime = str[i];
                            break;
                        case 4:
                            weekDays.thursday = true;
                            weekDays.thuTime = str[i];
                            break;
                        case 5:
                            weekDays.firday = true;
                            weekDays.firTime = str[i];
                            break;
                        case 6:
                            weekDays.saturday = true;
                            weekDays.satTime = str[i];
                            break;
                    }
                }
            }
            return weekDays;
        }

    }

    static public class SignDataModel implements Serializable {
        private static final long serialVersionUID = 5336541497353806896L;
        public int mId = 0;
        public int mUid = 0;
        public String mName = null;
        public String mIconurl = null;
        public String mTime = null;
        public WeekDays mSignDate = null;

        /**
         * Maps the keys id, uid, nickname, iconurl and ctime of one list entry. optInt and
         * optString fall back to 0 and an empty string for a missing key, so a partial entry still
         * yields a model. mSignDate stays null here and is filled only by getInstanceHandlerTime.
         */
        static public SignDataModel getInstance(JSONObject jsonString) {
            SignDataModel myModel = null;
            if (jsonString != null) {
                myModel = new SignDataModel();
                try {
                    myModel.mId = jsonString.optInt("id");
                    myModel.mUid = jsonString.optInt("uid");
                    myModel.mName = jsonString.optString("nickname");
                    myModel.mIconurl = jsonString.optString("iconurl");
                    myModel.mTime = jsonString.optString("ctime");
                } catch (Exception e) {
                    myModel = null;
                    e.printStackTrace();
                }

            }
            return myModel;
        }

    }

    static public class SignInResult implements Serializable {
        private static final long serialVersionUID = 2436228103804146638L;
        public int mSumDay = 0;
        public int mRate = 0;
        public String nowtime;

        /**
         * Reads sumday, rate and nowtime from the nested "count" object, not from the top level;
         * returns null when the argument or that object is absent.
         */
        static public SignInResult getInstance(JSONObject jsonString) {
            SignInResult mModel = null;
            if (jsonString != null) {
                // The parameter is reassigned to the inner object, so from here on it no longer
                // refers to the caller's object.
                jsonString = jsonString.optJSONObject("count");
                if (jsonString != null) {
                    mModel = new SignInResult();
                    try {
                        mModel.mSumDay = jsonString.optInt("sumday");
                        mModel.mRate = jsonString.optInt("rate");
                        mModel.nowtime = jsonString.optString("nowtime");
                    } catch (Exception e) {
                        mModel = null;
                        e.printStackTrace();
                    }
                }
            }
            return mModel;
        }
    }

    /**
     * Builds one row per run of consecutive entries that share a uid. Example: entries (uid 5,
     * ctime A), (5, B), (7, C) give two rows: uid 5 with mTime "A,B" and uid 7 with "C". Only the
     * previous uid is compared, so entries of one member separated by another uid become separate
     * rows.
     */
    static public GroupSignInDataModel getInstanceHandlerTime(
            String jsonString) {
        GroupSignInDataModel mModel = null;
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        mModel = new GroupSignInDataModel();
        // modelTem is the row being accumulated; it is stored only when a different uid starts or
        // after the loop ends.
        SignDataModel modelTem = null;
        try {
            JSONObject jObj = new JSONObject(jsonString);
            JSONArray jArr = jObj.optJSONArray("list");
            if (jArr != null) {
                int uid = 0;

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jo = jArr.getJSONObject(i);
                    SignDataModel model = SignDataModel.getInstance(jo);
                    if (model != null) {
                        if (modelTem == null) {
                            uid = model.mUid;
                            modelTem = model;
                        } else {
                            if (uid == model.mUid) {
                                // Keeps every time of the member for ParseTimeToWeekDay; the other
                                // fields of the later entry are dropped.
                                modelTem.mTime = modelTem.mTime + ","
                                        + model.mTime;
                            } else {
                                // The weekday set is derived only once the run is complete, just
                                // before the row is stored.
                                modelTem.mSignDate = WeekDays
                                        .ParseTimeToWeekDay(modelTem.mTime);
                                mModel.mList.add(modelTem);
                                uid = model.mUid;
                                modelTem = model;
                            }
                        }
                    }
                }
                // Flushes the last run, which the loop never stores itself; without this step the
                // final member would be missing.
                if (modelTem != null) {
                    modelTem.mSignDate = WeekDays
                            .ParseTimeToWeekDay(modelTem.mTime);
                    mModel.mList.add(modelTem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mModel = null;
        } catch (Exception e) {
            e.printStackTrace();
            mModel = null;
        }
        return mModel;
    }

    /**
     * Copies the top-level counters and one row per list element, in order, with no merging and
     * without filling mSignDate.
     */
    static public GroupSignInDataModel getInstance(String jsonString) {
        GroupSignInDataModel mModel = null;
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        mModel = new GroupSignInDataModel();
        try {
            JSONObject jObj = new JSONObject(jsonString);
            mModel.next = jObj.optInt("next");
            mModel.ischeckin = jObj.optInt("ischeckin");
            mModel.cnum = jObj.optInt("cnum");
            mModel.gnum = jObj.optInt("gnum");
            mModel.nowtime = jObj.optString("nowtime");
            JSONArray jArr = jObj.optJSONArray("list");
            if (jArr != null) {
                for (int i = 0; i < jArr.length(); i++) {
                    // getJSONObject throws for an element that is not an object, and the catch
                    // below turns that into a null result.
                    JSONObject jo = jArr.getJSONObject(i);
                    SignDataModel model = SignDataModel.getInstance(jo);
                    mModel.mList.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mModel = null;
        } catch (Exception e) {
            e.printStackTrace();
            mModel = null;
        }
        return mModel;
    }
}
