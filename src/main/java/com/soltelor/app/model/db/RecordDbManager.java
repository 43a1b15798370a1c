/*
 * Records daily weights per uid in the weight table, one row per year/month/day/uid. It also keeps
 * a few values in DBManager's shared preferences: the current weight, a streak of consecutive
 * recorded days, and a survey creation time. recordWeight checks for a row on the same date and
 * user, then updates or inserts. Only inserts touch the streak, which counts up when the previous
 * day already has a row and restarts at 1 otherwise. The month queries return rows sorted
 * ascending or by day descending.
 */
package com.soltelor.app.model.db;

import android.database.Cursor;

import com.soltelor.app.model.db.model.WeightModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Database manager 体重数据库管理类
 */
public class RecordDbManager {

    /**
     * Shared-preference keys. They are not scoped by uid, so one streak, current weight and survey
     * time are kept for all users.
     */
    private static final String KEY_CURRENT_WEIGHT = "KEY_CURRENT_WEIGHT";
    private static final String KEY_INSIST_DAYS = "KEY_INSIST_DAYS";
    private static final String KEY_SURVERY_CREATE_TIME = "KEY_SURVERY_CREATE_TIME";


    private static RecordDbManager instance = null;

    private RecordDbManager() {
        manager = DBManager.getInstance();
    }

    public static RecordDbManager getInstance() {
        if (instance == null) {
            instance = new RecordDbManager();
        }
        return instance;
    }


    /**
     * Field initializers run before the constructor body, so this null is replaced by the
     * DBManager instance even though the declaration sits below the constructor.
     */
    private DBManager manager = null;

    /**
     * 存储体重
     */
    public boolean recordWeight(WeightModel weight) {
        boolean success = false;
        /**
         * 查看是否有这个日期，有则更新，否则插入
         */
        WeightModel tmp = queryByDate(weight.year, weight.month, weight.day,weight.uid);
        if (tmp == null) {
            success = insertWeightRecord(weight);
        } else {
            success = updateWeightRecord(weight);
        }
        return success;
    }

    /**
     * 插入一天的体重数据。
     */
    private boolean insertWeightRecord(WeightModel weight) {
        boolean success = false;

        Calendar calendar = Calendar.getInstance();
        // weight.month goes straight into Calendar.MONTH, which counts from 0. Reading it back
        // with get keeps the same convention, so the lookup matches stored rows. For example, year
        // y, month 0, day 1 steps back to year y-1, month 11, day 31.
        calendar.set(Calendar.YEAR,weight.year);
        calendar.set(Calendar.MONTH,weight.month);
        calendar.set(Calendar.DATE,weight.day);
        calendar.add(Calendar.DATE, -1);
        /**
         * 查询前一天有没有数据
         */
        WeightModel tmp = queryByDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE), weight.uid);
        if (tmp == null) {
            // The streak restarts at 1 when the previous day has no row. It grows by one when that
            // day has a row, before the new row is inserted.
            saveInsistDays(1);
        } else {
            saveInsistDays(getInsistDays() + 1);
        }

        long num = manager.insert("weight", null, weight.createContenValues());
        if (num > 0) {
            success = true;
        }
        return success;
    }

    /**
     * 如果已存在,则根据year,month,day,uid更新数据
     */
    private boolean updateWeightRecord(WeightModel weight) {
        boolean success = false;
        long num = manager.update("weight", weight.createContenValues(), "year = ? and month = ? and day = ? and uid=?",
                new String[]{"" + weight.year, "" + weight.month, "" + weight.day,weight.uid});
        if (num > 0) {
            success = true;
        }
        return success;
    }

    /**
     * 根据日期year,month,day查询一条记录
     */
    public WeightModel queryByDate(int year, int month, int day,String uid) {
        WeightModel wm = null;
        // Only the first matching row is converted. No match returns null, which recordWeight
        // treats as a new day.
        Cursor cs = manager.queryBySeletion("weight", "year = ? and month = ? and day = ? and uid=?", new String[]{"" + year, "" + month, "" + day,uid});
        if(cs != null){
            if (cs.moveToNext()) {
                wm = WeightModel.CursorToModel(cs);
            }
            cs.close();
        }
        return wm;
    }

    /**
     * 根据用户ID 查询记录
     */
    public ArrayList<WeightModel> queryByUid(String uid){
        ArrayList<WeightModel> list = new ArrayList<WeightModel>(10);
        Cursor cs = manager.queryBySeletion("weight", "uid=?", new String[]{uid});
        if(cs != null){
            while (cs.moveToNext()) {
                WeightModel wm = WeightModel.CursorToModel(cs);
                list.add(wm);
            }
            cs.close();
        }
        return list;
    }

    /**
     * 保存当前体重
     */
    public void saveCurrentWeight(double weight){
        // Locale.US forces a dot separator and one decimal place; for example, 70.46 is stored as
        // "70.5". commit writes the value synchronously.
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        manager.getSp().edit().putString(KEY_CURRENT_WEIGHT,df.format(weight)).commit();
    }

    public long getSurveryTime(){
        // When no survey time has been saved, the current time is returned, which makes
        // getSpansWeeks give 0.
        return manager.getSp().getLong(KEY_SURVERY_CREATE_TIME, System.currentTimeMillis());
    }

    private void saveInsistDays(int days){
        manager.getSp().edit().putInt(KEY_INSIST_DAYS,days).commit();
    }

    public int getInsistDays(){
        return manager.getSp().getInt(KEY_INSIST_DAYS, 0);
    }

    public int getSpansWeeks(){
        // Whole weeks since the survey time, truncated by integer division. For example, 20 days
        // gives 20/7 = 2.
        return (int) ((System.currentTimeMillis() - getSurveryTime())/1000/60/60/24/7);
    }

    public void saveSurveryTime(long time){
        manager.getSp().edit().putLong(KEY_SURVERY_CREATE_TIME, time).commit();
    }

    public double getCurrentWeight(){
        // Commas are turned into dots before parsing, so a value saved with a comma separator
        // still reads. A missing key parses "0" to 0.0.
        return Double.parseDouble(manager.getSp().getString(KEY_CURRENT_WEIGHT, "0").replace(',', '.'));
    }

    public void deleteAll(){
        // This removes weight rows for every uid. The preference values, such as the streak, are
        // kept.
        manager.delete("weight", null, null);
    }

    /**
     * 按月查询全部
     */
    public ArrayList<WeightModel> getWeightsByMonth(int year,int month,String uid){
        ArrayList<WeightModel> wms = new ArrayList<WeightModel>();
        Cursor cs = manager.queryBySeletion("weight", "year = ? and month = ?  and uid=?", new String[]{"" + year, "" + month,uid});
        if(cs != null){
            while (cs.moveToNext()) {
                WeightModel wm = WeightModel.CursorToModel(cs);
                wms.add(wm);
            }
            cs.close();
        }
        if(wms.size() > 0){
            // The list is sorted by WeightModel's own compareTo, not by any SQL ordering.
            Collections.sort(wms);
        }
        return wms;
    }

    /**
     * 按月查询全部，按日期倒序
     */
    public ArrayList<WeightModel> getWeightsByMonthOrderDesc(int year,int month,String uid){
        ArrayList<WeightModel> wms = new ArrayList<WeightModel>();
        // The descending day order is requested inside the selection text, and the list keeps
        // cursor order with no further sort.
        Cursor cs = manager.queryBySeletion("weight", "year = ? and month = ?  and uid=? order by day desc", new String[]{"" + year, "" + month,uid});
        if(cs != null){
            while (cs.moveToNext()) {
                WeightModel wm = WeightModel.CursorToModel(cs);
                wms.add(wm);
            }
            cs.close();
        }
        return wms;
    }
}
