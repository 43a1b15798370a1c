/*
 * Holds one shake result: only the result object with its descr text is mapped, and there is no
 * field for a code key.
 */
package com.soltelor.app.model.data.shake;

import java.io.Serializable;

/**
 * 摇一摇奖励（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"descr":"摇到的任务"}}
 */
public class ShakeDialogBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 摇到的任务 */
		private String descr;

		/**
		 * null when the answer has no descr.
		 */
		public String getDescr() {
			return descr;
		}

		public void setDescr(String descr) {
			this.descr = descr;
		}
	}
}
