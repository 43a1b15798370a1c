/*
 * Parses a group from JSON, turning its last-active time into display text and rounding margin to
 * one decimal. Tags are read only when the tags key holds an array.
 */
package com.soltelor.app.bean;

import com.soltelor.app.utils.DateFormatUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group {

	public int id;
	public String lasttime;
	public String imgurl;
	public String name;
	public int nownum;
	public int maxnum;
	public ArrayList<String> tags = new ArrayList<String>();
	public String info;
	public int newGroup;
	public int recommend;
	/**小组等级*/
	public int level;
	public int activeDays;//活跃天数，成长值
	public float margin; //与下一等级的差值
	

	public static Group getData(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		Group group = new Group();

		try {
			group.id = jsonObj.optInt("id");
			group.lasttime=jsonObj.optString("lasttime");
			group.name = jsonObj.optString("name");
			group.nownum = jsonObj.optInt("nownum");
			group.maxnum = jsonObj.optInt("maxnum");
			group.info = jsonObj.optString("info");
			group.imgurl = jsonObj.optString("imgurl");
			group.newGroup = jsonObj.optInt("new");
			group.recommend = jsonObj.optInt("recommend");
			group.level =jsonObj.optInt("level");
			
			if (jsonObj.has("tags")) {
				JSONArray array = jsonObj.optJSONArray("tags");
				for (int i = 0; array != null && i < array.length(); i++) {
					group.tags.add(array.getString(i));
				}
			}
			
			// lasttime is first read as text and then parsed again as a long. A missing or
			// non-numeric value reads as 0, which is replaced with the current time before
			// formatting, so lasttime always ends up as display text.
			long lastTime = jsonObj.optLong("lasttime", 0);
			if (0 == lastTime) {
				lastTime = System.currentTimeMillis();
			}
		    group.lasttime = DateFormatUtil.getDisplayTime(lastTime);
		    
		    
		    group.activeDays = jsonObj.optInt("pcount");
		    group.margin = (float) jsonObj.optDouble("margin");
		    // US symbols force '.' as the decimal mark so Float.parseFloat can read the formatted
		    // text back. For example, 2.46 formats as "2.5" and 3.0 as "3".
		    DecimalFormat formatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		    group.margin = Float.parseFloat(formatter.format(group.margin));
		  
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		return group;
	}
}
