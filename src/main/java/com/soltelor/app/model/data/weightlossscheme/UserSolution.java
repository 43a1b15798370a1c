/*
 * Keeps four strings (intact, diet, sport, condition) and mirrors them into SharedPreferences
 * under four fixed keys. Each constructor that takes a Context writes its values through
 * cacheData, so building one replaces what is stored. getFromCache rebuilds an instance from the
 * stored values, and that rebuild writes the same values back again. Whether anything is cached is
 * judged only by a non-empty intact value, which is why clearCache blanks all four keys instead of
 * removing them.
 */
package com.soltelor.app.model.data.weightlossscheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soltelor.app.utils.SharedUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class UserSolution implements Serializable {

	private static final long serialVersionUID = -8050121099756628677L;
	private static final String USERSOLUTION_INTACT = "usersolutionintact";
	private static final String USERSOLUTION_DIET = "usersolutionindiet";
	private static final String USERSOLUTION_SPORT = "usersolutionsport";
	private static final String USERSOLUTION_CONDITION = "usersolutioncondition";
	/**
	 * Shared by all instances and static calls; it is filled from the first Context passed to
	 * getFromCache, clearCache or cacheData, and later contexts are ignored.
	 */
	private static SharedPreferences sharedPreference;
	public String intact;
	public String diet;
	public String sport;
	public String condition;

	public UserSolution(){
		
	}
	public UserSolution(Context context, String intact, String diet,
			String sport, String condition) {
		this.intact = intact;
		this.diet = diet;
		this.sport = sport;
		this.condition = condition;
		cacheData(context, intact, diet, sport, condition);
	}

	/**
	 * A null JSONObject leaves every field null and the cache untouched. optString gives "" for a
	 * missing key, so a missing "intact" is cached as empty and a later getFromCache returns null.
	 */
	public UserSolution(Context context, JSONObject jsonObject) {
		if (jsonObject != null) {
			this.setIntact(jsonObject.optString("intact"));
			this.setDiet(jsonObject.optString("diet"));
			this.setSport(jsonObject.optString("sport"));
			this.setCondition(jsonObject.optString("condition"));
			cacheData(context, jsonObject.optString("intact"),
					jsonObject.optString("diet"),
					jsonObject.optString("sport"),
					jsonObject.optString("condition"));
		}
	}

	public String getIntact() {
		return intact;
	}

	public void setIntact(String intact) {
		this.intact = intact;
	}

	public String getDiet() {
		return diet;
	}

	public void setDiet(String diet) {
		this.diet = diet;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public static UserSolution getFromCache(Context context) {
		if (sharedPreference == null) {
			sharedPreference = SharedUtil.getSharedPreferences(context);
		}
		// Only intact decides; for example intact "" with diet "x" still gives null. The
		// four-string constructor used here re-caches the values it just read.
		return !TextUtils.isEmpty(sharedPreference.getString(
				USERSOLUTION_INTACT, "")) ? new UserSolution(context,
				sharedPreference.getString(USERSOLUTION_INTACT, ""),
				sharedPreference.getString(USERSOLUTION_DIET, ""),
				sharedPreference.getString(USERSOLUTION_SPORT, ""),
				sharedPreference.getString(USERSOLUTION_CONDITION, "")) : null;
	}

	public static void clearCache(Context context) {
		if (sharedPreference == null) {
			sharedPreference = SharedUtil.getSharedPreferences(context);
		}
		SharedPreferences.Editor editor = sharedPreference.edit();
		if (editor != null) {
			// Empty strings rather than removal, so getFromCache sees an empty intact and returns
			// null.
			editor.putString(USERSOLUTION_INTACT, "");
			editor.putString(USERSOLUTION_DIET, "");
			editor.putString(USERSOLUTION_SPORT, "");
			editor.putString(USERSOLUTION_CONDITION, "");
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}

	public static void cacheData(Context context, String intact, String diet,
			String sport, String condition) {
		if (sharedPreference == null) {
			sharedPreference = SharedUtil
					.getSharedPreferences(context);
		}
		SharedPreferences.Editor editor = sharedPreference.edit();
		if (editor != null) {
			editor.putString(USERSOLUTION_INTACT, intact);
			editor.putString(USERSOLUTION_DIET, diet);
			editor.putString(USERSOLUTION_SPORT, sport);
			editor.putString(USERSOLUTION_CONDITION, condition);
			editor.commit();
		}
	}
}
