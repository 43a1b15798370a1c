/*
 * Represents one dated weight entry for a user, with conversions to a database row, from a cursor
 * and from a dash-separated date string. compareTo orders entries by year, then month, then day,
 * so sorting a list puts the earliest date first. uid and weight play no part in the order, so two
 * entries on the same day compare equal.
 */
package com.soltelor.app.model.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WeightModel implements Serializable,Comparable<WeightModel> {

    private static final long serialVersionUID = 2070598932361028163L;
    public String uid = "unknow";
    public double weight =65;
    public int year ;
    public int month;
    public int day;

    public static final int MAX_WEIGHT = 200;
    public static final int MIN_WEIGHT = 40;

    public ContentValues createContenValues() {
        ContentValues cv = new ContentValues();

        // Fixing the symbols to Locale.US keeps a dot as the decimal mark whatever the device
        // locale. The pattern keeps one decimal, so 72.36 is stored as "72.4".
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        cv.put("uid", uid);
        cv.put("weight", df.format(weight));
        cv.put("year", year);
        cv.put("month", month);
        cv.put("day", day);
        return cv;
    }

    public static WeightModel CursorToModel(Cursor cs) {
        WeightModel wm = new WeightModel();
        wm.uid = cs.getString(cs.getColumnIndex("uid"));
        // Replacing a comma with a dot lets rows whose weight text was written with a comma, such
        // as "65,5", still parse as 65.5.
        wm.weight = Double.parseDouble(cs.getString(cs.getColumnIndex("weight")).replace(',', '.'));
        wm.year = cs.getInt(cs.getColumnIndex("year"));
        wm.month = cs.getInt(cs.getColumnIndex("month"));
        wm.day = cs.getInt(cs.getColumnIndex("day"));
        return wm;
    }

//    日期格式为 yyyy-MM-dd，解析失败的日期字段保持默认值
    public static WeightModel GetFromWeightRecord(String time,double weight,String uid) {
        WeightModel wm = new WeightModel();
        wm.uid = uid;
        wm.weight = weight;


        // uid and weight are assigned before the try, so they survive any parse failure, including
        // a null time.
        try {
            String[] dateValue = time.split("-");
            wm.year = Integer.valueOf(dateValue[0]);
            wm.month = Integer.valueOf(dateValue[1]);
            wm.day = Integer.valueOf(dateValue[2]);
        }catch (Exception e) {

        }
        return wm;
    }

    @Override
    public int compareTo(WeightModel another) {
        if (this.year != another.year) {
            return this.year < another.year ? -1 : 1;
        }
        if (this.month != another.month) {
            return this.month < another.month ? -1 : 1;
        }
        if (this.day < another.day) {
            return -1;
        }else if (this.day > another.day) {
            return 1;
        }else {
            return 0;
        }
    }
}
