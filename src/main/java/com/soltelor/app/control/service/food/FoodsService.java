/*
 * Reads a JSON array of food categories from a stream and returns the image URLs of one category,
 * picked by the index that the chosen enum constant supplies. Access goes through one lazily
 * created instance, and calls keep no state. Read or parse failures are printed and produce an
 * empty list rather than an exception.
 */
package com.soltelor.app.control.service.food;

import android.text.TextUtils;

import com.soltelor.app.utils.FileHelperUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodsService {

	private static FoodsService foodService = null;

	private FoodsService(){

	}

	public synchronized static FoodsService getInstance(){
		if(foodService == null)
			foodService = new FoodsService();
		return foodService;
	}

	public static String FILE_URL_FOOD_CATEGORIES_ICON = "url_food_categories_icon.json";

	/**
	 * Each constant's getType is the position of its category in the JSON array, from MAINFOOD at
	 * 0 to EGGFOOD at 4.
	 */
	public enum FoodCalorieIconUrlType{
		MAINFOOD{
			@Override
			public int getType() {
				return 0;
			}
		},
		FRYFOOD{
			@Override
			public int getType() {
				return 1;
			}
		},
		FRUITFOOD{
			@Override
			public int getType() {
				return 2;
			}
		},
		VEGETABLEFOOD{
			@Override
			public int getType() {
				return 3;
			}
		},
		EGGFOOD{
			@Override
			public int getType() {
				return 4;
			}
		};
		public abstract int getType();
	}

	public List<String> getFoodCalorieIconUrl(InputStream in,FoodCalorieIconUrlType calorieType){
		List<String> list = new ArrayList<String>();
		String jsonUrl = null;
		try {
			jsonUrl = FileHelperUtil.InputStream2String(in);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Empty or unreadable input skips parsing and returns the empty list.
		if(!TextUtils.isEmpty(jsonUrl)){
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(jsonUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonArray != null && jsonArray.length() > 0){
				// FRUITFOOD gives index 2, the third object. An index past the end of the array
				// yields null, and so an empty list.
				JSONObject json = jsonArray.optJSONObject(calorieType.getType());
				if(json != null && !json.isNull("img")){
					JSONArray imgUrlArr = json.optJSONArray("img");
					if(imgUrlArr != null){
						for(int i = 0 ;i< imgUrlArr.length() ;i++){
							// Blank entries in the img array are skipped, and the others are
							// copied as strings.
							if(!TextUtils.isEmpty(imgUrlArr.optString(i)))
								list.add(imgUrlArr.optString(i)+"");
						}
					}
				}
			}
		}

		return list;
	}
}
