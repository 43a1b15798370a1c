/*
 * Keeps one shared copy of the user's profile, alarm clocks, habit questionnaire and two
 * description sections. They are parsed from the app's toolsdata.json file or, for a logged-in
 * user, from that user's rows in DBUserSurveryInfoResult. Every file read goes through
 * getJsonRoot, which reparses the file each time, so edits to a returned JSONObject reach disk
 * only through writeFileData. The profile and alarm loaders fill the existing objects in place, so
 * references that callers hold see later reloads. Saving follows a fixed order: SaveEx merges the
 * in-memory alarms and profile into the file, then UpdataDataToDB copies the file's sections into
 * the database row.
 */
package com.soltelor.app.model.cfg;

import android.database.Cursor;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.tools.DataAlarmClock;
import com.soltelor.app.model.data.tools.DataDisease;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey;
import com.soltelor.app.model.db.DBUserSurveryInfoResult;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.FileHelperUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder for the profile, alarm, habit survey and disease data. The data comes from
 * the database or from toolsdata.json. Nothing is loaded until LoadEx or a getter asks for it.
 */
public class ToolsDataManager {
    /**
     * Each cached section stays null until it loads. A failed profile, alarm or disease load
     * leaves the field null, so the next getter call tries the file again.
     */
    private DataMeProfile mMeProfile;
    private DataAlarmClock mDataAlarmClock;
    private DataQuestionnaireSurvey mDataQuestionnaireSurvey;
    private DataDisease mDataDisease;
    private DataDisease mDataObesityCauses;

    /**
     * Created lazily by getInstance. The constructor is private, so this is the only way to get an
     * instance.
     */
    private static ToolsDataManager __gInstance = null;
    public static ToolsDataManager getInstance(){
        // The outer check skips the lock once the instance exists. The inner check stops a second
        // thread that also saw null from building another instance.
        if (__gInstance==null){
            synchronized (ToolsDataManager.class){
                if(__gInstance == null){
                    __gInstance = new ToolsDataManager();
                }
            }
        }
        return __gInstance;
    }

    private ToolsDataManager() {
    }

    public DataAlarmClock getDataAlarmClock() {
        // Reloads not only when nothing is loaded but also when the list is empty, so an empty
        // alarmitems array is re-read on every call. A list loaded from the database is kept as
        // long as it has at least one item. If the file cannot be read, the null root makes the
        // loader throw inside its own catch, and the old value, possibly null, is returned.
        if (mDataAlarmClock == null || mDataAlarmClock.mAlarmClockList.size() == 0) {
            LogUtils.d("get data alarm clock 1");
            JSONObject  root = getJsonRoot();
            loadDataClockTips(root);
        }

        return mDataAlarmClock;
    }

    public DataMeProfile getMeProfile() {
        // A failed load (file unreadable or no "userinfo") returns null here and is retried on the
        // next call.
        if (mMeProfile == null) {
            JSONObject  root = getJsonRoot();
            loadDataMeProfile(root);
        }

        return mMeProfile;
    }

    /**
     * 习惯问卷。只在第一次取时从文件读入，之后的作答（mChecked、mResult）都留在这一份里。
     */
    public DataQuestionnaireSurvey getDataQuestionnaireSurvey() {
        if (mDataQuestionnaireSurvey == null) {
            // The questionnaire always comes from the file, never from the database, even for a
            // logged-in user.
            JSONObject  root = getJsonRoot();
            loadDataQuestionnaireSurvey(root);
        }

        return mDataQuestionnaireSurvey;
    }

    public DataDisease getDataDisease() {
        if (mDataDisease == null) {
            JSONObject  root = getJsonRoot();
            // loadDataDisease returns null on failure, so the field stays null and the file is
            // read again on the next call.
            mDataDisease = loadDataDisease(root, "disease");
        }

        return mDataDisease;
    }

    public DataDisease getDataObesityCauses() {
        if (mDataObesityCauses == null) {
            JSONObject  root = getJsonRoot();
            // Uses the same section layout as "disease", read from the "obesityCauses" key.
            mDataObesityCauses = loadDataDisease(root, "obesityCauses");
        }

        return mDataObesityCauses;
    }

    /**
     * 重新制定减肥计划：丢掉问卷的作答，下次取问卷时从文件重新读入未作答的一份。
     */
    public void ResetWeightlossPlan() {
        mDataQuestionnaireSurvey = null;
    }

    public void updateMeProfileFromDB() {
        // Does nothing when no user is logged in. Each cursor row reloads the profile in turn, so
        // with several rows for one uid the last row's values win.
        if( soltelorApplication.getInstance().isLogin() ) {
            String uid =""+ soltelorApplication.getInstance().getUid();
            Cursor c = DBUserSurveryInfoResult.getInstance().query(uid);
            if (c!=null)
            {
                while(c.moveToNext())
                {
                    loadDataMeProfile(c.getString(c.getColumnIndex("userinfo")));
                }
                c.close();
            }
        }
    }

    public JSONObject getMeProfileJson() {
        JSONObject jsonobj = null;
        // Returns the raw "userinfo" object from the file, not the in-memory profile, so unsaved
        // profile changes are not in it. A missing key, or an unreadable file (its null root is
        // caught as an exception), gives null.
        JSONObject  root = getJsonRoot();
        try {
            jsonobj = root.getJSONObject("userinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonobj;
    }

    public void setMeProfileJson(JSONObject jsonobj) {
        JSONObject  root = getJsonRoot();
        if (root != null) {
            // A null jsonobj throws a NullPointerException out to the caller, because only
            // JSONException is caught. The caller's object is changed in place: its "result" is
            // replaced before it is stored.
            try {
                String temp = jsonobj.optString("result");
                String[] result = temp.split("\\|");
                // When "result" splits into more than 12 fields, the last two characters are cut
                // and the string is split again. For example, "1|0|0|0|0|0|0|0|0|0|0|0|1" (13
                // fields) loses "|1" and becomes 12 fields. This drops the whole last field only
                // when that field has at most two characters.
                if( result != null && result.length > 12 ) {
                    result = temp.substring(0,temp.length() -2 ).split("\\|");
                }
                jsonobj.remove("result");
                // The array goes back to a string through HConst.FormatStringResult even when no
                // trim happened.
                jsonobj.put("result", HConst.FormatStringResult(result));

                root.remove("userinfo");
                root.put("userinfo", jsonobj);
                // The file is written before the profile is reloaded from the same root, so the
                // cache matches what was written.
                FileHelperUtil.getInstance().writeFileData("toolsdata.json", root.toString());
                loadDataMeProfile(root);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void LoadEx(){
        // Loads only the alarm clocks and the profile: from the logged-in user's database rows
        // when any exist, otherwise from the file. The questionnaire and disease sections stay
        // unloaded until their getters run.
        loadToolsData();
    }

    private void loadToolsData() {
        try {
            // LoadDataFromDB returns true as soon as a row was visited, even when parsing it
            // failed, so the file is not used as a fallback in that case.
            if( !LoadDataFromDB() ) {
                JSONObject root = getJsonRoot();
                if (root != null) {
                    loadDataClockTips(root);
                    loadDataMeProfile(root);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getJsonRoot(){
        // Reads and parses the whole file on every call and returns a new object, or null when
        // reading or parsing fails. Each caller here either checks for null or lets the resulting
        // NullPointerException fall into its own catch.
        JSONObject object = null;
        try{
            FileHelperUtil filehelper = FileHelperUtil.getInstance(null);
            InputStream is = filehelper.readFile("toolsdata.json");
            final String strBuffer = filehelper.convertStreamToString(is);

            object = new JSONObject(strBuffer);

        }catch (Exception  e){
            e.printStackTrace();
        }
        return object;
    }

    private boolean LoadDataFromDB(){
        boolean ret = false;
        if( soltelorApplication.getInstance().isLogin() ) {
            String uid =""+ soltelorApplication.getInstance().getUid();
            Cursor c = DBUserSurveryInfoResult.getInstance().query(uid);
            if (c!=null)
            {
                // Every row visited reloads both sections, so the last row for the uid wins.
                while(c.moveToNext())
                {
                    // The String overloads are used here because each column holds the text of a
                    // single section, not the whole file root.
                    loadDataClockTips(c.getString(c.getColumnIndex("alarmclock")));
                    loadDataMeProfile(c.getString(c.getColumnIndex("userinfo")));
                    ret = true;
                }
                c.close();
            }
        }
        return ret;
    }

    public void InsertDataToDB(int upload){
        // Builds a new row for the logged-in user from five sections of the file plus the upload
        // flag. A missing section makes the getJSON call throw before insert, so no row is
        // written. The trimmed "result" goes only into the row; the file keeps its stored value.
        if( soltelorApplication.getInstance().isLogin() ){
            String uid =""+ soltelorApplication.getInstance().getUid();
            try {
                JSONObject root =  getJsonRoot();
                JSONObject userjson =   root.getJSONObject("userinfo");
                String temp = userjson.optString("result");
                String[] result = temp.split("\\|");
                // Unlike setMeProfileJson, this reformats "result" only when a trim happened.
                // Otherwise "result" is stored exactly as read.
                if( result != null && result.length > 12 ) {
                    result = temp.substring(0,temp.length() -2 ).split("\\|");
                    userjson.remove("result");
                    userjson.put("result", HConst.FormatStringResult(result));
                }

                DBUserSurveryInfoResult.getInstance().insert(uid,upload, root.getJSONArray("questionnaireSurvey").toString(),
                        userjson.toString(), root.getJSONObject("disease").toString(),
                        root.getJSONObject("obesityCauses").toString(), root.getJSONObject("alarmclock").toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void UpdataDataToDB(){
        // Overwrites the user's row with the file's current sections, with no trim of "result".
        // In-memory changes appear only after saveToolsData has written them to the file.
        if( soltelorApplication.getInstance().isLogin() ) {
            String uid =""+ soltelorApplication.getInstance().getUid();
            try {
                JSONObject root =  getJsonRoot();
                DBUserSurveryInfoResult.getInstance().update(uid,root.getJSONArray("questionnaireSurvey").toString(),
                        root.getJSONObject("userinfo").toString(), root.getJSONObject("disease").toString(),
                        root.getJSONObject("obesityCauses").toString(), root.getJSONObject("alarmclock").toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a "userinfo" string taken from a database row. Like the JSONObject overload, it
     * reads both "sports" and "object".
     */
    private void loadDataMeProfile(String json) {
        try {
            JSONObject userinfo = new JSONObject(json);
            // The existing profile object is filled in place rather than replaced.
            if (mMeProfile == null) {
                mMeProfile = new DataMeProfile();
            }

            // Missing keys fall back to the org.json defaults: 0 for optInt, "" for optString and
            // NaN for optDouble.
            mMeProfile.mAge = userinfo.optInt("age");
            mMeProfile.mGender = userinfo.optString("gender");
            mMeProfile.mWeight = userinfo.optDouble("weight");
            mMeProfile.mInitWeight =  userinfo.optDouble("initweight");
            mMeProfile.mHeight = userinfo.optInt("height");
            mMeProfile.mTargetWeight = userinfo.optDouble("targetweight");
            mMeProfile.mWorkType = userinfo.optString("worktype");
            mMeProfile.mDegree = userinfo.optInt("degree");
            mMeProfile.mWeeks = userinfo.optInt("weeks");
            // Splitting an empty or missing value gives a one-element array holding "", not an
            // empty array.
            mMeProfile.mHabit = userinfo.optString("habit").split("\\|");
            mMeProfile.mResult = userinfo.optString("result").split("\\|");

            mMeProfile.mLossPartType = userinfo.optString("part");
            mMeProfile.mControlType = userinfo.optString("method");
            mMeProfile.mLossPart = userinfo.optString("purpose");
            mMeProfile.mSportTimes = userinfo.optInt("sports");
            mMeProfile.mCrowdType = userinfo.optString("object");
            mMeProfile.mDrugNeed = userinfo.optString("drug");

            // An absent key is stored as null. saveToolsData's put of that null leaves the key out
            // of the file, so the null survives a save and reload.
            if (userinfo.has("lossPartNew")) {
                mMeProfile.mLossPartNew = userinfo.optString("lossPartNew");
            } else {
                mMeProfile.mLossPartNew = null;
            }
            if (userinfo.has("lossWay")) {
                mMeProfile.mLossWay = userinfo.optString("lossWay");
            } else {
                mMeProfile.mLossWay = null;
            }
            if (userinfo.has("resultNew")) {
                mMeProfile.mResultNew = userinfo.optString("resultNew").split("\\|");
            } else {
                // Without "resultNew" the profile gets 26 "0" fields, and without "resultNew2" it
                // gets 8. The next save writes these defaults back to the file.
                mMeProfile.mResultNew = new String[]{"0","0","0","0","0","0","0","0",
                        "0","0","0","0","0","0","0","0",
                        "0","0","0","0","0","0","0","0",
                        "0","0"};
            }
            if (userinfo.has("resultNew2")) {
                mMeProfile.mResultNew2 = userinfo.optString("resultNew2").split("\\|");
            } else {
                mMeProfile.mResultNew2 = new String[]{"0","0","0","0",
                        "0","0","0","0"};
            }

            mMeProfile.mScores = userinfo.optInt("scores");
            mMeProfile.mProportionBreakfast = userinfo.optDouble("propB");
            mMeProfile.mProportionLunch = userinfo.optDouble("propL");
            mMeProfile.mProportionExtraMeal = userinfo.optDouble("propE");
            mMeProfile.mProportionSupper = userinfo.optDouble("propS");
            mMeProfile.mHeatIntake = userinfo.optInt("intake");
            loadProgramlist(userinfo);

            // getJSONArray throws when "habitlist" is missing. Every field above is already set by
            // then, and the catch leaves the old habit list in place.
            JSONArray habitlist = userinfo.getJSONArray("habitlist");
            mMeProfile.mHabitlist.clear();
            for (int i = 0; i < habitlist.length(); ++i) {
                mMeProfile.mHabitlist.add(habitlist.get(i).toString());
            }

            soltelorApplication.getInstance().getUid();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDataClockTips(String json) {
        try {
            // The alarm list is cleared before rebuilding. An element that fails, such as a
            // non-object item or a missing "clockitems", leaves only the items before it.
            JSONObject alarmclock = new JSONObject(json);
            JSONArray alarmitems = alarmclock.getJSONArray("alarmitems");
            if (mDataAlarmClock == null) {
                mDataAlarmClock = new DataAlarmClock();
            }
            mDataAlarmClock.mAlarmClockList.clear();
            for(int i = 0; i < alarmitems.length(); i ++) {
                JSONObject item = (JSONObject) alarmitems.get(i);
                // AlarmClockItem and ClockItem are inner classes, so each one is created through
                // the DataAlarmClock instance. Missing booleans read as false.
                DataAlarmClock.AlarmClockItem da = mDataAlarmClock.new AlarmClockItem();
                da.mTitle = item.optString("title");
                da.mOnoff = item.optBoolean("onoff");
                JSONArray clockitems = item.getJSONArray("clockitems");
                for (int j = 0; j < clockitems.length(); ++ j) {
                    JSONObject clock = (JSONObject) clockitems.get(j);
                    DataAlarmClock.ClockItem dc = mDataAlarmClock.new ClockItem();
                    dc.mTime = clock.optString("time");
                    dc.mLoop = clock.optString("loop");
                    dc.mRing = clock.optString("ring");
                    dc.mVibrate = clock.optBoolean("vibrate");
                    dc.mSwitch = clock.optBoolean("switch");
                    da.mClockItems.add(dc);
                }
                mDataAlarmClock.mAlarmClockList.add(da);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDataMeProfile(JSONObject root) {
        try {
            // Uses the same field mapping as the String overload, but reads the "userinfo" object
            // of the file root. A missing key throws before the profile object is created, so a
            // failed first load leaves mMeProfile null.
            JSONObject userinfo = root.getJSONObject("userinfo");
            if (mMeProfile == null) {
                mMeProfile = new DataMeProfile();
            }

            mMeProfile.mAge = userinfo.optInt("age");
            mMeProfile.mGender = userinfo.optString("gender");
            mMeProfile.mWeight = userinfo.optDouble("weight");
            mMeProfile.mInitWeight =  userinfo.optDouble("initweight");
            mMeProfile.mHeight = userinfo.optInt("height");
            mMeProfile.mTargetWeight = userinfo.optDouble("targetweight");
            mMeProfile.mWorkType = userinfo.optString("worktype");
            mMeProfile.mDegree = userinfo.optInt("degree");
            mMeProfile.mWeeks = userinfo.optInt("weeks");
            mMeProfile.mHabit = userinfo.optString("habit").split("\\|");
            mMeProfile.mResult = userinfo.optString("result").split("\\|");

            mMeProfile.mCrowdType = userinfo.optString("object");
            mMeProfile.mLossPart = userinfo.optString("purpose");
            mMeProfile.mLossPartType = userinfo.optString("part");
            mMeProfile.mDrugNeed = userinfo.optString("drug");
            mMeProfile.mControlType = userinfo.optString("method");
            mMeProfile.mSportTimes = userinfo.optInt("sports");
            if (userinfo.has("lossPartNew")) {
                mMeProfile.mLossPartNew = userinfo.optString("lossPartNew");
            } else {
                mMeProfile.mLossPartNew = null;
            }
            if (userinfo.has("lossWay")) {
                mMeProfile.mLossWay = userinfo.optString("lossWay");
            } else {
                mMeProfile.mLossWay = null;
            }
            if (userinfo.has("resultNew")) {
                mMeProfile.mResultNew = userinfo.optString("resultNew").split("\\|");
            } else {
                mMeProfile.mResultNew = new String[]{"0","0","0","0","0","0","0","0",
                        "0","0","0","0","0","0","0","0",
                        "0","0","0","0","0","0","0","0",
                        "0","0"};
            }
            if (userinfo.has("resultNew2")) {
                mMeProfile.mResultNew2 = userinfo.optString("resultNew2").split("\\|");
            } else {
                mMeProfile.mResultNew2 = new String[]{"0","0","0","0",
                        "0","0","0","0"};
            }

            mMeProfile.mScores = userinfo.optInt("scores");
            mMeProfile.mProportionBreakfast = userinfo.optDouble("propB");
            mMeProfile.mProportionLunch = userinfo.optDouble("propL");
            mMeProfile.mProportionExtraMeal = userinfo.optDouble("propE");
            mMeProfile.mProportionSupper = userinfo.optDouble("propS");
            mMeProfile.mHeatIntake = userinfo.optInt("intake");
            loadProgramlist(userinfo);

            JSONArray habitlist = userinfo.getJSONArray("habitlist");
            mMeProfile.mHabitlist.clear();
            for (int i = 0; i < habitlist.length(); ++i) {
                mMeProfile.mHabitlist.add(habitlist.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDataClockTips(JSONObject json) {
        try {
            // Both lookups happen before the object is created, so a missing section leaves a null
            // mDataAlarmClock null.
            JSONArray alarmitems = json.getJSONObject("alarmclock").getJSONArray("alarmitems");
            if (mDataAlarmClock == null) {
                mDataAlarmClock = new DataAlarmClock();
                LogUtils.d("2");
            }
            mDataAlarmClock.mAlarmClockList.clear();
            for(int i = 0; i < alarmitems.length(); i ++) {
                JSONObject item = (JSONObject) alarmitems.get(i);
                DataAlarmClock.AlarmClockItem da = mDataAlarmClock.new AlarmClockItem();
                da.mTitle = item.optString("title");
                da.mOnoff = item.optBoolean("onoff");
                JSONArray clockitems = item.getJSONArray("clockitems");
                for (int j = 0; j < clockitems.length(); ++ j) {
                    JSONObject clock = (JSONObject) clockitems.get(j);
                    DataAlarmClock.ClockItem dc = mDataAlarmClock.new ClockItem();
                    dc.mTime = clock.optString("time");
                    dc.mLoop = clock.optString("loop");
                    dc.mRing = clock.optString("ring");
                    dc.mVibrate = clock.optBoolean("vibrate");
                    dc.mSwitch = clock.optBoolean("switch");
                    da.mClockItems.add(dc);
                }
                mDataAlarmClock.mAlarmClockList.add(da);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "questionnaireSurvey" array of the file root. On any error the survey holds the
     * questions read so far, or none.
     */
    private void loadDataQuestionnaireSurvey(JSONObject root) {
        // A new survey replaces the old object on each call. Callers reach this only when the
        // field is null, either on first use or after ResetWeightlossPlan.
        mDataQuestionnaireSurvey = new DataQuestionnaireSurvey();
        try {
            JSONArray questions = root.getJSONArray("questionnaireSurvey");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                DataQuestionnaireSurvey.QuestionnaireItem qi = mDataQuestionnaireSurvey.new QuestionnaireItem();
                qi.mQuestion = question.optString("question");
                qi.mMultiple = question.optBoolean("multiple");
                qi.mParameter = question.optString("parameter");
                // "result" is split on "|" like the profile arrays. An answer without "checked"
                // starts unchecked.
                qi.mResult = question.optString("result").split("\\|");
                JSONArray answers = question.getJSONArray("answers");
                for (int j = 0; j < answers.length(); j++) {
                    JSONObject answer = answers.getJSONObject(j);
                    DataQuestionnaireSurvey.AnswerItem ai = mDataQuestionnaireSurvey.new AnswerItem();
                    ai.mText = answer.optString("text");
                    ai.mChecked = answer.optBoolean("checked");
                    qi.mAnswer.add(ai);
                }
                mDataQuestionnaireSurvey.mDataSurveyList.add(qi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a {"description", "list":[{"title", "description"}]} section ("disease" or
     * "obesityCauses") of the file root. Returns null when the section cannot be read.
     */
    private DataDisease loadDataDisease(JSONObject root, String key) {
        try {
            // A section with a "description" but no "list" still fails as a whole and gives null.
            JSONObject section = root.getJSONObject(key);
            DataDisease disease = new DataDisease();
            disease.mDescription = section.optString("description");
            JSONArray list = section.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                DataDisease.DataDiseaseItem di = disease.new DataDiseaseItem();
                di.mTitle = item.optString("title");
                di.mDescription = item.optString("description");
                disease.mDataDiseaseList.add(di);
            }
            return disease;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadProgramlist(JSONObject userinfo) throws JSONException {
        // Unlike "habitlist", a missing "programlist" is not an error: the method returns and the
        // old map stays.
        JSONArray programlist = userinfo.optJSONArray("programlist");
        if (programlist == null) {
            return;
        }
        mMeProfile.mProgramlist.clear();
        for (int i = 0; i < programlist.length(); ++i) {
            JSONObject item = programlist.getJSONObject(i);
            // Map keys are the "time" strings, so a repeated time keeps only its last "list". An
            // item without "time" goes under the key "", which saveToolsData skips.
            mMeProfile.mProgramlist.put(item.optString("time"), item.optString("list"));
        }
    }

    public void SaveEx(){
        // saveToolsData rewrites toolsdata.json first, so the database update reads the file
        // as it stands after this save.
        saveToolsData();
        UpdataDataToDB();
    }

    /**
     * Rewrites only the keys set below. Other keys in the file keep their stored values.
     * The profile is loaded from the file first when nothing has loaded it yet.
     */
    private void saveToolsData() {
        try {
            // If the file cannot be read or parsed, the exception is caught below and nothing is
            // written.
            FileHelperUtil filehelper = FileHelperUtil.getInstance(null);
            InputStream is = filehelper.readFile("toolsdata.json");
            final String strBuffer = filehelper.convertStreamToString(is);

            JSONObject root = new JSONObject(strBuffer);

            JSONObject alarmclock = root.getJSONObject("alarmclock");
            JSONArray alarmitems = alarmclock.getJSONArray("alarmitems");
            // Alarms are matched by position, not by title: file item i takes the state of
            // in-memory item i, and its clock j takes clock j. If the in-memory lists are shorter,
            // get throws, the write is skipped and the file stays unchanged. Titles in the file
            // are kept.
            for(int i = 0; i < alarmitems.length(); i ++) {
                JSONObject item = (JSONObject) alarmitems.get(i);
                // The load here comes from the file, so in that case the values written back equal
                // the stored ones.
                if (mDataAlarmClock == null) {
                    LogUtils.d("mDataAlarmClock == null");
                    getDataAlarmClock();
                }
                DataAlarmClock.AlarmClockItem da = mDataAlarmClock.mAlarmClockList.get(i);
                item.remove("onoff");
                item.put("onoff", da.mOnoff);
                JSONArray clockitems = item.getJSONArray("clockitems");
                for (int j = 0; j < clockitems.length(); ++ j) {
                    JSONObject clock = (JSONObject) clockitems.get(j);
                    DataAlarmClock.ClockItem dc = da.mClockItems.get(j);
                    clock.remove("time");
                    clock.put("time", dc.mTime);
                    clock.remove("loop");
                    clock.put("loop", dc.mLoop);
                    clock.remove("ring");
                    clock.put("ring", dc.mRing);
                    clock.remove("vibrate");
                    clock.put("vibrate", dc.mVibrate);
                    clock.remove("switch");
                    clock.put("switch", dc.mSwitch);
                }
            }

            getMeProfile();
            // A file without "userinfo" throws here, so the alarm changes above are not written
            // either.
            JSONObject userinfo = root.getJSONObject("userinfo");
            userinfo.remove("age");
            userinfo.put("age", mMeProfile.mAge);
            userinfo.remove("gender");
            userinfo.put("gender", mMeProfile.mGender);
            userinfo.remove("object");
            userinfo.put("object", mMeProfile.mCrowdType);
            userinfo.remove("worktype");
            userinfo.put("worktype", mMeProfile.mWorkType);
            userinfo.remove("purpose");
            userinfo.put("purpose", mMeProfile.mLossPart);
            userinfo.remove("lossPartNew");
            // put with a null value leaves the key out, which matches how the loaders read an
            // absent key as null.
            userinfo.put("lossPartNew", mMeProfile.mLossPartNew);
            userinfo.remove("lossWay");
            userinfo.put("lossWay", mMeProfile.mLossWay);
            userinfo.remove("part");
            userinfo.put("part", mMeProfile.mLossPartType);
            userinfo.remove("method");
            userinfo.put("method", mMeProfile.mControlType);
            userinfo.remove("sports");
            userinfo.put("sports", mMeProfile.mSportTimes);
            userinfo.remove("drug");
            userinfo.put("drug", mMeProfile.mDrugNeed);
            // put with a double rejects NaN. A weight that loaded as NaN from a missing key
            // therefore makes the save throw and leaves the file unchanged; the same holds for
            // initweight and targetweight.
            userinfo.remove("weight");
            userinfo.put("weight", mMeProfile.mWeight);
            userinfo.remove("initweight");
            userinfo.put("initweight", mMeProfile.mInitWeight);
            userinfo.remove("height");
            userinfo.put("height", mMeProfile.mHeight);
            userinfo.remove("targetweight");
            userinfo.put("targetweight", mMeProfile.mTargetWeight);
            userinfo.remove("degree");
            userinfo.put("degree", mMeProfile.mDegree);
            userinfo.remove("weeks");
            userinfo.put("weeks", mMeProfile.mWeeks);
            userinfo.remove("habit");
            // The split arrays are turned back into strings by HConst.FormatStringResult, the same
            // call setMeProfileJson uses for "result".
            userinfo.put("habit", HConst.FormatStringResult(mMeProfile.mHabit));
            userinfo.remove("result");
            userinfo.put("result", HConst.FormatStringResult(mMeProfile.mResult));
            userinfo.remove("resultNew");
            userinfo.put("resultNew", HConst.FormatStringResult(mMeProfile.mResultNew));
            userinfo.remove("resultNew2");
            userinfo.put("resultNew2", HConst.FormatStringResult(mMeProfile.mResultNew2));
            userinfo.remove("scores");
            userinfo.put("scores", mMeProfile.mScores);
            // The program list is rebuilt from the map, so entries removed from the map disappear
            // from the file. Order follows the map's iteration order.
            userinfo.remove("programlist");
            JSONArray programlist = new JSONArray();
            for (Map.Entry<String, String> entry : mMeProfile.mProgramlist.entrySet()) {
                if (entry.getKey().isEmpty()) {
                    continue;
                }
                String pl = mMeProfile.mProgramlist.get(entry.getKey());
                JSONObject item = new JSONObject();
                item.put("time", entry.getKey());
                item.put("list", pl);
                programlist.put(item);
            }
            userinfo.put("programlist", programlist);

            // This single final write is the only disk change, and an exception anywhere above
            // skips it.
            FileHelperUtil.getInstance().writeFileData("toolsdata.json", root.toString());

        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
