/*
 * Holds one recorded song segment as parsed from the JSON sent to the playback screen; both
 * playback fragments share it, and its fields are copied into the SongInfo used to open the play
 * route.
 */
package com.elrinix.chang.features.solo.playback.model;

import android.support.annotation.Keep;

import com.elrinix.chang.room.scene.proto.extra.SongInfoExtra;

import java.io.Serializable;

@Keep
public class PlayBackSongInfo implements Serializable {

    public String beat;
    public String chord;
    public String segmentId;//切片id
    public String audioId;
    public String ossId;
    public String userId;//用户id
    public String nickname;//用户名
    public String audioUrl;//音频链接
    public String songName;//歌名
    /**
     * A value of 0 is treated as unset when launching the play route, which then sends 30000.
     */
    public long segmentDuration;
    public long audioDuration; //音频时长
    public int audioType; //音频类型
    public String lyric;
    public String avatarUrl;//头像url
    public String lyricsTime;
    public int pitchRange;
    public SongInfoExtra extend_data;
    public boolean followed;

}
