/*
 * Wraps one shared xUtils DbUtils database handle and offers the app's local storage operations
 * for weight entries, the per-user survey record and alarms. The handle is static. init creates it
 * from a given Context; if init has not run, getInstance creates it lazily from the application
 * object. Both paths open the same database name and version, with transactions allowed and debug
 * output off. Weight and survey queries are limited to the uid reported by soltelorApplication at
 * call time, while alarm queries are not. Every database exception is caught and printed, so
 * callers get a default value (0 or null) or an unchanged database instead of an error.
 */
package com.soltelor.app.model.db.table;

import android.content.Context;

import com.soltelor.app.alarm.AlarmModel;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbHelper {
    private static final String DB_NAME = "aishou_app.db";
    /**
     * Passed with DB_NAME to DbUtils.create in both init and getInstance, so the two paths open
     * the same file at the same schema version.
     */
    private static final int DB_VERSION = 16;
    private static DbHelper instance = null;
    
    private static DbUtils mDbUtils = null;

    private DbHelper() {
    }
    public static void init(Context context)
    {
    	// Runs only while the handle is still null, so a later call with another Context does not
    	// replace an existing handle.
    	if (mDbUtils == null) {
            mDbUtils = DbUtils.create(context, DB_NAME,DB_VERSION , null);
            mDbUtils.configAllowTransaction(true);
          
            mDbUtils.configDebug(false);
    }}
    

    /**
     * Creates the handle here as well, so getInstance works even when init was never called,
     * provided soltelorApplication.getInstance() already returns the application.
     */
    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
            
        }
        if (mDbUtils == null) {
            mDbUtils = DbUtils.create(soltelorApplication.getInstance(), DB_NAME,DB_VERSION , null);
            mDbUtils.configAllowTransaction(true);
            
            
            mDbUtils.configDebug(false);
        }
        
        return instance;
    	
    }

    public  void recordWeight(float weight) {
    	// Stores the weight under today's date string from DateFormatUtil with upload false,
    	// marking it as not yet sent.
    	updateWeight(weight, DateFormatUtil.getCurrentData(), false);
    }

    /**
     * upload records whether this entry has been sent. recordWeight passes false, and
     * setWeightUpload later flips a stored entry to true.
     */
    public void updateWeight(float  weight,String time,boolean upload)
    {
       WeightTable weightTable = new WeightTable();
       weightTable.uid = soltelorApplication.getInstance().getUid();
       weightTable.weight = weight;
       weightTable.ctime = time;
       weightTable.upload = upload;
       try {
    	   mDbUtils.saveOrUpdate(weightTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the first entry with this exact ctime text for the current uid and marks it
     * uploaded. When nothing matches, nothing is written.
     */
    public void setWeightUpload(String time){
       

        try {
        	 WeightTable weight = mDbUtils.findFirst(Selector.from(WeightTable.class).where("ctime", "=", time).and("uid", "=", soltelorApplication.getInstance().getUid()));
             if(weight != null){
                 weight.upload = true;
                 mDbUtils.update(weight);
             }
		} catch (DbException e) {
			e.printStackTrace();
		}


    }
    /**
     * Unlike the single-entry overload, this takes the uid and upload flag as already set on each
     * element.
     */
    public void updateWeight(List<WeightTable> weightTables) {
        try {
            mDbUtils.saveOrUpdateAll(weightTables);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 0 both when no entry for the current user matches this ctime and when the query
     * fails, so 0 stands for "no value".
     */
    public float getWeight(String time) {
        try {
		    WeightTable weight = mDbUtils.findFirst(Selector.from(WeightTable.class).where("ctime", "=", time).and("uid", "=", soltelorApplication.getInstance().getUid()));
		    if(weight != null){
		        return weight.weight;
		    }
		} catch (DbException e) {
		    e.printStackTrace();
		}
    	return 0;

    }

    //获取数据库中最近的体重记录
    public float getCurrentWeight() {
        try {
            // orderBy with true sorts ctime descending, so the first row is the latest. The
            // comparison is on the stored ctime text, which follows date order only while all
            // entries share one fixed-width format.
            WeightTable weight = mDbUtils.findFirst(Selector.from(WeightTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()).orderBy("ctime",true));
            if(weight != null){
                return weight.weight;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Returns null if the query throws. Otherwise the list holds only the current uid's entries.
     */
    public List<WeightTable> getAllWeight() {
        List<WeightTable> weights = null;
        try {
            weights = mDbUtils.findAll(Selector.from(WeightTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));
            if(weights != null){
                for(int i=0;i<weights.size();++i){

                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return weights;
    }

    /**
     * SurveyTable's uid is its non-auto-increment id, so saving a survey for a user replaces that
     * user's existing row.
     */
    public void saveSurrey(SurveyTable survey){
        try {
            mDbUtils.saveOrUpdate(survey);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public SurveyTable getSurvey() {
        SurveyTable survey = null;
        try {
            survey = mDbUtils.findFirst(Selector.from(SurveyTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return survey;
    }

    /**
     * Marks the current user's survey as uploaded. The save methods below set upload back to false
     * whenever they change the survey.
     */
    public void setSurveyUpload(){
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));
            if(survey != null){
                survey.upload = true;
                mDbUtils.update(survey);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    /**
     * Yields 0 when the user has no survey row, when the stored JSON lacks targetweight, or when
     * the query fails.
     */
    public float getTargetWeight()
    {
        float t_weight = 0;
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));
            if(survey != null){
                t_weight = survey.getTargetWeight();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return t_weight;
    }

    //初始体重
    public float getInitialWeight(){
        float i_weight = 0;
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));
            if(survey != null){
                i_weight = survey.getInitialWeight();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return i_weight;
    }

    /**
     * Follows the same find-or-create pattern as saveUserHeight and saveTargetWeight. An existing
     * row gets the new value merged in; otherwise a new row keyed by the current uid is built.
     * Either way upload is cleared, so the change counts as not yet sent.
     */
    public void saveInitialWeight(float i_weight){

        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));
            if(survey != null){
                survey.saveInitWeight(i_weight);
                survey.upload = false;
                mDbUtils.saveOrUpdate(survey);
            }else{
                SurveyTable survey2 = new SurveyTable();
                survey2.uid = soltelorApplication.getInstance().getUid();
                survey2.upload = false;
                survey2.saveInitWeight(i_weight);
                mDbUtils.saveOrUpdate(survey2);

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveUserHeight(int height){
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));
            if(survey != null){
                survey.saveUserHeight(height);
                survey.upload = false;
                mDbUtils.saveOrUpdate(survey);
            }else{
                SurveyTable survey2 = new SurveyTable();
                survey2.uid = soltelorApplication.getInstance().getUid();
                survey2.upload = false;
                survey2.saveUserHeight(height);
                mDbUtils.saveOrUpdate(survey2);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveTargetWeight(float target){
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class).where("uid", "=", soltelorApplication.getInstance().getUid()));
            if(survey != null){
                survey.saveTargetWeight(target);
                survey.upload = false;
                mDbUtils.saveOrUpdate(survey);
            }else{
                SurveyTable survey2 = new SurveyTable();
                survey2.uid = soltelorApplication.getInstance().getUid();
                survey2.upload = false;
                survey2.saveTargetWeight(target);
                mDbUtils.saveOrUpdate(survey2);

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the weight and survey queries, this has no uid filter: it returns every stored alarm,
     * or null on error.
     */
    public List<AlarmTable> getAlarms() {
        List<AlarmTable> alarms = null;
        try {
            alarms = mDbUtils.findAll(Selector.from(AlarmTable.class));
            if(alarms != null){
                for(int i=0;i<alarms.size();++i){

                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarms;
    }


    /**
     * Returns null both when no alarm has this id and when the query fails, since convertToModel
     * maps a null row to null.
     */
    public AlarmModel getAlarm(int id){
        AlarmModel alarmModel = null;
        try {
            AlarmTable alarm = mDbUtils.findFirst(Selector.from(AlarmTable.class).where("id", "=", id));
            alarmModel = convertToModel(alarm);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarmModel;
    }

    private AlarmModel convertToModel(AlarmTable param) {
        AlarmModel result;
        if (param == null) {
            result = null;
        } else {
            result = new AlarmModel();
            result.id = param.getId();
            result.title =param.title;
            result.item.isEnabled = param.enabled;
            result.item.timeHour = param.hour;
            result.item.timeMinute = param.minute;
        }
        return result;
    }

    /**
     * Copies the title, the enabled flag and the time. days is always written as an empty string,
     * and the model's id goes into the item column.
     */
    private AlarmTable convertToAlarmTable(AlarmModel param) {
        AlarmTable result  = new AlarmTable();
        result.title = param.title;
        result.enabled = param.item.isEnabled;
        result.days = "";
        result.hour = param.item.timeHour;
        result.minute = param.item.timeMinute;
        result.item = param.id;
        return result;
    }

    public void saveAlarm(AlarmModel param) {
        try {
            AlarmTable t = convertToAlarmTable(param);
            mDbUtils.saveOrUpdate(t);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
