package com.elrinix.chang.features.solo.playback;

import android.text.TextUtils;
import android.view.View;

import com.elrinix.chang.R;
import com.elrinix.chang.features.solo.accompaniment.label.ChordRecordInfo;
import com.elrinix.chang.features.solo.playback.model.PlayBackSongInfo;
import com.elrinix.xlib.json.JsonUtil;

/**
 * The chord replay: replays the sung song and offers going back, the beat replay (only when the song's beat
 * record has two entries or more) and singing the song.
 */
public class PlaybackChordFragment extends PlaybackSongFragment {

    public interface PlaybackActionListener {
        void onChordBackClick();

        void onPlaybackBeatClick();

        void onChordGoPlayChordPage();
    }

    private PlaybackActionListener mListener;

    public static PlaybackChordFragment newInstance(PlayBackSongInfo songInfo) {
        return withSong(new PlaybackChordFragment(), songInfo);
    }

    public void setPlaybackActionListener(PlaybackActionListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playback_chord;
    }

    @Override
    protected void onSongShown(View view, PlayBackSongInfo songInfo) {
        view.findViewById(R.id.beat_replay).setVisibility(hasBeatReplay(songInfo) ? View.VISIBLE : View.GONE);
    }

    /** As the activity counts it for its tracking: a beat record of one entry counts as none. */
    private static boolean hasBeatReplay(PlayBackSongInfo songInfo) {
        ChordRecordInfo record = TextUtils.isEmpty(songInfo.beat) ? null
                : JsonUtil.parseObject(songInfo.beat, ChordRecordInfo.class);
        return record != null && record.recordData != null && record.recordData.size() > 1;
    }

    @Override
    protected void onButtonClick(int id) {
        switch (id) {
            case R.id.back:
                mListener.onChordBackClick();
                break;
            case R.id.beat_replay:
                mListener.onPlaybackBeatClick();
                break;
            case R.id.sing:
                mListener.onChordGoPlayChordPage();
                break;
            default:
                break;
        }
    }
}
