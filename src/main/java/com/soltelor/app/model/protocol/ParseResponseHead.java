package com.soltelor.app.model.protocol;

import org.json.JSONObject;

public class ParseResponseHead {
	/**
	 * Success means no errcode key. A null object throws inside the try and yields false.
	 */
	static public boolean parseHead(JSONObject jsntemp) {
		boolean result = false;
		try {
			if (!jsntemp.has("errcode")) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
