package com.elrinix.chang.base.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays one audio at a time and reports its state: 0 prepared, 1 playing, 3 completed, 4 failed.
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

    public void setOnPlayerListener(OnPlayerListener listener) {
        mPlayerListener = listener;
    }

    /** Prepares the audio; it plays once start() is called. */
    public void play(Context context, Uri uri) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                notifyState(0);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyState(3);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyState(4);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            notifyState(4);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            notifyState(1);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void notifyState(int state) {
        if (mPlayerListener != null) {
            mPlayerListener.onPlayStateChanged(state);
        }
    }
}
