/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.model.OSSException).
 */
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
