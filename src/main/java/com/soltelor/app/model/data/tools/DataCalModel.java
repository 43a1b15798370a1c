/*
 * Holds one calorie summary (base, sports and food totals), its date and a record text, and builds
 * it from a server JSON object.
 */
package com.soltelor.app.model.data.tools;

import org.json.JSONObject;

public class DataCalModel {
	public int      	base;
	public int      	sports;
	public int          food;
	public String       date;
	public String       record;
	public DataCalModel(){
		// The record text starts as an empty JSON object, so it stays valid JSON when the server
		// sends no record key.
		record="{}";
	}
	public static DataCalModel newInstance(JSONObject json){
		DataCalModel tc = new DataCalModel();
		tc.base=json.optInt("base");
		tc.sports=json.optInt("sports");
		tc.food=json.optInt("food");
		// The date comes from the ctime key. Missing keys give an empty string here and 0 for the
		// integer totals.
		tc.date=json.optString("ctime");
		if(json.has("record")){
			tc.record=json.optString("record");
		}
		return tc;
	}
	
	
}
