/*
 * Callback contract: one method takes a trend to open a comment input, the other takes an existing
 * comment to open a reply input.
 */
package com.soltelor.app.ui3;

import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;

/**
 * Trend界面评论
 * 
 * 
 */
public interface onTrendCommentListener {

	public abstract void showCommentInput(TrendsModel trendsModel);

	public abstract void showCommentReplyInput(TrendsComment trendsComment);

}
