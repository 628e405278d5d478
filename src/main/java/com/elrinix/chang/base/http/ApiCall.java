package com.elrinix.chang.base.http;

import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.xlib.json.JsonUtil;
import com.uc.common.util.thread.TaskScheduler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the app's server answered with {status, message, data}, called back on the main thread. The request's
 * data carries the signed-in user's id as userId.
 */
public class ApiCall {

    public interface Callback {
        /** status: the server's (200000 done) or -1 when it could not be reached; message: why it was not done. */
        void onAnswer(int status, String message, com.alibaba.fastjson.JSONObject data);
    }

    /** keyValues: the request's data, each key followed by its value. */
    public static void post(String path, final Callback callback, Object... keyValues) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", AccountManager.getInstance().getAccountId());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        JSONObject body = new JSONObject(Collections.singletonMap("data", new JSONObject(data)));
        HttpExecutor.newCall(HttpRequestBuilder.create(path, body).build()).build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                com.alibaba.fastjson.JSONObject answer = JsonUtil.parseObject((String) result, com.alibaba.fastjson.JSONObject.class);
                if (answer == null) {
                    onFailure(-1, "unreadable answer", null);
                    return;
                }
                deliver(callback, answer.getIntValue("status"), answer.getString("message"), answer.getJSONObject("data"));
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                deliver(callback, -1, AppContextHolder.getContext().getString(R.string.base_network_error), null);
            }
        });
    }

    private static void deliver(final Callback callback, final int status, final String message,
                                final com.alibaba.fastjson.JSONObject data) {
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                callback.onAnswer(status, message, data);
            }
        });
    }
}
