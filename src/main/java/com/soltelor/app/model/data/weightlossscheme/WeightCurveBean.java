/*
 * Holds one month of daily weights as a list whose position gives the day; there is no code field
 * and no date per entry.
 */
package com.soltelor.app.model.data.weightlossscheme;

import java.io.Serializable;
import java.util.List;

/**
 * 某月每天的体重（体重曲线）（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"list":[{"nowweight"}]}（第 k 项是该月第 k 天，没有记录的为 0）
 */
public class WeightCurveBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<MounthWeightData> list;

	/**
	 * Returns the stored list itself.
	 */
	public List<MounthWeightData> getList() {
		return list;
	}

	public void setList(List<MounthWeightData> list) {
		this.list = list;
	}

	/** 一天的体重 */
	public static class MounthWeightData implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 当天体重 */
		private float nowweight;

		/**
		 * A float keeps decimal weights such as 62.5.
		 */
		public float getNowweight() {
			return nowweight;
		}

		public void setNowweight(float nowweight) {
			this.nowweight = nowweight;
		}
	}
}
