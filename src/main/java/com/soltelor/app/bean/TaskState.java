/*
 * Parses the user's daily task counts and health-record flag from JSON.
 */
package com.soltelor.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * user任务状态实体类
 * 
 * 
 */
public class TaskState extends Entity {

	private static final long serialVersionUID = 1L;
	public boolean haveTask;
	public int comTask;// 已完成任务数量
	public int incomTask;// 未完成任务数量
	/**【个人】健康记录当天记录完整数据【已完整：1|未完整：0】*/
	public int hasHealth;

	/**
	 * Unlike the other parsers, a null input returns null instead of throwing, so callers must
	 * check the result.
	 */
	public static TaskState getData(JSONObject jsonObj) throws JSONException {
		TaskState survey = null;
		if (jsonObj != null) {
			survey = new TaskState();
			try {
				//当天是否有安排任务【有任务：1|无任务：0】
				int oper = jsonObj.optInt("haveTask");
				// Only an exact 1 sets haveTask. A missing key reads as 0 and gives false.
				if (oper == 1) {
					survey.haveTask = true;
				} else {
					survey.haveTask = false;
				}
				//已完成任务数量
				survey.comTask = jsonObj.optInt("okTaskCount");
				//未完成任务数量
				survey.incomTask = jsonObj.optInt("notTaskCount");
				//【个人】健康记录当天记录完整数据【已完整：1|未完整：0】
				survey.hasHealth = jsonObj.optInt("hasHealth");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return survey;
	}

}
