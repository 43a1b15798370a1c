/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.OSSClient): storage cannot be reached
 * here. Keeps the settings; uploads go to a local folder (see storage.OSSFile).
 */
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.TokenGenerator;

public class OSSClient {

	private static Context applicationContext;
	private static TokenGenerator tokenGenerator;
	private static AccessControlList globalDefaultACL;

	public static void setApplicationContext(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		tokenGenerator = generator;
	}

	public static void setGlobalDefaultACL(AccessControlList acl) {
		globalDefaultACL = acl;
	}
}
