/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.storage.OSSBucket): names the local
 * folder the stand-in keeps the bucket's objects in.
 */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.AccessControlList;

public class OSSBucket {

	private final String bucketName;
	private String hostId;
	private AccessControlList acl;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setBucketACL(AccessControlList acl) {
		this.acl = acl;
	}
}
