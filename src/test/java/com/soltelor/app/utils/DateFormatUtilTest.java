/*
 * Checks getTime4TrendsList's feed times, which run from relative labels for recent moments to a
 * bare date for old ones, with an empty string for null. Also checks getAgeByBirthday on a
 * birthday in a leap year.
 */
package com.soltelor.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed's relative times; ages from birthdays. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilTest {

    private static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    @Test
    public void feedTimesAreRelativeToNow() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateFormatUtil.getTime4TrendsList(at(now - 5000)));
        // at() drops the milliseconds, which can shorten the gap by up to 999 ms; the extra 5000
        // ms keeps it above five minutes.
        assertEquals("5分钟前", DateFormatUtil.getTime4TrendsList(at(now - 5 * 60 * 1000 - 5000)));
        String yesterday = DateFormatUtil.getDate(-1) + " 08:30:00";
        assertEquals("昨天 08:30", DateFormatUtil.getTime4TrendsList(yesterday));
        assertTrue(DateFormatUtil.getTime4TrendsList("2001-02-03 04:05:06").equals("2001-02-03"));
        assertEquals("", DateFormatUtil.getTime4TrendsList(null));
    }

    @Test
    public void bornInALeapYearIsAFullYearOlderOnTheBirthday() {
        // today's date in a leap year some 30 years back: a birthday after February falls one day
        // later in the leap year's count of days
        Calendar born = Calendar.getInstance();
        // Starts 28 years back and steps further until the birth year is a leap year, which takes
        // at most 8 steps.
        int years = 28;
        while (!new GregorianCalendar().isLeapYear(born.get(Calendar.YEAR) - years)) {
            years++;
        }
        born.add(Calendar.YEAR, -years);
        assertEquals(years, DateFormatUtil.getAgeByBirthday(born.getTime()));
    }
}
