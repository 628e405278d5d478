/*
 * Pairs a server path with a JSON body and, on build, turns the body into text, giving the Request
 * whose path and body HttpExecutor reads. Request's fields are package-private, so only code in
 * this package can read them.
 */
package com.elrinix.chang.base.http;

import org.json.JSONObject;

/**
 * Builds a request to a path of the app's server with a JSON body.
 */
public class HttpRequestBuilder {

    public static final class Request {
        final String path;
        final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final String mPath;
    private final JSONObject mBody;

    private HttpRequestBuilder(String path, JSONObject body) {
        mPath = path;
        mBody = body;
    }

    public static HttpRequestBuilder create(String path, JSONObject body) {
        return new HttpRequestBuilder(path, body);
    }

    public Request build() {
        return new Request(mPath, mBody.toString());
    }
}
