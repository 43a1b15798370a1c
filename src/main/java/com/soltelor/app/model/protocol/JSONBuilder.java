/*
 * Base for parsers that build a T from a JSONObject, with a root key that subclasses can set.
 */
package com.soltelor.app.model.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONBuilder<T>{
	protected  String root = "";
	public void setRoot(String root){
		this.root = root;
	}
	public abstract T build(JSONObject body) throws JSONException;
}
