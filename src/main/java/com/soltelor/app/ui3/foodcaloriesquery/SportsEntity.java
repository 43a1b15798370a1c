package com.soltelor.app.ui3.foodcaloriesquery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so it can travel in a Bundle under SLECTEDENTITY.
 */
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
	
	/**
	 * Never returns null. A null json gives null strings and zero ints; missing keys give "" and 0
	 * through optString and optInt.
	 */
	public static SportsEntity getSport(JSONObject json){
		SportsEntity foodsEntity = new SportsEntity();
		if(json!=null){
			foodsEntity.name = json.optString("name");
			foodsEntity.id =  json.optInt("id");
			foodsEntity.favorite =  json.optInt("favorite");
			foodsEntity.duration =  json.optInt("duration");
			foodsEntity.calorieUnit= json.optString("calorieUnit");
			foodsEntity.calorie = json.optInt("calorie");
			foodsEntity.currCalorie = json.optInt("currCalorie");
			foodsEntity.img= json.optString("img");
		}
		return foodsEntity;
	}
	
	/**
	 * Returns an empty list when json is null or has no "sports". Elements that are not JSON
	 * objects are skipped.
	 */
	public static List<SportsEntity> getSports(JSONObject json){
		List<SportsEntity> list = new ArrayList<SportsEntity>();
		
		if(json!=null && json.has("sports")){
			JSONArray jsonArray = json.optJSONArray("sports");
			for(int i=0;jsonArray!=null && i<jsonArray.length();i++){
				try {
					list.add(getSport(jsonArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
}
