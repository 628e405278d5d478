package com.elrinix.chang.room.scene.proto.extra;

import com.elrinix.chang.features.solo.LeadingSingerInfo;

import java.util.List;

/**
 * A song as the sing page takes it, handed over as JSON.
 */
public class SongInfo {
    /** The chord record (JSON). */
    public String chord;
    /** The beat record (JSON). */
    public String beat;

    private String id;
    private String audioId;
    private String segmentDuration;
    private String playDuration;
    private List<LeadingSingerInfo> leadingSingerInfo;
    private String lyric;
    private String lyricsTime;
    private String name;
    private String url;
    private SongInfoExtra extend_data;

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

    public String getSegmentDuration() {
        return segmentDuration;
    }

    public void setSegmentDuration(String segmentDuration) {
        this.segmentDuration = segmentDuration;
    }

    public String getPlayDuration() {
        return playDuration;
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

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getLyricsTime() {
        return lyricsTime;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SongInfoExtra getExtend_data() {
        return extend_data;
    }

    public void setExtend_data(SongInfoExtra extend_data) {
        this.extend_data = extend_data;
    }
}
