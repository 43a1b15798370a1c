package com.soltelor.app.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture into a cache file. The bytes go to a temporary file beside it first, so a
 * broken download never leaves a partial picture under the cache name.
 */
public class HttpDownloadPic {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/** 下载 url 到 cacheFile；出错或服务器不是 200 时抛 IOException，cacheFile 不会生成 */
	public void downloadPic(File cacheFile, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		File tmp = new File(cacheFile.getPath() + ".tmp");
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("download " + url + ": HTTP " + code);
			}
			File dir = cacheFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8 * 1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
			if (!tmp.renameTo(cacheFile)) {
				throw new IOException("cannot write " + cacheFile);
			}
		} finally {
			tmp.delete();
			conn.disconnect();
		}
	}
}
