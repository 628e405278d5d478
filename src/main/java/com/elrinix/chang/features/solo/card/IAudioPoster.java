package com.elrinix.chang.features.solo.card;

import java.io.Serializable;

/**
 * Posts a sung take.
 */
public interface IAudioPoster {

    /** Hears the post's answer on the main thread. */
    interface PostCallback {
        void onPosted(PostResponseInfo info);

        void onFailed();
    }

    /** What the server answered to a post. */
    class PostResponseInfo implements Serializable {
        public String audioId;
        public String songId;
        public String ossId;
        public String postFilePath;
        public int ugcStatus;
    }

    /** Uploads the take (a WAV file) of the song. */
    void post(String songId, String filePath, long durationMs, PostCallback callback);
}
