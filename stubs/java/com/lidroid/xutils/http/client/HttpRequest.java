/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.http.client;

/** Holds the request methods that HttpUtils sends. */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
