package com.elrinix.chang.base.http;

import com.elrinix.chang.base.AppSettings;
import com.elrinix.xlib.network.http.call.CallBuilder;

/**
 * Sends requests to the app's server, whose address is the setting "server_url".
 */
public class HttpExecutor {

    public static CallBuilder newCall(HttpRequestBuilder.Request request) {
        return new CallBuilder(AppSettings.get("server_url") + request.path, request.body);
    }
}
