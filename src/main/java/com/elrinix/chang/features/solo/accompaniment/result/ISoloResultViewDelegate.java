package com.elrinix.chang.features.solo.accompaniment.result;

import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;

/**
 * Shows the result of a sung take.
 */
public interface ISoloResultViewDelegate {

    /** The judged take: the song, whether it won, its combo, its audio and the post made of it. */
    class ResultInfo {
        public SongInfo songInfo;
        public SongSheetEntity albumInfo;
        /** The server's judging (SoloResultResponseInfo) as JSON. */
        public String responseJson;
        public boolean hasVoice;
        public boolean success;
        /** The take (WAV) and the accompaniment it was sung to. */
        public String audioPath;
        public String accompanyPath;
        public boolean hasAligned;
        public long playProgress;
        public SongInfo singerInfo;
        public boolean won;
        public int combo;
        public String postId;
        public String postUrl;
        public int postCount;
    }
}
