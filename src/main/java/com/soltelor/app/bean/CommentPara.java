/*
 * Serializable holder passing a topic id and parent id between screens.
 */
package com.soltelor.app.bean;

import java.io.Serializable;

/**
 * 评论作为参数传递
 * 
 * 
 */

public class CommentPara implements Serializable {

	private static final long serialVersionUID = 1L;
	public int topicId;
	public int parentId;
}
