/*
 * Holds the current shake state, the shakes remaining and the rewards already won, with no field
 * for the answer's code.
 */
package com.soltelor.app.model.data.shake;

import java.io.Serializable;
import java.util.List;

/**
 * 当前摇一摇记录（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"number":剩余次数,"list":["摇到的奖励"]}}
 */
public class ShakeRewardBean implements Serializable {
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
		/** 摇一摇次数 */
		private int number;
		/** 摇到的奖励 */
		private List<String> list;

		/**
		 * number is 0 both when none remain and when the key is missing.
		 */
		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		/**
		 * Returns the stored list itself.
		 */
		public List<String> getList() {
			return list;
		}

		public void setList(List<String> list) {
			this.list = list;
		}
	}
}
