/*
 * Parses a server page of weight records into a serializable container: the next-page value plus a
 * list of entries with id, image URLs, time and weight. The outer getInstance walks the list array
 * and delegates each element to WeightRecordModel.getInstance. Entries that are not JSON objects
 * are dropped. If the input or its list array is missing, or any exception occurs, the whole
 * result is null.
 */
package com.soltelor.app.model.data.tools;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *服务器端返回的减肥记录数据模型 
 *
 */
public class DataWeightRecord  implements Serializable {

	private static final long serialVersionUID = -3038395915937282545L;
	
	private static final String Tag = DataWeightRecord.class.getSimpleName(); 
	
	/**
	 * Holds the next field of the response, or 0 when that key is absent.
	 */
	public int mNext = 0;
	
	/**
	 * The capacity of 10 is only an initial size. The list grows as entries are added.
	 */
	public ArrayList<WeightRecordModel> mWeightRecordList = new ArrayList<WeightRecordModel>(10);
	


	public static class WeightRecordModel implements Serializable {
		private static final long serialVersionUID = 6063418804181785195L;
		public int mId;
		public String mIconUrl = null;
		public String mImgUrl = null;
		public String mTime = null;
		public double mWeight; 
		public WeightRecordModel(){
			super();
		}
		
		public ContentValues getContentValues()
		{
			ContentValues cv = new ContentValues();
			
			
			return cv;
		}
		
		/**
		 * WeightRecordModel 分析服务器返回的数据封装为WeightRecordModel type.
		 * @param jsonString server return data
		 * @return WeightRecordModel type,if jsonString is null return NULL.
		 * @throws JSONException 将要解析的内容与JsonObject不符合时
		 */
		
		public static WeightRecordModel getInstance(JSONObject jsonString) throws JSONException {
			WeightRecordModel instance = null;
			// A null object, which optJSONObject gives for non-object array elements, yields null
			// instead of an exception.
			if (jsonString != null) {
			
				instance = new WeightRecordModel();
				try {
					instance.mId = jsonString.optInt("id");
					instance.mIconUrl = jsonString.optString("iconurl");
					instance.mImgUrl = jsonString.optString("imgurl");
					instance.mTime = jsonString.optString("ctime");
					// optDouble returns NaN, not 0, when nowweight is missing or not numeric.
					instance.mWeight = jsonString.optDouble("nowweight");
				} catch (Exception e) {
					e.printStackTrace();
					// The exception carries only the class's simple name as its message.
					throw new JSONException(Tag);
				}
				
				
			}
			
			return instance;
		}
		

		
	}
	
	/**
	 * DataWeightRecord 分析服务器返回的数据封装为DataWeightRecord type.
	 * @param jsonString server return data
	 * @return DataWeightRecord type,if jsonString is null return NULL or done return NULL
	 */
	public static DataWeightRecord getInstance(JSONObject jsonString) {
		DataWeightRecord result = null;
		
		if (jsonString == null) {
			return result;
			}
		
		// If list is missing or not an array, the method returns null rather than an empty
		// container.
		JSONArray body = jsonString.optJSONArray("list");
		if (body == null) {
			return result;
			}
		result = new DataWeightRecord();
		
		try {
			result.mNext = jsonString.optInt("next");
			for (int i = 0; i < body.length(); i++) {
				JSONObject obj = body.optJSONObject(i);
				WeightRecordModel item = WeightRecordModel.getInstance(obj);
				// Null items come from elements that are not objects. They are skipped, so the
				// list can be shorter than the array: three elements with one bare number give two
				// entries.
				if (item != null) {
					result.mWeightRecordList.add(item);
				}
			}
		} catch (Exception e) {
			// Any failure discards the entries already parsed and yields null.
			result = null;
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	

}
