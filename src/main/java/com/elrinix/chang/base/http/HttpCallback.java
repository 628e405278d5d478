package com.elrinix.chang.base.http;

import java.io.IOException;

/**
 * The answer to a request, called back off the main thread: the response text, or the failure.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(Object result);

    public abstract void onFailure(int errorCode, String error, IOException exception);
}
