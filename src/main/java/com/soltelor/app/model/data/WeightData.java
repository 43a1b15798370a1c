/*
 * Holds the user's weight progress parsed from a server answer: the top-level code and one Result
 * with the start weight, the goal weight, the amount already lost and the progress percentage.
 * Fields the JSON leaves out keep their Java defaults of 0 or null. loseWeight is a double while
 * the other weights are floats.
 */
package com.soltelor.app.model.data;

import java.io.Serializable;

/**
 * 用户体重进度（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"initWeight","targetWeight","loseWeight","tempo"}}
 */
public class WeightData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	/**
	 * Stays null unless setResult runs, so check it before reading any weight.
	 */
	private Result result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 初始体重 */
		private float initWeight;
		/** 目标体重 */
		private float targetWeight;
		/** 已减体重 */
		private double loseWeight;
		/** 进度（百分比） */
		private float tempo;

		public float getInitWeight() {
			return initWeight;
		}

		public void setInitWeight(float initWeight) {
			this.initWeight = initWeight;
		}

		public float getTargetWeight() {
			return targetWeight;
		}

		public void setTargetWeight(float targetWeight) {
			this.targetWeight = targetWeight;
		}

		public double getLoseWeight() {
			return loseWeight;
		}

		public void setLoseWeight(double loseWeight) {
			this.loseWeight = loseWeight;
		}

		public float getTempo() {
			return tempo;
		}

		public void setTempo(float tempo) {
			this.tempo = tempo;
		}
	}
}
