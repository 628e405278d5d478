/*
 * Uploads a take: builds a JSON body whose data carries the signed-in account id, the song id, the
 * duration and the file's audio as given by SoloRecorder.base64, sends it to SOLO_CLIP_POST and
 * turns the answer into a PostResponseInfo. Every outcome reaches the caller through answer, where
 * a null info means failure and a filled one means the post went through.
 */
package com.elrinix.chang.features.solo.card;

import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.features.solo.ClipPostResponseInfo;
import com.elrinix.chang.features.solo.record.SoloRecorder;
import com.elrinix.xlib.json.JsonUtil;
import com.uc.common.util.thread.TaskScheduler;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Posts a take to the server, which answers a ClipPostResponseInfo whose data (JSON) names the posted audio.
 */
public class AudioPoster implements IAudioPoster {

    @Override
    public void post(final String songId, final String filePath, long durationMs, final PostCallback callback) {
        JSONObject body = new JSONObject();
        // Building the body can throw, from JSONObject.put or from reading the file; any exception
        // fails the post at once and no request is sent.
        try {
            body.put("data", new JSONObject().put("userId", AccountManager.getInstance().getAccountId())
                    .put("songId", songId).put("duration", durationMs).put("audio", SoloRecorder.base64(filePath)));
        } catch (Exception e) {
            answer(callback, null);
            return;
        }
        HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.SOLO_CLIP_POST, body).build()).build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object responseText) {
                ClipPostResponseInfo response = JsonUtil.parseObject((String) responseText, ClipPostResponseInfo.class);
                // Anything but a parsed response with status 200000 and a data string counts as a
                // failure.
                if (response == null || response.status != 200000 || response.data == null) {
                    answer(callback, null);
                    return;
                }
                // data is a JSON string that is parsed twice: into the typed Data for ugcStatus,
                // and into a generic object for the audio and storage ids.
                response.decodeData = JsonUtil.parseObject(response.data, ClipPostResponseInfo.Data.class);
                PostResponseInfo info = new PostResponseInfo();
                com.alibaba.fastjson.JSONObject data = JsonUtil.parseObject(response.data, com.alibaba.fastjson.JSONObject.class);
                info.audioId = data.getString("audioId");
                info.ossId = data.getString("ossId");
                // The song id and file path come from the request, not the answer, so the caller
                // can match the info to its take.
                info.songId = songId;
                info.postFilePath = filePath;
                info.ugcStatus = response.decodeData.ugcStatus;
                answer(callback, info);
            }

            @Override
            public void onFailure(int statusCode, String errorDesc, IOException e) {
                answer(callback, null);
            }
        });
    }

    private static void answer(final PostCallback callback, final PostResponseInfo info) {
        // Both success and failure are delivered through TaskScheduler rather than straight from
        // post or the HTTP callback.
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    callback.onPosted(info);
                } else {
                    callback.onFailed();
                }
            }
        });
    }
}
