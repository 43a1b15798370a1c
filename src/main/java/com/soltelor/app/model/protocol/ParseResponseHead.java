/*
 * Counts a response as good only when it has no errcode key; a null object throws inside the try
 * and counts as bad.
 */
package com.soltelor.app.model.protocol;

import org.json.JSONObject;

public class ParseResponseHead {
	static public boolean parseHead(JSONObject json) {
		boolean result = false;
		try {
			if (!json.has("errcode")) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
