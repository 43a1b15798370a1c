/*
 * Turns the reward array of a server JSON object into a list of items with id, content and status.
 * Parse errors are printed and never thrown.
 */
package com.soltelor.app.model.data.tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataScoreReceiveModel {
		public int   id;
		public String content;
		public int   status;
		public static ArrayList<DataScoreReceiveModel> newInstance(JSONObject json){
			ArrayList<DataScoreReceiveModel> datas=new ArrayList<DataScoreReceiveModel>();
			try {
				// getJSONArray throws when the reward key is missing or not an array. The catch
				// then returns the empty list.
				JSONArray array=json.getJSONArray("reward");
				for(int i=0;i<array.length();i++)
				{
					DataScoreReceiveModel tc = new DataScoreReceiveModel();
					// If element i is not an object, getJSONObject throws. The items added before
					// it are still returned, so a result can be a partial list.
					tc.id = array.getJSONObject(i).optInt("id");
					tc.content = array.getJSONObject(i).optString("content");
					tc.status = array.getJSONObject(i).optInt("status");
					datas.add(tc);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return datas;
		}
}
