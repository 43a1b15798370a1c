/*
 * Holds a list of alarm models, starting empty as a linked list.
 */
package com.soltelor.app.alarm;

import java.util.LinkedList;
import java.util.List;

public class AlarmManager {
	
	List<AlarmModel> alarmModels=new LinkedList<AlarmModel>();
    
}
