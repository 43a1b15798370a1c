/*
 * Callback asking to show comment input for an adapter row and view.
 */
package com.soltelor.app.control.iinterface.common;

import android.view.View;
import android.widget.BaseAdapter;

public interface OnItemCommentListener {
	void showCommentInput(boolean isReply, BaseAdapter adapter, int position, View baseView);
}
