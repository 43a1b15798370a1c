/*
 * Serializable record for one sport, passed between screens in intent extras and built from server
 * JSON. getSport copies each field with opt getters, so a missing key becomes an empty string or
 * 0, and a null object yields an entity with only default values. getSports maps the "sports"
 * array through getSport and returns an empty list when the key or the array is absent.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public int id;
	public int favorite;
	public int duration;
	public String calorieUnit;
	public int calorie;
	public int currCalorie;
	public String img;
	
	public static SportsEntity getSport(JSONObject json){
		SportsEntity sportsEntity = new SportsEntity();
		if(json!=null){
			sportsEntity.name = json.optString("name");
			sportsEntity.id =  json.optInt("id");
			sportsEntity.favorite =  json.optInt("favorite");
			sportsEntity.duration =  json.optInt("duration");
			sportsEntity.calorieUnit= json.optString("calorieUnit");
			sportsEntity.calorie = json.optInt("calorie");
			sportsEntity.currCalorie = json.optInt("currCalorie");
			sportsEntity.img= json.optString("img");
		}
		return sportsEntity;
	}
	
	public static List<SportsEntity> getSports(JSONObject json){
		List<SportsEntity> list = new ArrayList<SportsEntity>();
		
		if(json!=null && json.has("sports")){
			JSONArray jsonArray = json.optJSONArray("sports");
			for(int i=0;jsonArray!=null && i<jsonArray.length();i++){
				try {
					// An element that is not a JSON object is skipped after its stack trace is
					// printed; the rest are still added.
					list.add(getSport(jsonArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
}
