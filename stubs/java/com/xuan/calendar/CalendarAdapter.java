package com.xuan.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Small working replacement of the calendar library's CalendarAdapter (com.xuan.calendar) for
 * this project (no registry serves it). Fills a 7-column grid with one month: 6 rows of 7 days,
 * Sunday first, the days before and after the month greyed. The month is the current one
 * (year_c, month_c) moved by jumpYear years and jumpMonth months. Today is in colour, the
 * SelectedDate ("yyyy-M-d") has a round background, and the dates of setTaskDateList
 * ("yyyy-MM-dd", "yyyy-M-d" or "yyyyMMdd") are bold with a dot beneath.
 */
public class CalendarAdapter extends BaseAdapter {

	/** The chosen date, "yyyy-M-d"; shared by every month's adapter. */
	public static String SelectedDate = "";

	/** Told the 1-based row of today's cell when that cell is shown. */
	public interface setGetCurrentDayLineListener {
		void getCurrentDayLine(int lineNum);
	}

	private static final int CELLS = 42;
	private static final int COLOR_TODAY = 0xFF3BB36B;
	private static final int COLOR_SELECTED_BG = 0xFFFFA726;

	private final Context mContext;
	private final int mShowYear;
	private final int mShowMonth;
	private final int mFirstDayOfWeek; // 0 = Sunday: number of cells before day 1
	private final int mDaysOfMonth;
	private final int mDaysOfPrevMonth;
	private final int mTodayYear, mTodayMonth, mTodayDay;
	private List<String> mTaskDateList = new ArrayList<String>();
	private setGetCurrentDayLineListener mCurrentDayLineListener;

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		mContext = context;
		mTodayYear = year_c;
		mTodayMonth = month_c;
		mTodayDay = day_c;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		mShowYear = c.get(Calendar.YEAR);
		mShowMonth = c.get(Calendar.MONTH) + 1;
		mFirstDayOfWeek = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		mDaysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.add(Calendar.MONTH, -1);
		mDaysOfPrevMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The selected date this adapter marks; CalendarAdapter2 keeps its own. */
	protected String getSelectedDate() {
		return SelectedDate;
	}

	public void setSetCurrentDayLineListener(setGetCurrentDayLineListener listener) {
		mCurrentDayLineListener = listener;
	}

	/** The list is kept, not copied, so later changes to it show at the next refresh. */
	public void setTaskDateList(List<String> taskDateList) {
		mTaskDateList = taskDateList;
	}

	public String getShowYear() {
		return String.valueOf(mShowYear);
	}

	public String getShowMonth() {
		return String.valueOf(mShowMonth);
	}

	/**
	 * Position of day 1, counted as if a row of week-day titles came before the days: the month's
	 * days are the grid positions getStartPositon() - 7 to getEndPosition() - 7.
	 */
	public int getStartPositon() {
		return mFirstDayOfWeek + 7;
	}

	/** Position of the month's last day, counted like getStartPositon(). */
	public int getEndPosition() {
		return mFirstDayOfWeek + mDaysOfMonth - 1 + 7;
	}

	/** The day number shown at the grid position. */
	public String getDateByClickItem(int position) {
		return String.valueOf(dayAt(position));
	}

	private int dayAt(int position) {
		if (position < mFirstDayOfWeek) {
			return mDaysOfPrevMonth - mFirstDayOfWeek + position + 1;
		}
		if (position < mFirstDayOfWeek + mDaysOfMonth) {
			return position - mFirstDayOfWeek + 1;
		}
		return position - mFirstDayOfWeek - mDaysOfMonth + 1;
	}

	/** year, month, day of a date string in one of the forms named above, or null. */
	private static int[] parseDate(String date) {
		if (date == null) {
			return null;
		}
		String[] parts = date.trim().split("\\D+");
		try {
			if (parts.length >= 3) {
				return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
			}
			if (parts.length == 1 && parts[0].length() == 8) {
				String s = parts[0];
				return new int[] { Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)),
						Integer.parseInt(s.substring(6, 8)) };
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	private boolean isShownDate(String date, int day) {
		int[] d = parseDate(date);
		return d != null && d[0] == mShowYear && d[1] == mShowMonth && d[2] == day;
	}

	private boolean hasTask(int day) {
		if (mTaskDateList != null) {
			for (String date : mTaskDateList) {
				if (isShownDate(date, day)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return getDateByClickItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
					mContext.getResources().getDisplayMetrics());
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		int day = dayAt(position);
		boolean inMonth = position >= mFirstDayOfWeek && position < mFirstDayOfWeek + mDaysOfMonth;
		cell.setText(String.valueOf(day));
		cell.setBackgroundDrawable(null);
		cell.setCompoundDrawables(null, null, null, null);
		cell.setTypeface(Typeface.DEFAULT);
		if (!inMonth) {
			cell.setTextColor(Color.LTGRAY);
			return cell;
		}
		boolean today = mShowYear == mTodayYear && mShowMonth == mTodayMonth && day == mTodayDay;
		cell.setTextColor(today ? COLOR_TODAY : Color.DKGRAY);
		if (isShownDate(getSelectedDate(), day)) {
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			bg.setColor(COLOR_SELECTED_BG);
			cell.setBackgroundDrawable(bg);
			cell.setTextColor(Color.WHITE);
		}
		if (hasTask(day)) {
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
					mContext.getResources().getDisplayMetrics());
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(COLOR_TODAY);
			dot.setBounds(0, 0, size, size);
			cell.setCompoundDrawables(null, null, null, dot);
			cell.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if (today && mCurrentDayLineListener != null) {
			mCurrentDayLineListener.getCurrentDayLine(position / 7 + 1);
		}
		return cell;
	}
}
