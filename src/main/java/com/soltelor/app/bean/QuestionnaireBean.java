/*
 * Serializable response holding a result code and a ResultUrl with four text links: intact, diet,
 * sport and condition.
 */
package com.soltelor.app.bean;

import java.io.Serializable;

public class QuestionnaireBean implements Serializable{

	private static final long serialVersionUID = 1910784970556061405L;

	/** 响应代码 */
	public int code;
	/** 结果链接 */
	public   QuestionnaireBean.ResultUrl result;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public  QuestionnaireBean.ResultUrl getResult() {
		return result;
	}
	public void setResult( QuestionnaireBean.ResultUrl result) {
		this.result = result;
	}
	@Override
	public String toString() {
		// Builds the text by calling result.toString(), so a result must be set before this is
		// called.
		return "json:{code:"+code+",result:"+result.toString()+"}";
	}
	
	/**
	 * Inner, non-static class, so each ResultUrl needs an enclosing QuestionnaireBean instance to
	 * be created.
	 */
	public class ResultUrl{
		public String intact;
		public String diet;
		public String sport;
		public String condition;
		public String getIntact() {
			return intact;
		}
		public void setIntact(String intact) {
			this.intact = intact;
		}
		public String getDiet() {
			return diet;
		}
		public void setDiet(String diet) {
			this.diet = diet;
		}
		public String getSport() {
			return sport;
		}
		public void setSport(String sport) {
			this.sport = sport;
		}
		public String getCondition() {
			return condition;
		}
		public void setCondition(String condition) {
			this.condition = condition;
		}
		@Override
		public String toString() {
			return "result:{intact:,"+intact+",diet:"+diet+"sport:,"+sport+",condition:"+condition+"}";
		}
	}
	
}
