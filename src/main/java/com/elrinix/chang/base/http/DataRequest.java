package com.elrinix.chang.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrinix.xlib.log.AppLogger;
import com.uc.common.util.thread.TaskScheduler;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Sends {"data": data} to a path of the app's server and hands the "data" of a successful answer (status 200000)
 * to the main thread; other answers and failures are logged.
 */
public class DataRequest {

    public interface Callback {
        void onData(JSONObject data);
    }

    public static void post(final String path, Map<String, ?> data, final Callback callback) {
        org.json.JSONObject body = new org.json.JSONObject(Collections.singletonMap("data", new org.json.JSONObject(data)));
        HttpExecutor.newCall(HttpRequestBuilder.create(path, body).build()).build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                final JSONObject answer = JSON.parseObject((String) result);
                if (answer.getIntValue("status") != 200000) {
                    AppLogger.warn("DataRequest", path + " answered " + result);
                    return;
                }
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        callback.onData(answer.getJSONObject("data"));
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                AppLogger.warn("DataRequest", path + " failed: " + errorCode + " " + error);
            }
        });
    }
}
