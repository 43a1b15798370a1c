/*
 * Maps the "group" object of a server JSON response onto a serializable model of a group's basic
 * data: its id, name, leader, member counts, weight limits and status. newInstance copies each key
 * into the field of the same name. The fields' initial values, such as maxnum = 100, nownum = 1
 * and wcount = 100, apply only to instances built with new. newInstance overwrites them, so a
 * missing "maxnum" key gives 0, not 100. A null input, or one without a "group" key, yields null.
 */
package com.soltelor.app.model.data.group;

import java.io.Serializable;

import org.json.JSONObject;

/**小组的基本信息
 * */
@Deprecated
public class GroupSimpleInfo implements Serializable {
	private static final long serialVersionUID = 5528855661287822L;
	
	public static final int STATUS_OPEN = 0;
	public static final int STATUS_CLOSE = 1;
	/**保证金
	 * */
	public double groupmargin = 0;
	/**活动的ＩＤ*/
	public int id;
	/**允许加入的最大值 */
	public int maxnum = 100;
	/**允许加入的最高体重 */
	public String maxweight = "";
	/**减肥方式 */
	public String method = "";
	/**允许加入的最低体重 */
	public String minweight = "";
	/**减少的体重 */
	public int stintweight = 0;
	/**减肥小组的名称 */
	public String name;
	/**还未加入的组员 */
	public int nownum = 1;
	/**允许加入的人群 */
	public String object = "";
	/**小组ICON */
	public String siconurl = "";
	/**小组负责人名字 */
	public String sname = "";
	/**小组负责人UID */
	public int suid = 0;
	/**小组状态 0：准备中;1：减肥中;2、保持期;3、维稳期;*/
	public int status = 0;
	/**加入间隔时间*/
	public int stintInvint;
	/**目标*/
	public String target = "";
	/**开始时间 */
	public String timeinfo = "";
	/**重置*/
	public int wcount = 100;
	/**json--->model*/
	public static GroupSimpleInfo newInstance(JSONObject json){
		GroupSimpleInfo gs = new GroupSimpleInfo();
		if(json != null && json.has("group")){
			// The caller's json holds a "group" key here, and every field below is read from that
			// nested object.
			JSONObject group = json.optJSONObject("group");
			// 0 when absent, as the optInt calls below give for missing keys.
			gs.groupmargin = group.optDouble("groupmargin", 0);
			gs.id = group.optInt("id");
			// The optInt calls give 0 for absent keys and so replace the field defaults; for
			// example, JSON without "nownum" leaves nownum at 0, not 1.
			gs.maxnum = group.optInt("maxnum");
			gs.maxweight = group.optString("maxweight");
			gs.method = group.optString("method");
			
			gs.minweight = group.optString("minweight");
			gs.stintweight = group.optInt("stintweight");
			gs.name = group.optString("name");
			gs.nownum = group.optInt("nownum");
			gs.object = group.optString("object");
			
			gs.siconurl = group.optString("siconurl");
			gs.sname = group.optString("sname");
			gs.status = group.optInt("status");
			gs.suid = group.optInt("suid");
			
			gs.target = group.optString("target");
			gs.timeinfo = group.optString("timeinfo");
			gs.wcount = group.optInt("wcount");
			gs.stintInvint = group.optInt("stintInvint");
		}else{
			// Callers such as GroupDetailsInfo.newInstance store this result directly, so they can
			// end up holding a null simple part.
			gs = null;
		}
		return gs;
	}
}
