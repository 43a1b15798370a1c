/*
 * Plain holder for one group level's thresholds, resources and member limit.
 */
package com.soltelor.app.bean;

public class GroupLevel {
	public int level;
	public int nextActiveDays;
	public int bigLevelRes;
	public int smallLevelRes;
	public int maxNum;
}
