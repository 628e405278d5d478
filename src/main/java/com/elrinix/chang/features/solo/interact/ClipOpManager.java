package com.elrinix.chang.features.solo.interact;

import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.uc.common.util.thread.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Operations on clips (liking), sent to the server; clipOps holds the clips operated on, by item id.
 */
public class ClipOpManager {

    public enum OP_TYPE {
        like
    }

    public interface ClipOpCallBack {
        void onSuccess(int likeStatus);

        void onFail();
    }

    private static final ClipOpManager sInstance = new ClipOpManager();

    public final Map<String, ClipOpInfo> clipOps = new HashMap<>();

    public static ClipOpManager getInstance() {
        return sInstance;
    }

    /**
     * op: 1 like, 3 unlike, by the signed-in user on the clip of userId. The server answers the clip's like
     * status and count, which the info takes; callback, on the main thread, may be null.
     */
    public void operate(String scene, OP_TYPE type, final ClipOpInfo info, String userId, int op, final ClipOpCallBack callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("data", new JSONObject().put("userId", AccountManager.getInstance().getAccountId())
                    .put("ownerId", userId).put("itemId", info.itemId).put("op", op).put("scene", scene).put("type", type.name()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        clipOps.put(info.itemId, info);
        HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.CLIP_OP, body).build()).build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject data = null;
                try {
                    JSONObject answer = new JSONObject((String) result);
                    data = answer.optInt("status") == 200000 ? answer.getJSONObject("data") : null;
                } catch (JSONException e) {
                    // An unreadable answer is a failure.
                }
                final JSONObject clip = data;
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        if (clip == null) {
                            if (callback != null) {
                                callback.onFail();
                            }
                            return;
                        }
                        info.likeStatus = clip.optInt("likeStatus");
                        info.likeCount = clip.optInt("likeCount");
                        if (callback != null) {
                            callback.onSuccess(info.likeStatus);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                if (callback != null) {
                    TaskScheduler.post(2, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail();
                        }
                    });
                }
            }
        });
    }
}
