/*
 * Holds a group's profile data, parsed from the "group" object of a JSON response or from JSON
 * text stored in a cursor's "info" column. ParseInfoFromCursor parses that text and delegates to
 * newInstance, which fills the fields and the array of deputy leader ids. existInSecLeaderId then
 * reports whether a user id is among those deputies.
 */
package com.soltelor.app.model.data.weightloss;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组资料的数据
 */
public class GroupInfo2Model implements Serializable {

	private static final long serialVersionUID = 7317175849118945751L;

	public String name = null; // 小组名称
	public int id = -1; // 小组ID
	public int suid = -1;
    public String info = null; // 小组介绍
	public int newTrendsCount = 0; // 小组消息数
	public int secLeaderId[] = null; // 副组长ID
	public int applyMsgCount = 0; // 申请消息数
	public int starFlag = 0;
	public int stintInvint = 0;

	public GroupInfo2Model() {
		name = null;
		id = -1;
		suid = -1;
		info = null;
		newTrendsCount = 0;
		secLeaderId = null;
		applyMsgCount = 0;
		starFlag = 0;
	}

	/**
	 * Scans the array in order and returns true at the first match, or false when secLeaderId is
	 * null. When "asuid" was empty, the array holds a single 0, so uid 0 returns true.
	 */
	public boolean existInSecLeaderId(int uid) {
		boolean ret = false;
		if (secLeaderId != null) {
			for (int i = 0; i < secLeaderId.length; i++) {
				if (uid == secLeaderId[i]) {
					ret = true;
					return ret;
				}
			}
		}
		return ret;
	}

	public static GroupInfo2Model ParseInfoFromCursor(Cursor c) {

		// Empty or null text returns null before any parsing is attempted.
		String str = c.getString(c.getColumnIndex("info"));
		if (TextUtils.isEmpty(str)) {
			return null;
		}

		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			// Malformed JSON leaves json null after the stack trace is printed, and newInstance
			// then returns null. A caller therefore sees null for both empty and unparsable data.
			e.printStackTrace();
		}

		return newInstance(json);
	}

	public static GroupInfo2Model newInstance(JSONObject json) {

		if (json == null) {
			return null;
		}
		GroupInfo2Model gm = null;
		JSONObject body = json.optJSONObject("group");
		// Without a "group" object the result is null. Any exception while filling the fields,
		// such as a non-integer in "asuid", also discards the partly built model.
		if (body != null) {

			try {
				gm = new GroupInfo2Model();

				gm.name = body.optString("name");
				gm.id = body.optInt("id");
				gm.suid = body.optInt("suid");
				gm.starFlag = body.optInt("star");
				gm.info = body.optString("post");
				gm.applyMsgCount = body.optInt("acount");
				gm.newTrendsCount = body.optInt("ncount");

				JSONArray array = body.optJSONArray("asuid");
				if (array != null) {
					// an empty list still yields a one-element array
					gm.secLeaderId = new int[array.length() == 0 ? 1 : array
							.length()];
					for (int i = 0; i < array.length(); i++) {
						gm.secLeaderId[i] = array.getInt(i);
					}
				}

				gm.stintInvint = body.optInt("stintInvint");

			} catch (Exception e) {
				gm = null;
			}
		}
		return gm;
	}
}
