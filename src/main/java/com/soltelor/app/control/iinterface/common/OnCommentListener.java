/*
 * Single-method callback that receives a comment id string on success.
 */
package com.soltelor.app.control.iinterface.common;

public interface OnCommentListener {
	void onCommentSucess(String commentId);
}
