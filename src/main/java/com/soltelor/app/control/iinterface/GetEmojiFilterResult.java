/*
 * Callback interface with one method that receives a single result string.
 */
package com.soltelor.app.control.iinterface;

public interface GetEmojiFilterResult {

	void returnResult(String str);
}
