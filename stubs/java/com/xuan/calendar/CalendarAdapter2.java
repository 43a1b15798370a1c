package com.xuan.calendar;

import android.content.Context;
import android.content.res.Resources;

/**
 * Small working replacement of the calendar library's CalendarAdapter2 (com.xuan.calendar) for
 * this project (no registry serves it): the month grid of CalendarAdapter with its own
 * SelectedDate, for the energy record calendar.
 */
public class CalendarAdapter2 extends CalendarAdapter {

	/** The chosen date, "yyyy-M-d"; shared by every month's adapter of this kind. */
	public static String SelectedDate = "";

	public CalendarAdapter2(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		super(context, rs, jumpMonth, jumpYear, year_c, month_c, day_c);
	}

	@Override
	protected String getSelectedDate() {
		return SelectedDate;
	}
}
