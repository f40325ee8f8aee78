// Stand-in for the outside xUtils library, written from this project's callers only.
package com.lidroid.xutils.http.client;

/** Holds the request methods HttpUtils.send accepts. */
public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
