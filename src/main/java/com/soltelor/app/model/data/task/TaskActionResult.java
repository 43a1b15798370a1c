/*
 * Holds the outcome of a task action as just a code and a desc text, with no other data.
 */
package com.soltelor.app.model.data.task;

import java.io.Serializable;

/**
 * 任务操作（删除、设置提醒）的结果（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":1成功,"desc":"说明"}
 */
public class TaskActionResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 1：成功 */
	private int code;
	private String desc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
