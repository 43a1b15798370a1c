/*
 * Sends blocking requests through HttpURLConnection and returns the response text. Every request
 * starts in open, which sets the timeouts, turns off caching and copies the head map into headers.
 * The POST paths then write a body through connect, and all paths finish in readResponse, which
 * checks the status, reads the body and always disconnects. Any IOException along the way reaches
 * handle, which sorts it into ConnectTimeoutException, ConnectException or a null result.
 * checkNet, isWIFI and isCMWAP read the active network and do not touch the request methods.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Blocking HTTP for the protocol tasks (they run on TaskManager workers). The head map goes out
 * as request headers. A POST with a map sends the values as a UTF-8 form; a POST with a file path
 * sends that file as multipart field "filedata" (a list: filedata1, filedata2, ...). The body of
 * a 2xx answer comes back as text, any other answer gives null. A timeout is thrown as ConnectTimeoutException, a refused or
 * unresolvable connection as ConnectException; other I/O failures give null.
 */
public class HttpUtil {

	/**
	 * 20 s bounds opening the connection and 30 s bounds each wait for data; either limit shows up
	 * as SocketTimeoutException, which is converted to ConnectTimeoutException.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/**
	 * Used to encode form values and multipart headers and to decode every response, whatever
	 * charset the server declares.
	 */
	private static final String CHARSET = "UTF-8";

	public static String requestByGet(Context context, String url, Map<String, ?> head)
			throws ConnectTimeoutException, ConnectException {
		try {
			return doGet(url, head);
		} catch (IOException e) {
			return handle(e);
		}
	}

	public static String requestByPost(Context context, String url, Map<String, ?> head,
			Map<String, ?> params) throws ConnectTimeoutException, ConnectException {
		try {
			return doPost(url, head, params);
		} catch (IOException e) {
			return handle(e);
		}
	}

	public static String requestByPost(Context context, String url, Map<String, ?> head,
			String filePath) throws ConnectTimeoutException, ConnectException {
		try {
			// A single file goes out under the plain name filedata, while the list overload
			// numbers its fields even for one file (filedata1).
			return postFiles(url, head, new String[] { "filedata" }, new String[] { filePath });
		} catch (IOException e) {
			return handle(e);
		}
	}

	/** Several files, sent as fields filedata1, filedata2, ... in list order. */
	public static String requestByPost(Context context, String url, Map<String, ?> head,
			List<String> filePaths) throws ConnectTimeoutException, ConnectException {
		// A null list throws NullPointerException here, before the try, so it never becomes a null
		// result; an empty list sends only the closing boundary.
		String[] names = new String[filePaths.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = "filedata" + (i + 1);
		}
		try {
			// toArray keeps list order, so names[i] pairs with the i-th path: three paths become
			// filedata1, filedata2, filedata3.
			return postFiles(url, head, names, filePaths.toArray(new String[names.length]));
		} catch (IOException e) {
			return handle(e);
		}
	}

	/**
	 * Timeouts and refused or unresolvable connections are rethrown as the callers tell them
	 * apart; any other I/O failure is printed and gives null (no answer).
	 */
	private static String handle(IOException e) throws ConnectTimeoutException, ConnectException {
		// ConnectTimeoutException is itself an IOException, so ones thrown by connect or
		// readResponse land here and are rethrown unchanged.
		if (e instanceof ConnectTimeoutException) {
			throw (ConnectTimeoutException) e;
		}
		if (e instanceof SocketTimeoutException) {
			throw new ConnectTimeoutException(e.getMessage());
		}
		if (e instanceof ConnectException) {
			throw (ConnectException) e;
		}
		// A host that cannot be resolved is reported like a refused connection.
		if (e instanceof UnknownHostException) {
			throw new ConnectException(e.getMessage());
		}
		// Anything else, such as a missing upload file, ends as null.
		e.printStackTrace();
		return null;
	}

	private static String doGet(String url, Map<String, ?> head) throws IOException {
		HttpURLConnection conn = open(url, head);
		conn.setRequestMethod("GET");
		return readResponse(conn);
	}

	private static String doPost(String url, Map<String, ?> head, Map<String, ?> params)
			throws IOException {
		HttpURLConnection conn = open(url, head);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + CHARSET);
		StringBuilder sb = new StringBuilder();
		// With params null, or holding only null values, the body is empty but the request is
		// still a POST.
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Pairs follow the map's iteration order, and values pass through String.valueOf:
				// {a=1, b=null, c="x y"} gives a=1&c=x+y.
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
			}
		}
		// The exact byte count must be known before connecting, because fixed-length mode must be
		// set first and the bytes written must match it.
		byte[] body = sb.toString().getBytes(CHARSET);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = connect(conn);
		os.write(body);
		os.close();
		return readResponse(conn);
	}

	private static String postFiles(String url, Map<String, ?> head, String[] names,
			String[] filePaths) throws IOException {
		String boundary = "----soltelor" + System.currentTimeMillis();
		HttpURLConnection conn = open(url, head);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Chunked mode streams the files without summing their sizes first or buffering the whole
		// body.
		conn.setChunkedStreamingMode(8 * 1024);
		OutputStream os = connect(conn);
		byte[] buf = new byte[8 * 1024];
		for (int i = 0; i < names.length; i++) {
			File file = new File(filePaths[i]);
			os.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + names[i] + "\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			// A missing file throws here after earlier parts are already written; handle turns it
			// into null.
			InputStream is = new FileInputStream(file);
			try {
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				is.close();
			}
			os.write("\r\n".getBytes(CHARSET));
		}
		os.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		os.close();
		return readResponse(conn);
	}

	/** 当前是否有可用的网络连接 */
	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否为 Wi-Fi */
	public static boolean isWIFI(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前是否经 cmwap 接入点上网（需走代理） */
	public static boolean isCMWAP(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only mobile networks are checked; their extra info is the access point name, lower-cased
		// so CMWAP and cmwap both match.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		String extra = info.getExtraInfo();
		return extra != null && extra.toLowerCase().contains("cmwap");
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		// A null context yields no network, so all three checks return false.
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static HttpURLConnection open(String url, Map<String, ?> head) throws IOException {
		// non-ASCII characters (Chinese text in a query) go out percent-encoded in UTF-8, as Android's own HTTP stack sends them
		HttpURLConnection conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		if (head != null) {
			for (Map.Entry<String, ?> entry : head.entrySet()) {
				if (entry.getValue() != null) {
					// Headers are set before doPost and postFiles set Content-Type, so a
					// Content-Type entry in head is overwritten; null values are skipped.
					conn.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return conn;
	}

	private static OutputStream connect(HttpURLConnection conn) throws IOException {
		try {
			return conn.getOutputStream();
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		}
	}

	private static String readResponse(HttpURLConnection conn) throws IOException {
		try {
			int code;
			try {
				// For GET this call sends the request; a timeout waiting for the status becomes
				// ConnectTimeoutException.
				code = conn.getResponseCode();
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException(e.getMessage());
			}
			// A 404 or 500 gives null without reading the error body.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4 * 1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toString(CHARSET);
		} finally {
			// Runs on every exit, including the null return and exceptions, releasing the
			// connection.
			conn.disconnect();
		}
	}
}
