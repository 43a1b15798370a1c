/*
 * Turns a server JSON response that holds a "group" object into a serializable model of a group's
 * full details. newInstance fills the basic part by passing the same outer JSON to
 * GroupSimpleInfo.newInstance, which looks up "group" on its own, and then reads the remaining
 * fields from that nested object. Keys that are absent fall back to the org.json defaults, 0 or an
 * empty string. A null input, or one without "group", yields null.
 */
package com.soltelor.app.model.data.group;

import java.io.Serializable;

import org.json.JSONObject;

/**小组的详细信息
 * */
@Deprecated
public class GroupDetailsInfo implements Serializable {
	private static final long serialVersionUID = -3441179939464998475L;
	/**星级状态:一般的小组*/
	public static final int TYPE_NORMAL = 0;
	/**星级状态：名星小组**/
	public static final int TYPE_HIGHT = 1;
	/**基本信息*/
	public GroupSimpleInfo simple = null;
	/**介绍*/
	public String info = "";
	/**对自己的要求*/
	public String selfinfo = "";
	/**建议*/
	public String rule = "";
	/**小组类型*/
	public int type = TYPE_NORMAL;
	/**选择加入方式*/
	public int stintInvint = 0;
	/**小组保证金*/
	public double groupmargin = 0;
	/**活跃天数*/
	public int activeDays;
	/**小组的去食语描述*/
	public String intro;
	/**小组的tag*/
	public String tag;
	/**小组头像的URL*/
	public String imgurl;
	/**七天内发帖数量低于设定标准（达标)0,小于(不达标4),0.5,1)*/
	public int sevenPosts;
	/**名星召集人及小组等级0：普通召集人和小组，1.名人召集人和小组*/
	public int level;
	/**减肥方式*/
	public String way;
	/**目标地区以及学校*/
	public String dietSite;
	
	/**json--->model*/
	public static GroupDetailsInfo newInstance(JSONObject json){
		GroupDetailsInfo gs = new GroupDetailsInfo();
		// Only the presence of the "group" key is checked here, so this branch is taken for any
		// value stored under it.
		if(json != null && json.has("group")){
			// The outer json is passed, not the nested group object, because
			// GroupSimpleInfo.newInstance does its own "group" lookup.
			gs.simple = GroupSimpleInfo.newInstance(json);
			JSONObject group = json.optJSONObject("group");
			gs.info = group.optString("info");
			gs.selfinfo = group.optString("selfinfo");
			gs.rule = group.optString("rule");
			// The server's "star" key fills type, which is meant to be compared with TYPE_NORMAL
			// and TYPE_HIGHT.
			gs.type = group.optInt("star");
			gs.dietSite = group.optString("dietSite");
			gs.way = group.optString("way");
			
			gs.stintInvint = group.optInt("stintInvint");
			// optDouble without a fallback gives NaN when the key is absent, so 0 is passed.
			gs.groupmargin = group.optDouble("groupmargin", 0);
			
			gs.activeDays = group.optInt("activeDays");
			gs.intro = group.optString("intro");
			gs.tag = group.optString("tag");
			gs.imgurl = group.optString("imgurl");
			gs.level = group.optInt("level");
			gs.sevenPosts = group.optInt("sevenPosts");
			
		}else{
			// Callers get null rather than an empty model, so they must null-check the result.
			gs = null;
		}
		return gs;
	}
}
