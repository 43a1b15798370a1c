/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.http;

/** The answer of HttpUtils.sendSync. The body is read in whole, so readString may be called again. */
public class ResponseStream {

    private final int statusCode;
    private final String body;

    public ResponseStream(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String readString() {
        return body;
    }

    /** The body was read in whole, so there is nothing left open. */
    public void close() {
    }
}
