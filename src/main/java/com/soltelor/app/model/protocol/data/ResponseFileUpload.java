/*
 * Converts a JSON response body into a ResponseFileUpload by reading two URL strings from its
 * nested "file" object; a null body gives null, and any failure while reading is rethrown as a
 * JSONException.
 */
package com.soltelor.app.model.protocol.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFileUpload implements Serializable {
	private static final long	serialVersionUID	= 2760446687292564046L;
	public String				mImgurl				= null;
	public String				mIconurl			= null;

	public static ResponseFileUpload getObj(JSONObject body) throws JSONException {
		ResponseFileUpload object = null;
		if (body == null) return object;
        object = new ResponseFileUpload();
		try {
			JSONObject file = null;
			file = body.optJSONObject("file");
			// If "file" is absent, optJSONObject returns null and this line throws, so the catch
			// turns it into a JSONException.
			object.mImgurl = file.optString("imgurl");
			object.mIconurl = file.optString("iconurl");
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(ResponseFileUpload.class.getSimpleName());
		}
		return object;
	}

}
