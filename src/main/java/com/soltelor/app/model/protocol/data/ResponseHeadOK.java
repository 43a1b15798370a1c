/*
 * Reads a success header from a JSON body into code, description and id fields, and returns null
 * when the body is null.
 */
package com.soltelor.app.model.protocol.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHeadOK implements Serializable {
	private static final long	serialVersionUID	= 2760446687292564046l;
	public int					mCode				= 0;
	public String				mDesc				= null;
	public long					mID;

	public static ResponseHeadOK getObj(JSONObject body) throws JSONException {
		ResponseHeadOK object = null;
		if (body == null) return object;
        object = new ResponseHeadOK();
		try {
			object.mCode = body.optInt("code");
			object.mDesc = body.optString("desc");
			// The id is read as a long; if "id" is absent or not a number, it stays 0.
			object.mID = body.optLong("id");
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(ResponseHeadOK.class.getSimpleName());
		}
		return object;
	}

}
