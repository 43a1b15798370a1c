/*
 * Stores and reads the current user's weight records, survey data and alarms in a local SQLite
 * database through xUtils DbUtils. A single static DbUtils handle is created either by init or
 * lazily inside getInstance from the application object, and every instance method goes through
 * it. Weight and survey queries are scoped to the uid that soltelorApplication reports at call
 * time, while alarm queries are not filtered by user. Database errors are printed and swallowed,
 * so reads fall back to 0 or null and writes fail silently.
 */
package com.soltelor.app.db;

import android.content.Context;

import com.soltelor.app.alarm.AlarmModel;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.ui.base.soltelorApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbHelper {

    /**
     * Created lazily by getInstance; it holds no state of its own, because the database handle is
     * the static field below and all callers share it.
     */
    private static DbHelper instance = null;
    /**
     * Shared by init and getInstance: whichever runs first creates it, and later calls reuse it.
     */
    private static DbUtils mDbUtils = null;

    private static final String DB_NAME = "aishou_app.db";
    private static final int DB_VERSION = 2;

    private DbHelper() {}

    /**
     * Calling this with a caller-supplied context is optional, because getInstance builds the same
     * handle from the application object if it is skipped. Once the handle is set, later calls do
     * nothing, so the first context passed wins.
     */
    public static void init(Context aContext) {
        if(mDbUtils == null) {
            mDbUtils = DbUtils.create(aContext, DB_NAME, DB_VERSION, null);
            // Enabling transactions lets DbUtils wrap multi-row writes such as saveOrUpdateAll in
            // a single transaction.
            mDbUtils.configAllowTransaction(true);
            mDbUtils.configDebug(false);
        }
    }

    /**
     * 单例获取对象
     */
    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        // Repeats init's setup so that callers who never called init still get a usable handle.
        // Keep the name, version and settings here in step with init.
        if (mDbUtils == null) {
            mDbUtils = DbUtils.create(soltelorApplication.getInstance(), DB_NAME, DB_VERSION, null);
            mDbUtils.configAllowTransaction(true);
            mDbUtils.configDebug(false);
        }
        return instance;
    }

    /**
     * Records a weight under the date string DateFormatUtil gives for now, marked as not yet
     * uploaded. A later setWeightUpload with the same date string flips that flag.
     */
    public void recordWeight(float weight) {
        updateWeight(weight, DateFormatUtil.getCurrentData(), false);
    }

    /**
     * Builds a fresh row stamped with the current uid. Whether this inserts a new row or replaces
     * an earlier one for the same date depends on how WeightTable's key is defined. The upload
     * flag is stored exactly as passed.
     */
    public void updateWeight(float weight, String date, boolean upload) {
        final WeightTable weightTable = new WeightTable();
        weightTable.uid = soltelorApplication.getInstance().getUid();
        weightTable.weight = weight;
        weightTable.ctime = date;
        weightTable.upload = upload;
        try {
            mDbUtils.saveOrUpdate(weightTable);
            getWeight(date);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the row by exact ctime text and the current uid, with no date parsing, so the string
     * must match what was stored. When nothing matches, nothing is written.
     */
    public void setWeightUpload(String date) {
        try {
            WeightTable weight = mDbUtils.findFirst(Selector.from(WeightTable.class).
                    where("ctime", "=", date).and("uid", "=", Integer.valueOf(soltelorApplication.getInstance().getUid())));
            if (weight != null) {
                weight.upload = true;
                mDbUtils.update(weight);
                getWeight(date);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the list in one call. Unlike the single-row overload it does not stamp the current
     * uid, so each entry must already carry its own.
     */
    public void updateWeight(List<WeightTable> weightList) {
        try {
            mDbUtils.saveOrUpdateAll(weightList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when no row exists for that date and when the query fails, so a stored weight
     * of 0 and a missing one look the same to the caller.
     */
    public float getWeight(String date) {
        try {
            WeightTable weight = mDbUtils.findFirst(Selector.from(WeightTable.class)
                    .where("ctime", "=", date).and("uid", "=", Integer.valueOf(soltelorApplication.getInstance().getUid())));
            if (weight != null) {
                return weight.weight;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sorts the user's rows by ctime with the descending flag set and takes the first, which is
     * the greatest ctime compared as stored text. Returns 0 when the user has no rows.
     */
    public float getCurrentWeight() {
        try {
            WeightTable weight = mDbUtils.findFirst(Selector.from(WeightTable.class)
                    .where("uid", "=", Integer.valueOf(soltelorApplication.getInstance().getUid())).orderBy("ctime", true));
            if (weight != null) {
                return weight.weight;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns every weight row for the current uid, or null after a database error.
     */
    public List<WeightTable> getAllWeight() {
        List<WeightTable> weights = null;
        try {
            weights = mDbUtils.findAll(Selector.from(WeightTable.class)
                    .where("uid", "=", Integer.valueOf(soltelorApplication.getInstance().getUid())));
            if (weights != null) {
                for (int i = 0; i < weights.size(); i++) {
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return weights;
    }

    /**
     * Writes the survey as supplied. Because uid is SurveyTable's primary key, a row for the same
     * uid is replaced rather than duplicated.
     */
    public void saveSurrey(SurveyTable surveyTable) {
        try {
            mDbUtils.saveOrUpdate(surveyTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's single survey row, or null when none exists or the query fails.
     */
    public SurveyTable getSurvey() {
        SurveyTable survey = null;
        try {
            survey = mDbUtils.findFirst(Selector.from(SurveyTable.class)
                    .where("uid", "=", Integer.valueOf(soltelorApplication.getInstance().getUid())));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return survey;
    }

    /**
     * Marks the current user's survey as synced. When no survey row exists, nothing is created.
     */
    public void setSurveyUpload() {
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class)
                            .where("uid", "=", Integer.valueOf(soltelorApplication.getInstance().getUid())));
            if (survey != null) {
                survey.setUpload(true);
                mDbUtils.update(survey);
                getSurvey();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the target weight out of the survey's JSON text. A result of 0 means there is no
     * survey row, no targetweight key, or the read failed.
     */
    public float getTargetWeight() {
        float weight = 0;
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class)
                    .where("uid", "=", Integer.valueOf(soltelorApplication.getInstance().getUid())));
            if (survey != null) {
                weight = survey.getTargetWeight();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * Same lookup as getTargetWeight, but it reads the initweight key.
     */
    public float getInitialWeight() {
        float weight = 0;
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class)
                    .where("uid", "=", soltelorApplication.getInstance().getUid()));
            if (survey != null) {
                weight = survey.getInitialWeight();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * Read-modify-write: the value is merged into the existing JSON, so other keys such as
     * targetweight and height survive, and upload is reset to false so the change counts as
     * pending. When the user has no survey yet, a new row keyed by the current uid is created that
     * holds only this value.
     */
    public void saveInitialWeight(float aWeight) {
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class)
                    .where("uid", "=", soltelorApplication.getInstance().getUid()));
            if (survey != null) {
                survey.saveInitWeight(aWeight);
                survey.setUpload(false);
                mDbUtils.saveOrUpdate(survey);
                getSurvey();
            } else {
                survey = new SurveyTable();
                survey.setUid((soltelorApplication.getInstance().getUid()));
                survey.setUpload(false);
                survey.saveInitWeight(aWeight);
                mDbUtils.saveOrUpdate(survey);
                getSurvey();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge-and-reset flow as saveInitialWeight, storing the value under the height key.
     */
    public void saveUserHeight(int aHeigth) {
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class)
                    .where("uid", "=", soltelorApplication.getInstance().getUid()));
            if (survey != null) {
                survey.saveUserHeight(aHeigth);
                survey.setUpload(false);
                mDbUtils.saveOrUpdate(survey);
                getSurvey();
            } else {
                survey = new SurveyTable();
                survey.setUid((soltelorApplication.getInstance().getUid()));
                survey.setUpload(false);
                survey.saveUserHeight(aHeigth);
                mDbUtils.saveOrUpdate(survey);
                getSurvey();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow for targetweight. For example, a survey holding {"initweight":60.5} ends up
     * holding both initweight 60.5 and targetweight set to aWeight.
     */
    public void saveTargetWeight(float aWeight) {
        try {
            SurveyTable survey = mDbUtils.findFirst(Selector.from(SurveyTable.class)
                    .where("uid", "=", soltelorApplication.getInstance().getUid()));
            if (survey != null) {
                survey.saveTargetWeight(aWeight);
                survey.setUpload(false);
                mDbUtils.saveOrUpdate(survey);
                getSurvey();
            } else {
                survey = new SurveyTable();
                survey.setUid((soltelorApplication.getInstance().getUid()));
                survey.setUpload(false);
                survey.saveTargetWeight(aWeight);
                mDbUtils.saveOrUpdate(survey);
                getSurvey();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the alarms of every user, since this query applies no uid filter, or null after a
     * database error.
     */
    public List<AlarmTable> getAlarms() {
        List<AlarmTable> alarms = null;
        try {
            alarms = mDbUtils.findAll(Selector.from(AlarmTable.class));
            if (alarms != null) {
                for (int i = 0; i < alarms.size(); i++) {
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarms;
    }

    /**
     * Looks the alarm up by its row id and converts it. Returns null when no row has that id or
     * the query fails.
     */
    public AlarmModel getAlarm(int id) {
        AlarmModel item = null;
        try {
            AlarmTable record = mDbUtils.findFirst(Selector.from(AlarmTable.class)
                    .where("id", "=", id));

            item = convertToModel(record);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Copies only the row id, title, enabled flag, hour and minute into the model and its nested
     * item; the days and item columns are not read back. A null record yields null, which getAlarm
     * passes through.
     */
    private AlarmModel convertToModel(AlarmTable record) {
        if (null == record) {
            return null;
        }
        AlarmModel item = new AlarmModel();
        item.id = record.getId();
        item.title = record.title;
        item.item.isEnabled = record.enabled;
        item.item.timeHour = record.hour;
        item.item.timeMinute = record.minute;

        return item;
    }

    /**
     * The model id goes into the item column, not the row id. The title is copied, and days is
     * always stored empty.
     */
    private AlarmTable convertToAlarmTable(AlarmModel model) {
        AlarmTable item = new AlarmTable();
        item.title = model.title;
        item.enabled = model.item.isEnabled;
        item.days = "";
        item.hour = model.item.timeHour;
        item.minute = model.item.timeMinute;
        item.item = model.id;
        return item;
    }

    public void saveAlarm(AlarmModel aAlarm) {
        try {
            AlarmTable alarm = convertToAlarmTable(aAlarm);
            mDbUtils.saveOrUpdate(alarm);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
