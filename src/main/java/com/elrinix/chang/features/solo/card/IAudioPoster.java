package com.elrinix.chang.features.solo.card;

import java.io.Serializable;

/**
 * Posts a sung take.
 */
public interface IAudioPoster {

    /** What the server answered to a post. */
    class PostResponseInfo implements Serializable {
        public String audioId;
        public String songId;
        public String ossId;
        public String postFilePath;
        public int ugcStatus;
    }
}
