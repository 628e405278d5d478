package com.elrinix.chang.features.solo.interact;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;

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
        clipOps.put(info.itemId, info);
        ApiCall.post(ApiPath.CLIP_OP, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject clip) {
                if (status != 200000) {
                    if (callback != null) {
                        callback.onFail();
                    }
                    return;
                }
                info.likeStatus = clip.getIntValue("likeStatus");
                info.likeCount = clip.getIntValue("likeCount");
                if (callback != null) {
                    callback.onSuccess(info.likeStatus);
                }
            }
        }, "ownerId", userId, "itemId", info.itemId, "op", op, "scene", scene, "type", type.name());
    }
}
