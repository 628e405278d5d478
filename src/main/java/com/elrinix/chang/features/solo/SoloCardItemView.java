package com.elrinix.chang.features.solo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.features.solo.accompaniment.AccompanimentViewDelegate;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;
import com.elrinix.chang.features.solo.card.view.SoloCardResultView;
import com.elrinix.chang.features.solo.record.SoloRecorder;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;

import java.io.File;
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
        initSinging();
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
        hideResultView();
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
        mStatusTv.setText(R.string.solo_card_recording);
    }

    public void onRecordingEnd() {
        mStatusTv.setText(null);
    }

    public void onRecognizing() {
        mStatusTv.setText(R.string.solo_card_recognizing);
    }

    /** Shows the judged take over the card: scoreText is the share of the song sung in voice (percent). */
    public void showResult(boolean success, int combo, String resultText, String scoreText, boolean highLight,
                           String comboTargetSongId, String from) {
        if (mResultView == null) {
            mResultView = new SoloCardResultView(getContext());
            addView(mResultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mResultView.setSoloUiEventHandler(uiHandler);
        mScore = scoreText != null && scoreText.matches("\\d+") ? Integer.parseInt(scoreText) : 0;
        ISoloResultViewDelegate.ResultInfo info = new ISoloResultViewDelegate.ResultInfo();
        info.songInfo = mSongInfo;
        info.singerInfo = mSongInfo;
        info.albumInfo = mAlbumInfo;
        info.success = success;
        info.won = success;
        info.combo = combo;
        info.hasVoice = mScore > 0;
        File take = SoloRecorder.takeFile(getSongId());
        info.audioPath = take.exists() ? take.getPath() : null;
        info.accompanyPath = AccompanimentViewDelegate.accompanyFile(getSongId()).getPath();
        mStatusTv.setText(null);
        mResultView.setVisibility(VISIBLE);
        mResultView.showResult(info);
        ((TextView) mResultView.findViewById(R.id.solo_result_text)).setText(resultText);
    }

    public void hideResultView() {
        if (mResultView != null) {
            mResultView.setVisibility(GONE);
        }
    }

    public void onPostSuccessed(Activity activity, String songId, String audioId, String ossId, int ugcStatus,
                                String postFilePath) {
        if (mResultView != null && songId != null && songId.equals(getSongId())) {
            mResultView.updateInfoAfterPost(audioId, postFilePath, mScore);
            ToastUtil.show(activity.getString(ugcStatus == 1 ? R.string.solo_post_published : R.string.solo_post_review));
        }
    }

    /** Who hears the card's events: the sing button (6) and its result's. */
    public ISoloUiEventHandler uiHandler;
    private TextView mStatusTv;
    private SoloCardResultView mResultView;
    private int mScore;

    private void initSinging() {
        mStatusTv = (TextView) findViewById(R.id.solo_card_status);
        findViewById(R.id.solo_card_sing).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiHandler != null) {
                    uiHandler.onUiEvent(6, v, null);
                }
            }
        });
    }
}
