/*
 * Holds a group's notice from a server answer: the top-level code and one Notice with the post
 * text and an update flag, left at null and 0 when absent.
 */
package com.soltelor.app.model.data.group;

import java.io.Serializable;

/**
 * 小组公告（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"post":"公告内容","update":1}}
 */
public class GroupNoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	/**
	 * Stays null unless setResult runs, so check it before calling getPost.
	 */
	private Notice result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Notice getResult() {
		return result;
	}

	public void setResult(Notice result) {
		this.result = result;
	}

	public static class Notice implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 公告内容 */
		private String post;
		/** 公告是否更新过 */
		private int update;

		public String getPost() {
			return post;
		}

		public void setPost(String post) {
			this.post = post;
		}

		public int getUpdate() {
			return update;
		}

		public void setUpdate(int update) {
			this.update = update;
		}
	}
}
