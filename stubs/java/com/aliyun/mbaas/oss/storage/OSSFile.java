/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.storage.OSSFile): no network work. An
 * upload copies the local file, on a background thread, to <folder>/<bucket>/<object key>, the
 * folder being system property oss.dir or else "oss" in the application's files folder, and
 * reports through the SaveCallback.
 */
package com.aliyun.mbaas.oss.storage;

import android.content.Context;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class OSSFile {

	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadFilePath;
	/**
	 * The content type is stored here but never read, so the local copy keeps no record of it,
	 * whereas the real SDK sends it with the upload.
	 */
	private String contentType;
	private boolean checkMd5sum;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String filePath, String contentType) {
		this.uploadFilePath = filePath;
		this.contentType = contentType;
	}

	public void enableUploadCheckMd5sum() {
		this.checkMd5sum = true;
	}

	public TaskHandler uploadInBackground(final SaveCallback callback) {
		final TaskHandler handler = new TaskHandler();
		new Thread() {
			public void run() {
				try {
					upload(handler, callback);
					callback.onSuccess(objectKey);
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
				}
			}
		}.start();
		return handler;
	}

	private void upload(TaskHandler handler, SaveCallback callback) throws IOException, NoSuchAlgorithmException {
		File src = new File(uploadFilePath);
		File dest = new File(new File(storageRoot(), bucket.getBucketName()), objectKey);
		File parent = dest.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot make " + parent);
		}
		int total = (int) src.length();
		MessageDigest sent = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			int done = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				if (handler.isCancelled()) {
					throw new IOException("cancelled");
				}
				out.write(buf, 0, n);
				sent.update(buf, 0, n);
				done += n;
				callback.onProgress(objectKey, done, total);
			}
		} finally {
			in.close();
			out.close();
		}
		if (checkMd5sum && !Arrays.equals(sent.digest(), md5(dest))) {
			dest.delete();
			throw new IOException("md5 of the stored object differs");
		}
	}

	private static byte[] md5(File f) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return md.digest();
	}

	private static File storageRoot() {
		String dir = System.getProperty("oss.dir");
		if (dir != null) {
			return new File(dir);
		}
		Context context = OSSClient.getApplicationContext();
		return new File(context.getFilesDir(), "oss");
	}
}
