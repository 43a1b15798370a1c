/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.exception;

/** Passed to RequestCallBack.onFailure and thrown by HttpUtils.sendSync when a request fails. */
public class HttpException extends Exception {

    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
