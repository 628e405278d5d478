package com.elrinix.chang.features.solo.playback.presenter;

import android.content.Context;
import android.media.MediaPlayer;

import com.elrinix.chang.R;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.xlib.log.AppLogger;
import com.uc.common.util.thread.TaskScheduler;
import com.uc.common.util.url.UrlFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replays a sung recording for a playback fragment: fetches it from its URL into a local file, whose path
 * StoragePathManager holds (the playback screen deletes the file when it closes), then plays it and pauses it.
 * A recording fetched already (by the other fragment) is played from its file.
 */
public class PlaybackPresenter {

    private static final String TAG = "PlaybackPresenter";

    public interface PlaybackView {
        /** ready: the recording can play; playing: it plays now. */
        void onPlayStateChanged(boolean ready, boolean playing);
    }

    private final PlaybackView mView;
    private MediaPlayer mPlayer;
    private boolean mReleased;

    public PlaybackPresenter(PlaybackView view) {
        mView = view;
    }

    /** Fetches the recording when its file is missing, then plays it. */
    public void load(final Context context, String audioUrl) {
        final String url = UrlFormatter.format(audioUrl);
        final File file = new File(context.getCacheDir(), "playback_" + Integer.toHexString(url.hashCode()));
        StoragePathManager.setFilePath(file.getPath());
        TaskScheduler.post(3, new Runnable() {
            @Override
            public void run() {
                final boolean fetched = file.exists() || fetch(url, file);
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            return;
                        }
                        if (!fetched || !play(file)) {
                            ToastUtil.show(context.getString(R.string.playback_load_fail));
                        }
                    }
                });
            }
        });
    }

    /** Fetches into a side file first, so that the file exists only once complete. */
    private static boolean fetch(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLogger.warn(TAG, "cannot fetch " + url + ": " + connection.getResponseCode());
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            AppLogger.warn(TAG, "cannot fetch " + url + ": " + e);
            part.delete();
            return false;
        }
    }

    private boolean play(File file) {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                mView.onPlayStateChanged(true, false);
            }
        });
        try {
            mPlayer.setDataSource(file.getPath());
            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            AppLogger.warn(TAG, "cannot play " + file + ": " + e);
            mPlayer.release();
            mPlayer = null;
            return false;
        }
        togglePlay();
        return true;
    }

    /** Plays the recording when paused, pauses it when playing. */
    public void togglePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        mView.onPlayStateChanged(true, mPlayer.isPlaying());
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            togglePlay();
        }
    }

    public void release() {
        mReleased = true;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
