/*
 * Holds one page of trend tags: code plus a DynamicTagResult with a next flag and a list of
 * DynamicTagItem entries, each an id and a name.
 */
package com.soltelor.app.model.data.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * 动态标签列表（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"next":1,"list":[{"id","name"}]}}
 */
public class DynamicTagListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private DynamicTagResult result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public DynamicTagResult getResult() {
		return result;
	}

	public void setResult(DynamicTagResult result) {
		this.result = result;
	}

	public static class DynamicTagResult implements Serializable {
		private static final long serialVersionUID = 1L;
		private int next;
		/**
		 * Tags of this page in JSON order; stays null when the answer has no list, so check it
		 * before iterating.
		 */
		private List<DynamicTagItem> list;

		public int getNext() {
			return next;
		}

		public void setNext(int next) {
			this.next = next;
		}

		public List<DynamicTagItem> getList() {
			return list;
		}

		public void setList(List<DynamicTagItem> list) {
			this.list = list;
		}
	}

	/**
	 * Has the same id and name shape as DynamicBean.TagMap but is a separate class, so a value of
	 * one type cannot be assigned to the other.
	 */
	public static class DynamicTagItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
