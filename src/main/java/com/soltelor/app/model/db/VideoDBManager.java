/*
 * Keeps a yokavideo table of video rows keyed by url, plus preference values for the first-use
 * date, the group count and the login-side group data. Rows change status as downloads move on:
 * updateProgressByUrl writes 2 while the sizes differ, 0 with a storepath once the file exists in
 * the download folder, and 3 when it does not; resetStatus moves 2 and 3 back to 1. Week groups
 * come from the days since the first-use date, so modifyFirstUse must store that date before group
 * lookups mean much. Most methods lock the instance, and the first-use flag and date reads and
 * writes also take the static LOCK.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.yoka.YokaModel;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.MD5Util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class VideoDBManager {
    /**
     * Created on the first getInstance call, which checks for null without any lock.
     */
    private static VideoDBManager instance = null;

    /**
     * Keys into the preferences from manager.getSp(); BEGIN_USE holds the first-use flag, USE_DAYS
     * holds the first-use midnight in milliseconds, and the others back the plain setters and
     * getters below.
     */
    private static final String BEGIN_USE = "BEGIN_USE";
    private static final String USE_DAYS = "USE_DAYS";
    private static final String GROUP_COUNT = "GROUP_COUNT";
    private static final String KEEP_GOON = "KEEP_GOON";
    private static final String GROUP_INDEX = "GROUP_INDEX";
    private static final String GROUP_DAY = "GROUP_DAY";
    private static final String DAYS_LOGIN = "DAYS_LOGIN";
    private static final String DAYS_LOGIN_USED = "DAYS_LOGIN_USED";

    /**
     * Guards the first-use flag and date together, so the check-then-write in modifyFirstUse is
     * not interleaved with getUseDays; modifyFirstUse and needUpdate are not synchronized on the
     * instance, so this is their only guard.
     */
    private static final Object LOCK = new Object();

    public static VideoDBManager getInstance() {
        if (instance == null) {
            instance = new VideoDBManager();
        }
        return instance;
    }

    private DBManager manager = null;

    private VideoDBManager() {
        // The DBManager singleton supplies both the database calls and the preferences used here.
        manager = DBManager.getInstance();
    }


    /**
     * 插入或修改
     *
     * @param ym
     */
    public synchronized void insertOrUpdate(YokaModel ym) {
        // The existing row decides between insert and update; for a finished row, what is on disk
        // overrides the incoming status and storepath.
        YokaModel old = getYokaByUrl(ym.url);
        if (old != null) {
            //上次下载已完成，需要检查一下存储是否还存在
            if (old.status == 0) {
                // Status 0 marks a finished download, whose file is looked for under DOWNLOAD_PATH
                // by the 16-character md5 of the url, the same name updateProgressByUrl checks.
                String md5Url = MD5Util.md5To16(old.url);
                File nowFile = new File(new File(HConst.DOWNLOAD_PATH), md5Url);

                // If the stored file is gone, the row is written back as not yet downloaded.
                if (nowFile.exists()) {
                    ym.status = 0;
                    ym.storepath = old.storepath;
                    // A kept download on first use, or on a day count that divides by 7, calls
                    // modifyFirstUse, which writes only while the first-use flag is still set.
                    if (needUpdate()) {
                        modifyFirstUse();
                    }

                } else {
                    ym.status = 1;
                }
                update(ym);
            } else {
                // For rows at 2 or 3, the status and size columns stay as the downloader left
                // them; a row at any other status is overwritten with the incoming values.
                if (2 == old.status || 3 == old.status) {
                    //下载中或下载失败的不更新数据库
                } else {
                    update(ym);
                }
            }

        } else {
            // A new row that already arrives as finished gets the same first-use check as a kept
            // download.
            if (ym.status == 0 && needUpdate()) {
                modifyFirstUse();
            }

            insert(ym);
        }

    }

    /**
     * 批量更新数据
     */
    public synchronized void update(ArrayList<YokaModel> yms) {
        // Each model goes through insertOrUpdate; the instance monitor is reentrant, so the nested
        // synchronized calls do not block. The group count is recounted afterwards so
        // getYokasByGroup sees it.
        for (YokaModel ym : yms) {
            insertOrUpdate(ym);
        }
        setMaxGroupCount();
    }

    /**
     * 插入数据
     *
     * @return 是否插入成功
     */
    public synchronized boolean insert(YokaModel ym) {
        boolean success = false;
        // True when manager.insert returns at least 1; any smaller result gives false.
        if (1 <= manager.insert("yokavideo", null,
                ym.getContentValues())) {
            success = true;
        }
        return success;
    }

    /**
     * 更新数据
     *
     * @return 是否更新成功
     */
    public synchronized boolean update(YokaModel ym) {
        boolean success = false;
        // Matches on url, so a url with no row changes nothing and gives false.
        if (1 <= manager.update("yokavideo",
                ym.getContentValues(), "url=?", new String[]{ym.url})) {
            success = true;
        }
        return success;
    }

    /**
     * 根据url获取对象
     *
     * @return 返回的对象
     */

    public synchronized YokaModel getYokaByUrl(String url) {

        Cursor cs = manager.queryBySeletion("yokavideo", "url=?",
                new String[]{url});

        YokaModel ym = null;
        if (cs != null) {
            // Only the first matching row is read; with no row or a null cursor the result is
            // null.
            while (cs.moveToNext()) {
                ym = YokaModel.getInstance(cs);
                break;
            }
            cs.close();
        }
        return ym;
    }

    /**
     * 获取指定分组的视频
     *
     * @param group
     * @param isLogin
     */
    public synchronized ArrayList<YokaModel> getYokasByGroup(long group, boolean isLogin) {
        ArrayList<YokaModel> yms = new ArrayList<YokaModel>();

        int max = getMaxGroup();
        // Treating a zero count as 1 keeps the modulo below from dividing by zero.
        if (max == 0) {
            max = 1;
        }
        // Week groups wrap around: with 4 groups stored, week group 9 reads groupnumber 9 % 4 = 1.
        // The login index is one-based: index 3 reads groupnumber 2, and 0 stays 0, which matches
        // the index - 1 used when the login rows are saved.
        if (!isLogin) {
            group = group % max;
        } else {
            group = Math.max(0, group - 1);
        }
        Cursor cs = manager.queryBySeletion("yokavideo",
                "groupnumber = ? ",
                new String[]{group + ""});

        if (cs != null) {
            while (cs.moveToNext()) {
                YokaModel ym = YokaModel.getInstance(cs);
                yms.add(ym);
            }
            cs.close();
        }
        return yms;
    }

    public boolean updateStatusByUrl(String url, int newStatus) {
        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        cv.put("status", newStatus);
        if (1 <= manager.update("yokavideo",
                cv, "url = ?", new String[]{url})) {
            isSuccess = true;
        }

        return isSuccess;
    }

    public boolean updateProgressByUrl(String url, int maxsize, int downloadsize) {
        boolean isSuccess = false;
        ContentValues cv = new ContentValues();

        // Equal sizes mean the download is finished. For example, 500 of 500 with the file present
        // writes status 0 and a storepath, 500 of 500 with no file writes 3, and 200 of 500 writes
        // 2; both sizes are stored in every case.
        if (maxsize == downloadsize) {
            String md5Url = MD5Util.md5To16(url);

            File nowFile = new File(new File(HConst.DOWNLOAD_PATH), md5Url);
            if (nowFile.exists()) {
                cv.put("status", 0);
                // The stored path joins DOWNLOAD_PATH and the hashed name by plain concatenation,
                // with no separator added.
                cv.put("storepath", HConst.DOWNLOAD_PATH + md5Url);
            } else {
                cv.put("status", 3);
            }
        } else {
            cv.put("status", 2);
        }
        cv.put("maxsize", maxsize);
        cv.put("downloadsize", downloadsize);

        if (1 <= manager.update("yokavideo",
                cv, "url = ?", new String[]{url})) {
            isSuccess = true;
        }

        return isSuccess;
    }


    public synchronized ArrayList<YokaModel> getYokaVideoByWeek() {
        ArrayList<YokaModel> ays = new ArrayList<YokaModel>();
        ays = getYokasByGroup(getGroup(), false);
        // Sorting uses YokaModel's own ordering.
        Collections.sort(ays);
        return ays;
    }

    public synchronized ArrayList<YokaModel> getYokaVideoByGroupLogin() {
        ArrayList<YokaModel> ays = new ArrayList<YokaModel>();
        ays = getYokasByGroup(getGroupLogin(), true);
        Collections.sort(ays);
        return ays;
    }

    public synchronized long getGroup() {
        // getUseDays counts from 1, so days 1 to 6 give group 0, days 7 to 13 give group 1, and so
        // on.
        return getUseDays() / 7;
    }


    public synchronized void resetStatus() {
        ContentValues values = new ContentValues();
        values.put("downloadsize", 0);
        values.put("maxsize", 0);
        // Rows not at status 0 lose their size counters, then rows at 2 or 3 go back to 1;
        // finished rows are untouched.
        manager.update("yokavideo", values, "status = ? or status= ? or status=?",
                new String[]{"2", "3", "1"});

        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        manager.update("yokavideo", cv, "status=? or status = ?",
                new String[]{"3", "2"});
    }

    public synchronized boolean isFirstUse() {

        synchronized (LOCK) {
            // Defaults to true, so nothing stored yet reads as first use.
            return manager.getSp().getBoolean(BEGIN_USE, true);
        }


    }

    public void modifyFirstUse() {
        synchronized (LOCK) {
            // Runs only while the flag is set: it clears the flag and stores today's midnight, so
            // later calls do nothing.
            if (manager.getSp().getBoolean(BEGIN_USE, true)) {
                // The flag is committed before the date is parsed, so a parse failure leaves the
                // flag false and USE_DAYS unset, and getUseDays then falls back to the current
                // time.
                manager.getSp().edit().putBoolean(BEGIN_USE, false).commit();

                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                String mStr = "";
                // Month and day are padded to two digits so the string fits the fixed-width
                // yyyyMMddhhmm pattern, with 0000 as hour and minute.
                if (10 > month) {
                    mStr = "0" + month;
                } else {
                    mStr = "" + month;
                }

                String dStr = "";
                if (10 > day) {
                    dStr = "0" + day;
                } else {
                    dStr = "" + day;
                }


                String dateStr = year + mStr + dStr + "0000";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmm");

                try {
                    long millionSeconds = sdf.parse(dateStr).getTime();
                    manager.getSp().edit().putLong(USE_DAYS, millionSeconds).commit();
                } catch (ParseException e) {
                }
            }
        }

    }


    public synchronized long getUseDays() {
        synchronized (LOCK) {
            // Whole days since the stored midnight, plus 1. Nothing stored defaults to now, which
            // gives day 1, and 36 hours elapsed truncates to 1, which gives day 2.
            long currentSpans = manager.getSp().getLong(USE_DAYS, System.currentTimeMillis());
            long spans = (System.currentTimeMillis() - currentSpans) / 1000 / 60 / 60 / 24;
            // A stored time ahead of the clock counts as day 1 and calls modifyFirstUse, which
            // writes only while the first-use flag is still set.
            if (0 > spans) {
                modifyFirstUse();
                spans = 0;
            }

            return spans + 1;
        }


    }

    private synchronized int getMaxGroup() {
        // 0 until setMaxGroupCount has run; getYokasByGroup lifts it to 1.
        return manager.getSp().getInt(GROUP_COUNT, 0);
    }

    public synchronized void setMaxGroupCount() {
        // Grouping by groupnumber makes the cursor's row count the number of distinct groups; rows
        // in groups 0, 0, 1 and 2 give 3.
        Cursor cs = manager.query("yokavideo", null, null, null, "groupnumber",
                null, null);

        if (cs != null) {

            manager.getSp().edit().putInt(GROUP_COUNT, cs.getCount()).commit();
            cs.close();
        }
    }

    public boolean needUpdate() {
        synchronized (LOCK) {
            // True on first use or when the day count is 7, 14, 21 and so on.
            return isFirstUse() || 0 == (getUseDays() % 7);
        }
    }

    public synchronized void setKeepGon(boolean isKeepGoon) {
        manager.getSp().edit().putBoolean(KEEP_GOON, isKeepGoon).commit();
    }

    public synchronized boolean isKeepGoon() {
        return manager.getSp().getBoolean(KEEP_GOON, false);
    }

    public synchronized void setGroupLogin(int group) {
        manager.getSp().edit().putInt(GROUP_INDEX, group).commit();
    }

    public synchronized int getGroupLogin() {
        return manager.getSp().getInt(GROUP_INDEX, 0);
    }

    public synchronized void setWitchDayLogin(int witchDay) {
        manager.getSp().edit().putInt(GROUP_DAY, witchDay).commit();
    }

    public synchronized int getWitchDayLogin() {
        return manager.getSp().getInt(GROUP_DAY, 0);
    }

    public synchronized void setDaysLogin(int days) {
        manager.getSp().edit().putInt(DAYS_LOGIN, days).commit();
    }

    public synchronized int getDaysLogin() {
        return manager.getSp().getInt(DAYS_LOGIN, 0);
    }

    public synchronized boolean todayLoginHasData() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);


        // Built as year, zero-based month and day joined without padding; it must be built the
        // same way as in setTodayLoginHasData for the comparison to hold.
        String today = "" + year + month + day;

        String lastDay = manager.getSp().getString(DAYS_LOGIN_USED, "");
        return today.equals(lastDay);
    }


    public synchronized void setTodayLoginHasData() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);


        String today = "" + year + month + day;
        manager.getSp().edit().putString(DAYS_LOGIN_USED, today).commit();
    }


    public synchronized String insertMetalAndGet(String json) {
        // Passes the JSON through the yokavideometal table: inserts it, reads the first row back,
        // then deletes every row. If nothing is read, the input string is returned as given.
        String jsons = json;
        ContentValues values = new ContentValues();
        values.put("json", json);

        manager.insert("yokavideometal", null, values);

        Cursor cs = manager.queryAll("yokavideometal");

        if (cs != null) {
            if (cs.moveToNext()) {
                jsons = cs.getString(cs.getColumnIndex("json"));
            }
            cs.close();
        }
        manager.delete("yokavideometal", null, null);

        return jsons;
    }

}
