package com.elrinix.chang.room.scene.proto.extra;

import com.elrinix.chang.features.solo.LeadingSingerInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A song of a sheet as the server sends it: a clip (url) of the song sung by its lead singers, with its lyric.
 * The sing page takes it as JSON too.
 */
public class SongInfo implements Serializable {
    public String id;
    public String name;
    public String lyric;
    public String lyricsTime;
    public String audioId;
    public String url;
    public String segmentDuration;
    public String playDuration;
    public int sceneType;
    public int likeStatus;
    public int likeCount;
    /** The signed-in user keeps the song among their favourites. */
    public boolean favorite;
    public boolean noVoice;
    /** The chord record (JSON). */
    public String chord;
    /** The beat record (JSON). */
    public String beat;
    public List<LeadingSingerInfo> leadingSingerInfo;
    public SongInfoExtra extend_data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setSegmentDuration(String segmentDuration) {
        this.segmentDuration = segmentDuration;
    }

    public void setPlayDuration(String playDuration) {
        this.playDuration = playDuration;
    }

    public List<LeadingSingerInfo> getLeadingSingerInfo() {
        return leadingSingerInfo;
    }

    public void setLeadingSingerInfo(List<LeadingSingerInfo> leadingSingerInfo) {
        this.leadingSingerInfo = leadingSingerInfo;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setLyricsTime(String lyricsTime) {
        this.lyricsTime = lyricsTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtend_data(SongInfoExtra extend_data) {
        this.extend_data = extend_data;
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

    public boolean hasChord() {
        return chord != null && !chord.isEmpty();
    }

    public boolean isNoVoice() {
        return noVoice;
    }
}
