package com.elrinix.chang.features.solo.accompaniment.result;

import com.elrinix.chang.room.scene.proto.extra.SongInfo;

/**
 * Shows the result of a sung take.
 */
public interface ISoloResultViewDelegate {

    /** The judged take: the song, whether it won, its combo, and the post made of it. */
    class ResultInfo {
        public SongInfo singerInfo;
        public boolean won;
        public int combo;
        public String postId;
        public String postUrl;
        public int postCount;
    }
}
