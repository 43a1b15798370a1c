/*
 * Holds alarm settings as a list of titled groups, each with an on/off flag and its own list of
 * clock entries carrying ring, time, switch, vibrate and loop values.
 */
package com.soltelor.app.model.data.tools;

import java.util.ArrayList;

public class DataAlarmClock {
	/**
	 * Both item classes are inner (non-static) classes, so instances must be created through an
	 * enclosing object, for example clock.new ClockItem().
	 */
	public class  ClockItem   {
		public String mRing;
		public String mTime;
		public boolean mSwitch;
		public boolean mVibrate;
		public String mLoop;
	};
	public class  AlarmClockItem   {
		public AlarmClockItem () {
			mClockItems = new ArrayList<ClockItem>();
		}
		public String mTitle;
		public ArrayList<ClockItem> mClockItems;
		public boolean mOnoff;
	};
	
	public ArrayList<AlarmClockItem> mAlarmClockList;
    public DataAlarmClock( ){
    	mAlarmClockList = new ArrayList<AlarmClockItem>();
    };
}
