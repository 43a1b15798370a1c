/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.util.OSSToolKit): the request signature
 * "OSS <ak>:<base64 of HMAC-SHA1 of the content with sk>".
 */
package com.aliyun.mbaas.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

	public static String generateToken(String ak, String sk, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(sk.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
			byte[] sig = mac.doFinal(content.getBytes(Charset.forName("UTF-8")));
			return "OSS " + ak + ":" + Base64.encodeToString(sig, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
