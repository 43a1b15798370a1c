/*
 * A serializable holder for two strings, sk and dt, each read and written through a plain getter
 * and setter.
 */
package com.soltelor.app.model.protocol.oss;

import java.io.Serializable;

public class CryptKey implements Serializable {

	private String sk;
	
	private String dt;
	
	public CryptKey(){}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}
	
}
