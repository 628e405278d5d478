package com.elrinix.chang.features.solo.interact;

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

    /** op: 1 like, 3 unlike; callback may be null. */
    public void operate(String scene, OP_TYPE type, ClipOpInfo info, String userId, int op, ClipOpCallBack callback) {
    }
}
