/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.model.AccessControlList).
 */
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
	PRIVATE, PUBLIC_READ
}
