/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one request: query-string pairs go into the URL (for GET and POST alike), body
 * pairs into a form body, files into a multipart body, headers onto the request.
 */
public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    /** Each entry is {String name, File file}. */
    public List<Object[]> getFileParams() {
        return fileParams;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }
}
