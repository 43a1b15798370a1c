/*
 * Parses a user's body and exercise survey from JSON and can log its values.
 */
package com.soltelor.app.bean;

import com.lidroid.xutils.util.LogUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Survey
 * 
 */
public class Survey {

	public float initweight;
	public float targetweight;
	public int height;
	/**定义：0|1 = 男|女*/
	public int gender;
	public int year;
	public int month;
	public int day;
	public String object;
	/** 食物，竖线隔开 */
	public String[] food;
	/** 其他运动内容 */
	public int sportsContent;
	/** "有氧运动部位":"左肩|右肩|胸|背|左腰|核心|左臀|右臀|右腿|右腿|左脚底板|右脚底板",*/
	public String[] part;
	/** "有氧运动程度":"慢|中|快", */
	public int sportsCount;
	/**当天体重*/
	public float todayweight;
	
	public static Survey getData(JSONObject jsonObj) throws JSONException{
		Survey survey = new Survey();
		try {
			survey.initweight = (float) jsonObj.optDouble("initweight");
			survey.targetweight = (float) jsonObj.optDouble("targetweight");
			survey.height = jsonObj.optInt("height");
			String gender = jsonObj.optString("gender");
			// Any value other than "男", including a missing gender, maps to 1.
			if (gender.equals("男")) {
				survey.gender = 0;
			}else {
				survey.gender = 1;
			}
			// Expects year-month-day text, for example "1990-05-21" gives 1990, 5 and 21. A part
			// that is not a number throws NumberFormatException, which the catch swallows. The
			// fields read after it, object through sportsCount, then keep their defaults.
			if (jsonObj.has("birthday")) {
				String birthday = jsonObj.optString("birthday");
				String[]times = birthday.split("-");
				survey.year = Integer.parseInt(times[0]);
				survey.month = Integer.parseInt(times[1]);
				survey.day = Integer.parseInt(times[2]);
			}
			survey.object = jsonObj.optString("object");
		
			if (jsonObj.has("food")) {
				String food = jsonObj.optString("food");
				// The bar is escaped because split takes a regex, where a bare | would split
				// between every character. For example, "rice|fish" gives two entries.
				survey.food = food.split("\\|");
			}
			survey.sportsContent = jsonObj.optInt("sportsContent");
			if (jsonObj.has("part")) {
				String part = jsonObj.optString("part");
				survey.part = part.split("\\|");
			}
			survey.sportsCount = jsonObj.optInt("sportsCount");
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return survey;
	} 
	
	public void log(){
		LogUtils.d("initweight:"+initweight+" targetweight:"+targetweight+" height:"+height+" gender:"+gender+" year:"+year+" month:"+month+" day:"+day+" object:"+object+" food:"+Arrays.toString(food)+" sportsContent:"+sportsContent+" part:"+Arrays.toString(part)+" sportsCount:"+sportsCount);
	}
}
