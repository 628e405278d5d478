package com.elrinix.chang.base.http.core;

/**
 * The answer to a request: the parsed response, or the failure.
 */
public interface ResponseListener {

    void onResponse(Object response);

    void onFailed(Exception e);
}
