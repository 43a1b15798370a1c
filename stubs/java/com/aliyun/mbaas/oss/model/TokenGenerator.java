/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.model.TokenGenerator).
 */
package com.aliyun.mbaas.oss.model;

public interface TokenGenerator {
	String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
			String resource);
}
