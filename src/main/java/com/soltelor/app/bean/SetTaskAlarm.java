/*
 * Task alarm settings for one user: a list of per-task on/off state and times.
 */
package com.soltelor.app.bean;

import java.util.List;

public class SetTaskAlarm {
	
	public long userid;
	public List<TaskAlarm> taskAlarmData;
	
	public class TaskAlarm{
		public int taskid;
		public boolean alarmOpen;
		public String taskname;
		public String alarmtime;
	}
	
}
