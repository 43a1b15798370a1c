/*
 * Formats and parses the day and time strings the screens use, always with Locale.CHINA. Every
 * string input goes through parse, which reads long digit strings as epoch seconds or milliseconds
 * and otherwise tries four patterns strictly. When parsing fails, callers get a neutral value:
 * null, 0, -1, an empty string or the input itself. Day comparisons format both sides as
 * yyyy-MM-dd and compare the strings, and the week helpers treat Monday as the first day of the
 * week.
 */
package com.soltelor.app.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show and store them. Days are "yyyy-MM-dd" (zero-padded, so plain string
 * comparison orders them), times "yyyy-MM-dd HH:mm:ss". Times sent by the server may also come
 * as a number (seconds, or milliseconds when 13 digits or more).
 */
public class DateFormatUtil {

    private static final String DAY = "yyyy-MM-dd";
    private static final String DAY_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_MIN = "yyyy-MM-dd HH:mm";
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, Date date) {
        // A new formatter on each call means no SimpleDateFormat, with its mutable state, is
        // shared between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 今天，yyyy-MM-dd */
    public static String getCurrentData() {
        return format(DAY, new Date());
    }

    /** 当前时间到分钟，yyyy-MM-dd HH:mm */
    public static String getCurrentDataHasMin() {
        return format(DAY_MIN, new Date());
    }

    /** 当前时间，yyyy-MM-dd HH:mm:ss */
    public static String getDateTime() {
        return format(DAY_TIME, new Date());
    }

    /** 毫秒时间转 yyyy-MM-dd HH:mm:ss */
    public static String formatToDataTime(long millis) {
        return format(DAY_TIME, new Date(millis));
    }

    /** yyyy-MM-dd */
    public static String getString(Date date) {
        return format(DAY, date);
    }

    /** yyyy-MM-dd, the form of the calendar's marked dates */
    public static String getSimpleString(Date date) {
        return format(DAY, date);
    }

    /** 年月日拼成 yyyy-MM-dd，例如 1990, 3, 5 得到 "1990-03-05" */
    public static String getDateString(int year, int month, int day) {
        // month is used as given, 1 to 12, not as Calendar's zero-based month.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** 今天加 offset 天，yyyy-MM-dd；负数为之前的日期 */
    public static String getDate(int offset) {
        Calendar c = Calendar.getInstance();
        // add carries across month and year ends, so offset 1 on the last day of a month gives the
        // first day of the next month.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return format(DAY, c.getTime());
    }

    /** 解析 yyyy-MM-dd（也接受带时间的串），失败返回 null */
    public static Date getDate(String date) {
        return parse(date);
    }

    /** date (yyyy-MM-dd) 加 offset 天 */
    public static String getSpecialDate(String date, int offset) {
        Date d = parse(date);
        if (d == null) {
            return date;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return format(DAY, c.getTime());
    }

    /** date 是否在今天之后（今天及以前为 false） */
    public static boolean isAfterThanCurrData(String date) {
        Date d = parse(date);
        if (d == null) {
            return false;
        }
        // Only days are compared, so a later time on today does not count as after today.
        return format(DAY, d).compareTo(getCurrentData()) > 0;
    }

    /** 本周周一、周日，{yyyy-MM-dd, yyyy-MM-dd} */
    public static String[] getCurrentWeekByWeekDay() {
        int index = getWeekDayIndex();
        // For example, on a Wednesday index is -2, which gives the Monday two days back and the
        // Sunday four days ahead.
        return new String[]{getDate(index), getDate(index + 6)};
    }

    /** 本周周一相对今天的天数偏移（0 到 -6） */
    public static int getWeekDayIndex() {
        // Calendar numbers days from Sunday 1 to Saturday 7, with MONDAY as 2. So Tuesday (3)
        // gives -1 and Saturday (7) gives -5, and Sunday is mapped to -6 separately.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // 周日算作一周的最后一天
        return dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek;
    }

    /** date 是否落在本周（周一到周日） */
    public static boolean isCurrentWeek(String date) {
        Date d = parse(date);
        if (d == null) {
            return false;
        }
        String day = format(DAY, d);
        String[] week = getCurrentWeekByWeekDay();
        // Both ends are inclusive; string comparison works here because both sides are zero-padded
        // yyyy-MM-dd.
        return day.compareTo(week[0]) >= 0 && day.compareTo(week[1]) <= 0;
    }

    /** 星期：1 周日, 2 周一 ... 7 周六（Calendar.DAY_OF_WEEK）；无法解析为 0 */
    public static int dateParseToWeek(String date) {
        Date d = parse(date);
        if (d == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /** 星期：0 周日, 1 周一 ... 6 周六；无法解析为 -1 */
    public static int getWeekDayFromTime(String time) {
        return dateParseToWeek(time) - 1;
    }

    /** 星期序号：1 周一 ... 7 周日；无法解析为 0 */
    public static int getWeekIndexByDate(String date) {
        int week = dateParseToWeek(date);
        if (week == 0) {
            return 0;
        }
        // Turns Calendar's Sunday-first 1–7 into a Monday-first count: Monday (2) becomes 1 and
        // Sunday (1) becomes 7.
        return week == Calendar.SUNDAY ? 7 : week - 1;
    }

    /** 星期名，如 "周三" */
    public static String getWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes WEEK_NAMES starting from 周日.
        return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 从 millis 到现在经过的整天数 */
    public static int intervalBetween2Data(long millis) {
        // Integer division truncates, so a time 36 hours ago gives 1, and a future time gives 0 or
        // a negative count.
        return (int) ((System.currentTimeMillis() - millis) / (24L * 60 * 60 * 1000));
    }

    /** 周岁 */
    public static int getAgeByBirthday(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year is taken off while this year's birthday is still ahead, checking the month
        // first and then the day; a birthday in the future gives 0.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /** 服务器当前时间 nowtime 到次日零点的秒数（签到后倒计时用）；无法解析为 0 */
    public static int getCheckinTime(String nowtime) {
        Date d = parse(nowtime);
        if (d == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        Calendar next = (Calendar) c.clone();
        // Setting the time fields to midnight and then adding a day gives the next midnight; for
        // example, 23:30:00 yields 1800 seconds.
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DAY_OF_MONTH, 1);
        return (int) ((next.getTimeInMillis() - c.getTimeInMillis()) / 1000);
    }

    /** 任务创建日期，yyyy-MM-dd */
    public static String formateDate(String time) {
        Date d = parse(time);
        return d == null ? "" : format(DAY, d);
    }

    /** OSS 上传对象名的日期前缀，服务器时间 dt 的 yyyyMMdd；解析不了用今天 */
    public static String getDateAboutOssUploadFile(String dt) {
        Date d = parse(dt);
        return format("yyyyMMdd", d == null ? new Date() : d);
    }

    /** 列表里的相对时间 */
    public static String getTime4TrendsList(String time) {
        Date d = parse(time);
        if (d == null) {
            // Text that cannot be parsed is shown as it is, and null is shown as empty.
            return time == null ? "" : time;
        }
        return relative(d.getTime());
    }

    public static String getDisplayTime(String time) {
        return getTime4TrendsList(time);
    }

    public static String getDisplayTime(long millis) {
        return relative(millis);
    }

    /**
     * 刚刚 (under a minute or in the future), N分钟前, N小时前 (same day), 昨天 HH:mm,
     * MM-dd HH:mm (same year), else yyyy-MM-dd.
     */
    private static String relative(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // A future time also has a negative diff, so it shows as 刚刚.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Date date = new Date(millis);
        String day = format(DAY, date);
        // Only reached when diff is at least an hour, so a time earlier today always shows 1小时前 or
        // more.
        if (day.equals(getCurrentData())) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Both checks compare calendar days, not 24-hour spans, so a time late yesterday still
        // shows as 昨天.
        if (day.equals(getDate(-1))) {
            return "昨天 " + format("HH:mm", date);
        }
        if (format("yyyy", date).equals(format("yyyy", new Date(now)))) {
            return format("MM-dd HH:mm", date);
        }
        return day;
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        time = time.trim();
        // Nine or more digits are taken as an epoch number. Thirteen or more digits are used as
        // milliseconds, and fewer are treated as seconds, so a 10-digit value is multiplied by
        // 1000.
        if (time.matches("\\d{9,}")) {
            long value = Long.parseLong(time);
            return new Date(time.length() >= 13 ? value : value * 1000);
        }
        // Longer patterns come first because parse reads only a prefix: yyyy-MM-dd tried first
        // would accept a full timestamp and drop its time. An 8-digit string skips the number
        // branch and can match only yyyyMMdd.
        String[] patterns = {DAY_TIME, DAY_MIN, DAY, "yyyyMMdd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
                // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
                // rolling them into the next year.
                sdf.setLenient(false);
                return sdf.parse(time);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
