/*
 * A PlaybackSongFragment that uses the beat layout and sends its back, chord replay and sing
 * buttons, and the back key, to its PlaybackActionListener.
 */
package com.elrinix.chang.features.solo.playback;

import com.elrinix.chang.R;
import com.elrinix.chang.features.solo.playback.model.PlayBackSongInfo;

/**
 * The beat replay: replays the sung song and offers going back to the chords (also on a back press), the
 * chord replay and singing the song.
 */
public class PlaybackBeatFragment extends PlaybackSongFragment {

    public interface PlaybackActionListener {
        void onBeatBackClick();

        void onPlaybackChordClick();

        void onBeatGoPlayChordPage();
    }

    /**
     * Must be set before a button or the back key is used, since each of them calls it without a
     * null check.
     */
    private PlaybackActionListener mListener;

    public static PlaybackBeatFragment newInstance(PlayBackSongInfo songInfo) {
        return withSong(new PlaybackBeatFragment(), songInfo);
    }

    public void setPlaybackActionListener(PlaybackActionListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playback_beat;
    }

    @Override
    protected void onButtonClick(int id) {
        // Ids without a case here, such as beat_replay should the layout have it, are ignored.
        switch (id) {
            case R.id.back:
                mListener.onBeatBackClick();
                break;
            case R.id.chord_replay:
                mListener.onPlaybackChordClick();
                break;
            case R.id.sing:
                mListener.onBeatGoPlayChordPage();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        mListener.onBeatBackClick();
        // Always consumes the back key after telling the listener, so the press goes no further.
        return true;
    }
}
