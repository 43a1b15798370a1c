/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.http;

/** What RequestCallBack.onSuccess receives: the body text for String, the saved file for File. */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
