/*
 * Builds a ResponseHeadErr from a JSON body by copying its "errcode" and "desc" fields; a null
 * body gives null instead of an object.
 */
package com.soltelor.app.model.protocol.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHeadErr implements Serializable {
	private static final long	serialVersionUID	= 2765415454873373801L;
	public int					mErrcode			= 0;
	public String				mDesc				= null;

	public static ResponseHeadErr getObj(JSONObject body) throws JSONException {
		ResponseHeadErr object = null;
		if (body == null) return object;
        object = new ResponseHeadErr();
		try {
			// The opt reads do not throw for absent keys, so a missing code becomes 0 and a
			// missing description becomes an empty string.
			object.mErrcode = body.optInt("errcode");
			object.mDesc = body.optString("desc");
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(ResponseHeadErr.class.getSimpleName());
		}
		return object;
	}

}
