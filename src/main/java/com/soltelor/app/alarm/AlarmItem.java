package com.soltelor.app.alarm;

/**
 * The time and switch of one alarm: timeHour (0-23) and timeMinute (0-59), ringing only while
 * isEnabled.
 */
public class AlarmItem {

	public boolean isEnabled;
	public int timeHour;
	public int timeMinute;
}
