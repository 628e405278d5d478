package com.elrinix.chang.room.scene.proto.extra;

import com.elrinix.chang.features.solo.LeadingSingerInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A song of a sheet as the server sends it: a clip (url) of the song sung by its lead singers, with its lyric.
 */
public class SongInfo implements Serializable {
    public String id;
    public String name;
    public String lyric;
    public String audioId;
    public String url;
    public int sceneType;
    public int likeStatus;
    public int likeCount;
    public boolean noVoice;
    public String chord;
    public List<LeadingSingerInfo> leadingSingerInfo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAudioId() {
        return audioId;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<LeadingSingerInfo> getLeadingSingerInfo() {
        return leadingSingerInfo;
    }

    public boolean hasChord() {
        return chord != null && !chord.isEmpty();
    }

    public boolean isNoVoice() {
        return noVoice;
    }
}
