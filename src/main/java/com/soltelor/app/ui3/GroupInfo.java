/*
 * Holds one group's details, filled from a JSON object by getGroupInfo. Flat fields use optInt and
 * optString, so missing keys become 0 or an empty string. Nested identity, weightRange, province
 * and city objects fill their id/name pairs only when the key is present. The users array supplies
 * the leader's nickname, id and face, and tags are parsed through Tag.getTag. Any exception is
 * logged, and the partly filled object is still returned.
 */
package com.soltelor.app.ui3;

import com.soltelor.app.bean.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInfo {
	public int id;
	public String name;
	public String logo;
	public String recruitInfo;
	public String leaderInfo;
	public String method;
	public String provision;
	public String margin;
	public int level;
	public int memberNum;
	public int memberLimitNum;
	public int weiboCount;
	public int activeDay;
	public int liveness;
	
	public int identity_id;
	public String identity_name;
	
	public int weight_range_id;
	public String weight_range_name;
	
	public int province_id;
	public String province_name;
	
	public int city_id;
	public String city_name;
	
	public String nickname;
	public int userId;
	public String face;
	
	public ArrayList<Tag> tags = new ArrayList<Tag>();
	
	public static GroupInfo getGroupInfo(JSONObject json) {
		GroupInfo groupInfo = new GroupInfo();
		// Null input fails immediately with NullPointerException instead of producing an empty
		// object.
		if (json == null)
			throw new NullPointerException();

		try {
			groupInfo.id = json.optInt("id");
			groupInfo.name = json.optString("name");
			groupInfo.logo = json.optString("logo");
			groupInfo.recruitInfo = json.optString("recruitInfo");
			groupInfo.leaderInfo = json.optString("leaderInfo");
			groupInfo.method = json.optString("method");
			groupInfo.provision = json.optString("provision");
			groupInfo.margin = json.optString("margin");
			groupInfo.level = json.optInt("level");
			groupInfo.memberNum = json.optInt("memberNum");
			groupInfo.memberLimitNum = json.optInt("memberLimitNum");
			groupInfo.weiboCount = json.optInt("weiboCount");
			groupInfo.activeDay = json.optInt("activeDay");
			groupInfo.liveness = json.optInt("liveness");
			
			if (json.has("identity")) {
				JSONObject identityObj= json.optJSONObject("identity");
				groupInfo.identity_id = identityObj.optInt("id");
				groupInfo.identity_name = identityObj.optString("name");
			}

			if (json.has("weightRange")) {
				JSONObject weightRangeObj= json.optJSONObject("weightRange");
				groupInfo.weight_range_id = weightRangeObj.optInt("id");
				groupInfo.weight_range_name = weightRangeObj.optString("name");
			}
			
			if (json.has("province")) {
				JSONObject provinceObj= json.optJSONObject("province");
				groupInfo.province_id = provinceObj.optInt("id");
				// Province and city names are read from keys named "province" and "city" inside
				// their objects, not from "name".
				groupInfo.province_name = provinceObj.optString("province");
			}
			
			if (json.has("city")) {
				JSONObject cityObj= json.optJSONObject("city");
				groupInfo.city_id = cityObj.optInt("id");
				groupInfo.city_name = cityObj.optString("city");
			}
			
			if(json.has("users")) {
				JSONArray usersArray = json.optJSONArray("users");
				for(int i=0;i<usersArray.length();i++) {
					JSONObject user = usersArray.optJSONObject(i);
					// If several users have leader equal to 1, the last one in the array wins; if
					// none do, nickname and face stay null and userId stays 0.
					if(user.optInt("leader") == 1) {
						groupInfo.nickname = user.optString("nickname");
						groupInfo.userId = user.optInt("userId");
						groupInfo.face = user.optString("face");
					}
				}
			}
			
			if (json.has("tags")) {
				JSONArray tags = json.optJSONArray("tags");
				for(int i=0;i<tags.length();i++) {
					Tag tag = Tag.getTag(tags.optJSONObject(i));
					groupInfo.tags.add(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupInfo;
	}
}
