/*
 * Wraps one MediaPlayer at a time. play() releases any previous player, builds a new one and
 * prepares it asynchronously, and start() works only once the prepared callback has set mPrepared.
 * State codes go to the single OnPlayerListener. The play-time stat is sent on natural completion,
 * or on release while still playing, and is measured from the last start().
 */
package com.elrinix.chang.base.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays one audio at a time and reports its state: 0 prepared, 1 playing, 3 stopped, 4 failed, 5 completed. When a
 * playback ends, statListener hears how long it played.
 */
public class ChangMusicPlayer {

    public interface OnPlayerListener {
        void onPlayStateChanged(int state);
    }

    public interface StatListener {
        void onPlayStat(HashMap<String, String> stat);
    }

    public MediaPlayer mediaPlayer;
    public StatListener statListener;
    private OnPlayerListener mPlayerListener;
    private boolean mPrepared;
    private long mStartTime;

    public void setOnPlayerListener(OnPlayerListener listener) {
        mPlayerListener = listener;
    }

    /** Prepares the audio; it plays once start() is called. */
    public void play(Context context, Uri uri) {
        // Releasing first reports the old audio as stopped (3) before the new one is set up, with
        // its play time if it was still playing.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                notifyState(0);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reportStat();
                notifyState(5);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyState(4);
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener: a failed playback sends 4 but no stat and no 5.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad source fails here, before any prepared callback, so start() stays a no-op.
            notifyState(4);
        }
    }

    /** Plays (again from the start once completed); before the audio is prepared it does nothing. */
    public void start() {
        if (mediaPlayer != null && mPrepared) {
            mediaPlayer.start();
            // Reset on every start, so a replay after completion measures only the new run.
            mStartTime = SystemClock.elapsedRealtime();
            notifyState(1);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // Read before release(), since isPlaying() may not be called on a released player.
            boolean playing = mPrepared && mediaPlayer.isPlaying();
            mediaPlayer.release();
            mediaPlayer = null;
            mPrepared = false;
            if (playing) {
                reportStat();
            }
            notifyState(3);
        }
    }

    private void reportStat() {
        if (statListener != null) {
            HashMap<String, String> stat = new HashMap<>();
            // For example, a start at elapsed 10000 ms and an end at 190000 ms give "180000".
            stat.put("play_time", String.valueOf(SystemClock.elapsedRealtime() - mStartTime));
            statListener.onPlayStat(stat);
        }
    }

    private void notifyState(int state) {
        if (mPlayerListener != null) {
            mPlayerListener.onPlayStateChanged(state);
        }
    }
}
