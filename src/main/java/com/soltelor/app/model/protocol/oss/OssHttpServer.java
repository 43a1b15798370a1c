/*
 * Uploads local image files to an OSS bucket through the Aliyun mobile OSS SDK, keeping the bucket
 * and the latest upload handle in static fields. initOssClient must run first. It gives the SDK
 * the context, decrypts the access key pair with the supplied key, installs a global token
 * generator built from that pair, and then creates the bucket. After that, doUploadFile builds an
 * OSSFile in the bucket, starts a background upload, and routes the outcome to a
 * ReturnRequestResult. cancleDownTask can stop the most recent upload.
 */
package com.soltelor.app.model.protocol.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.storage.TaskHandler;
import com.aliyun.mbaas.oss.util.OSSToolKit;
import com.soltelor.app.utils.AESUtil;
import com.lidroid.xutils.util.LogUtils;

public class OssHttpServer {
	
	 /**
	  * This stays null until initBucket runs. initOssFile builds every OSSFile on it, so uploading
	  * before initialisation passes a null bucket to the SDK.
	  */
	 private  static OSSBucket bucket;
	 /**
	  * Each new upload replaces this handle, so only the most recent task can be cancelled.
	  */
	 private static TaskHandler	taskHandler;
	 
	
	
	/**
	 * 当服务端返回之后,调用这个方法对OSSClient框架设置信息
	 * 
	 * @param context
	 * @param ossKey
	 * @param key 解密ak和sk用的key
	 */
	public static void initOssClient(Context context, OssKey ossKey,String key) {
		// 初始化OSS ANDROID SDK
		OSSClient.setApplicationContext(context);
		LogUtils.d("---->原始ak:"+ossKey.getAk()+"   原始sk:"+ossKey.getSk());
		LogUtils.d("----->initOssClient");
		 initGlobalDefaultTokenGenerator(AESUtil.decrypt(key, ossKey.getAk()), AESUtil.decrypt(key, ossKey.getSk()));
		 initBucket(ossKey.getBucket(),ossKey.getCnName());
	}
	
	/**
	 * 创建私有的OSSBucket对象并设置其host
	 * 
	 * @param ossBucketName
	 * @param cnName
	 */
	public static void initBucket(final String ossBucketName,String cnName) {
		LogUtils.d("----->ossBucketName:"+ossBucketName+"  cname:"+cnName);
		bucket = new OSSBucket(ossBucketName);
		bucket.setBucketHostId(cnName);
		bucket.setBucketACL(AccessControlList.PRIVATE);
		
	}
	
	/**
	 * 初始化TokenGenerator
	 */
	public static void initGlobalDefaultTokenGenerator(final String ak, final String sk) {
		/** 1. 初始化TokenGenerator */
		TokenGenerator tokenGenerator = new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders, String resource) {
				// The string to sign joins the method, MD5, content type and date with newlines.
				// It then appends the OSS headers and the resource with no separator between them.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(ak, sk, content);
			}
		};

		/** 2. 初始化`globalDefaultTokenGenerator`. */
		OSSClient.setGlobalDefaultTokenGenerator(tokenGenerator);
		// New objects default to public-read access, even though initBucket marks the bucket
		// object as private.
		OSSClient.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
	}

	/**
	 * 上传文件到oss上,在上传文件之前必须先调用initOssClient(Context context, OssKey ossKey,String
	 * key)完成OSSClient框架、TokenGenerator和Bucket的初始化,否则会报错
	 * 
	 * @param originPath 上传文件的本地路径
	 * @param filePath 文件在服务端的存储路径
	 */
	public static void doUploadFile(String originPath,String filePath,final AESUtil.ReturnRequestResult returnRequestResult)
			throws Exception {
		OSSFile ossFile = initOssFile(originPath, filePath);
		handleUploadFile(returnRequestResult, ossFile);
	}

	private static void handleUploadFile(final AESUtil.ReturnRequestResult returnRequestResult,
	                                     OSSFile ossFile) {
		taskHandler = ossFile.uploadInBackground(new SaveCallback() {
			@Override
			public void onSuccess(final String objectKey) {
				// On success the caller receives the object key of the stored file. On failure it
				// receives the same key instead of the exception details.
				returnRequestResult.valueOnSuccess(objectKey);
			}

			@Override
			public void onProgress(String objectKey, int byteCount,
					int totalSize) {
			}

			@Override
			public void onFailure(final String objectKey, OSSException ossException) {
				getExceptionInfomation(ossException);
				returnRequestResult.valueOnFailure(objectKey);
				LogUtils.d("------>pic upload failure:" + objectKey + " "
						+ ossException);
			}
		});
	}

	private static OSSFile initOssFile(String originPath,
			String filePath) {
		OSSFile ossFile = new OSSFile(bucket, filePath);
		LogUtils.d("---->filePath==" + filePath + "--originPath==" + originPath);
		ossFile.setUploadFilePath(originPath, ConstantData.FILE_TYPE);
		ossFile.enableUploadCheckMd5sum();
		return ossFile;
	}
	
	private static void getExceptionInfomation(final OSSException e) {
		e.printStackTrace();
	}

	/**
	 * cancel task
	 */
	public static void cancleDownTask() {
		// taskHandler is null until the first upload starts, so cancelling before any upload does
		// nothing.
		if (taskHandler != null) {
			taskHandler.cancel();
		}
	}

}
