/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP over HttpURLConnection. send and download run on a background thread and call back on the
 * main looper; sendSync blocks the calling thread. Query-string parameters always go into the URL;
 * a POST carries the body parameters as a form, or as multipart/form-data once a file is added.
 * Responses are never cached, which is what the callers ask for with configCurrentHttpCacheExpiry(0).
 */
public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    /** Nothing is cached here, so every request is fresh whatever the expiry (callers pass 0). */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        // xUtils keeps GET responses in an in-memory cache for the expiry given here; this stub
        // ignores the value whatever it is.
        return this;
    }

    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Nothing is returned here, so a request can't be cancelled once sent, unlike xUtils,
        // whose send gives back an HttpHandler for that.
        postStart(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each request is tried once in this stub, unlike xUtils, which retries a
                    // failed connection through its retry handler.
                    ResponseStream stream = sendSync(method, url, params);
                    if (stream.getStatusCode() >= 300) {
                        String msg = "HTTP " + stream.getStatusCode();
                        postFailure(callBack, new HttpException(msg), msg);
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    final T result = (T) stream.readString();
                    postSuccess(callBack, result);
                } catch (HttpException e) {
                    postFailure(callBack, e, e.getMessage());
                }
            }
        });
    }

    public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    /** Answers with the status and body of any response; throws only when no response came. */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = open(withQuery(url, params), params);
            // Only GET and POST exist in this stub's HttpMethod, unlike xUtils, whose enum also
            // has PUT, DELETE, HEAD and others.
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                writeBody(conn, params);
            }
            // An error status comes back as a normal ResponseStream here, unlike xUtils, whose
            // sendSync throws an HttpException for any status of 300 and above.
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : new String(readAll(in), charsetOf(conn));
            return new ResponseStream(status, body);
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Saves the body of a GET into target. With autoResume a non-empty target is continued from
     * its length (a 416 answer means it is complete already); with autoRename the file takes the
     * name that the server gives in Content-Disposition, if any.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        // As with send, no handler comes back, so a running download can't be stopped, unlike
        // xUtils, which returns an HttpHandler.
        postStart(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    long have = autoResume && file.exists() ? file.length() : 0;
                    conn = open(url, null);
                    if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
                    int status = conn.getResponseCode();
                    if (status == 416 && have > 0) {
                        postSuccess(callBack, file);
                        return;
                    }
                    if (status >= 300) {
                        String msg = "HTTP " + status;
                        postFailure(callBack, new HttpException(msg), msg);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, status == 206);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (autoRename) {
                        String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) file = renamed;
                        }
                    }
                    postSuccess(callBack, file);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private <T> void postStart(final RequestCallBack<T> callBack) {
        if (callBack == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
        if (callBack == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        if (callBack == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private HttpURLConnection open(String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        if (params != null) {
            for (NameValuePair header : params.getHeaders()) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }
        }
        return conn;
    }

    private static String withQuery(String url, RequestParams params) throws IOException {
        if (params == null || params.getQueryStringParams().isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        sb.append(encodeForm(params.getQueryStringParams()));
        return sb.toString();
    }

    private static String encodeForm(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
            if (pair.getValue() != null) sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
        }
        return sb.toString();
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        byte[] body;
        if (params != null && !params.getFileParams().isEmpty()) {
            String boundary = "----xutils" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipart(params, boundary);
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            body = params == null ? new byte[0] : encodeForm(params.getBodyParams()).getBytes(CHARSET);
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static byte[] multipart(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (NameValuePair pair : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                    + "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
            if (pair.getValue() != null) out.write(pair.getValue().getBytes(CHARSET));
            out.write("\r\n".getBytes(CHARSET));
        }
        for (Object[] part : params.getFileParams()) {
            File file = (File) part[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        return out.toByteArray();
    }

    private static Charset charsetOf(HttpURLConnection conn) {
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // An unknown charset name falls back to UTF-8.
                    }
                }
            }
        }
        return Charset.forName(CHARSET);
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) return null;
        int i = disposition.indexOf("filename=");
        if (i < 0) return null;
        String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
        name = new File(name).getName();
        return name.length() == 0 ? null : name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
