/*
 * Parses a group search answer by hand with org.json. The JSONObject constructor reads code, then
 * builds a Result holding the next flag and one Groups per object in "groups", each with its own
 * Tag list. There are no setters, so values come only from that constructor. The no-argument
 * constructor leaves code at 0 and result null.
 */
package com.soltelor.app.model.data.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小组搜索结果（new GroupInfoEntity(json) 解析）。JSON:
 * {"code":100,"result":{"next":1,"groups":[{"id","name","logo","level","memberNum","liveness",
 *  "recruitInfo","tags":[{"id","name"}]}]}}
 */
public class GroupInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private Result result;

	public GroupInfoEntity() {
	}

	/**
	 * json must be non-null. result is null when "result" is absent.
	 */
	public GroupInfoEntity(JSONObject json) {
		// optInt and optString return 0 and "" for missing or unconvertible keys, so no field
		// filled here is null except result. Example: a group {"id":3} gives id 3, name "", level
		// 0 and an empty tag list.
		code = json.optInt("code");
		JSONObject res = json.optJSONObject("result");
		if (res != null) {
			result = new Result();
			result.next = res.optInt("next");
			// The list is created before the array is read, so getGroups is non-null whenever
			// result exists, even if "groups" is absent or empty.
			result.groups = new ArrayList<Groups>();
			JSONArray arr = res.optJSONArray("groups");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject g = arr.optJSONObject(i);
					// Entries that are not objects are skipped, so "groups":[5,{"id":3}] yields a
					// single group.
					if (g == null) {
						continue;
					}
					Groups group = new Groups();
					group.id = g.optInt("id");
					group.name = g.optString("name");
					group.logo = g.optString("logo");
					group.level = g.optInt("level");
					group.memberNum = g.optInt("memberNum");
					group.liveness = g.optInt("liveness");
					group.recruitInfo = g.optString("recruitInfo");
					// Each group gets its own tag list, empty rather than null when "tags" is
					// missing; non-object tag entries are skipped the same way.
					group.tags = new ArrayList<Tag>();
					JSONArray tagArr = g.optJSONArray("tags");
					if (tagArr != null) {
						for (int j = 0; j < tagArr.length(); j++) {
							JSONObject t = tagArr.optJSONObject(j);
							if (t == null) {
								continue;
							}
							Tag tag = new Tag();
							tag.id = t.optInt("id");
							tag.name = t.optString("name");
							group.tags.add(tag);
						}
					}
					result.groups.add(group);
				}
			}
		}
	}

	public int getCode() {
		return code;
	}

	public Result getResult() {
		return result;
	}

	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 1：还有下一页 */
		private int next;
		private List<Groups> groups;

		public int getNext() {
			return next;
		}

		public List<Groups> getGroups() {
			return groups;
		}
	}

	public static class Groups implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;
		private String logo;
		private int level;
		private int memberNum;
		/** 活跃度 */
		private int liveness;
		private String recruitInfo;
		private List<Tag> tags;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLogo() {
			return logo;
		}

		public int getLevel() {
			return level;
		}

		public int getMemberNum() {
			return memberNum;
		}

		public int getLiveness() {
			return liveness;
		}

		public String getRecruitInfo() {
			return recruitInfo;
		}

		public List<Tag> getTags() {
			return tags;
		}
	}

	public static class Tag implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
