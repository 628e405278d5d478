package com.elrinix.chang.features.solo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;

import java.util.List;

/**
 * A song card: the song's name and its lead singer.
 */
public class SoloCardItemView extends FrameLayout {

    private final TextView mSongNameTv;
    private final TextView mSingerNameTv;
    private SongInfo mSongInfo;
    private SongSheetEntity mAlbumInfo;

    public SoloCardItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.solo_card_item_view, this, true);
        mSongNameTv = (TextView) findViewById(R.id.solo_card_song_name);
        mSingerNameTv = (TextView) findViewById(R.id.solo_card_singer_name);
    }

    public void bindData(SongInfo songInfo, SongSheetEntity albumInfo) {
        mSongInfo = songInfo;
        mAlbumInfo = albumInfo;
        mSongNameTv.setText(songInfo.getName());
        List<LeadingSingerInfo> singers = songInfo.getLeadingSingerInfo();
        mSingerNameTv.setText(singers != null && !singers.isEmpty() ? singers.get(0).nickname : null);
    }

    public SongInfo getSongInfo() {
        return mSongInfo;
    }

    public SongSheetEntity getAlbumInfo() {
        return mAlbumInfo;
    }

    public String getSongId() {
        return mSongInfo != null ? mSongInfo.getId() : null;
    }

    public void onSelected(int realTimeComboCount, String comboTargetSongId) {
    }

    public void reset() {
    }

    public void onViewPause() {
    }

    public void onViewResume() {
    }

    public void onPlayStateChanged(boolean playing) {
    }

    public void onUpdateAcceptWaitProgress(String songId, int progress, int duration, boolean complete) {
    }

    public void onWaitAccept() {
    }

    public void hideGuideView() {
    }

    public void onRecordingStart(long startTime) {
    }

    public void onRecordingEnd() {
    }

    public void onRecognizing() {
    }

    public void showResult(boolean success, int combo, String resultText, String scoreText, boolean highLight,
                           String comboTargetSongId, String from) {
    }

    public void hideResultView() {
    }

    public void onPostSuccessed(Activity activity, String songId, String audioId, String ossId, int ugcStatus,
                                String postFilePath) {
    }
}
