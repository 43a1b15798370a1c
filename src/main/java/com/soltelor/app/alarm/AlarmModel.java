/*
 * Describes one alarm: id, title, enabled flag and its own AlarmItem.
 */
package com.soltelor.app.alarm;

public class AlarmModel {
	
	public int id;
	public String title;
	public AlarmItem item=new AlarmItem();
	public boolean isEnabled;
	
}
