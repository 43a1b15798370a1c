/*
 * Holds the week's ranking as a list of users, each with only an avatar URL, so the order of the
 * list is the only ranking information kept.
 */
package com.soltelor.app.model.data.task;

import java.io.Serializable;
import java.util.List;

/**
 * 小组本周记录排行（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"list":[{"iconurl"}]}
 */
public class WeekRecordRankRes implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<UserItem> list;

	/**
	 * null when the list key is missing.
	 */
	public List<UserItem> getList() {
		return list;
	}

	public void setList(List<UserItem> list) {
		this.list = list;
	}

	/** 上榜的用户 */
	public static class UserItem implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 头像 */
		private String iconurl;

		public String getIconurl() {
			return iconurl;
		}

		public void setIconurl(String iconurl) {
			this.iconurl = iconurl;
		}
	}
}
