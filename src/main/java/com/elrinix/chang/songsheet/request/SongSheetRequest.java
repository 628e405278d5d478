/*
 * Fetches the list of song sheets. request() posts the page name as data.from to the song-sheet
 * path, parses the answer's data.list into SongSheetEntity objects, and reports either that list
 * or an exception to the listener. Both HTTP callbacks go through one helper, so success and
 * failure reach the listener the same way, on the main thread or on the network thread as the
 * caller asked.
 */
package com.elrinix.chang.songsheet.request;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.http.core.ResponseListener;
import com.elrinix.chang.songsheet.SongSheetEntity;
import com.elrinix.xlib.json.JsonUtil;
import com.elrinix.xlib.network.http.call.CallBuilder;
import com.uc.common.util.thread.TaskScheduler;

import java.io.IOException;

/**
 * Asks the server for the song sheets; the listener gets a List of {@link SongSheetEntity}.
 */
public class SongSheetRequest {

    private final String mFrom;

    /** from: the page asking, sent along with the request (may be null). */
    public SongSheetRequest(String from) {
        mFrom = from;
    }

    /**
     * secure: the request travels encrypted; onMainThread: the listener is called back on the main thread
     * rather than on the network thread.
     */
    public void request(final ResponseListener listener, boolean secure, final boolean onMainThread) {
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("data", new org.json.JSONObject().put("from", mFrom));
        } catch (org.json.JSONException e) {
            // A JSONException here is rethrown unchecked, so request() declares no checked
            // exception.
            throw new IllegalStateException(e);
        }
        CallBuilder callBuilder = HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.SONG_SHEETS, body).build());
        callBuilder.secure = secure;
        callBuilder.build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject answer = JsonUtil.parseObject((String) result, JSONObject.class);
                // A body that is not JSON, or a status other than 200000, becomes a failure
                // carrying the raw answer in its message.
                if (answer == null || answer.getIntValue("status") != 200000) {
                    answer(null, new IOException("bad answer: " + result));
                    return;
                }
                answer(JsonUtil.parseArray(answer.getJSONObject("data").getString("list"), SongSheetEntity.class), null);
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                // Without an exception from the network layer, one is built from the code and the
                // message; for example, 404 and "Not Found" give "404 Not Found".
                answer(null, exception != null ? exception : new IOException(errorCode + " " + error));
            }

            private void answer(final Object sheets, final Exception e) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            listener.onFailed(e);
                        } else {
                            listener.onResponse(sheets);
                        }
                    }
                };
                if (onMainThread) {
                    // Posted through TaskScheduler when the caller asked for the main thread;
                    // otherwise the listener runs at once on the thread that delivered the HTTP
                    // callback.
                    TaskScheduler.post(2, runnable);
                } else {
                    runnable.run();
                }
            }
        });
    }
}
