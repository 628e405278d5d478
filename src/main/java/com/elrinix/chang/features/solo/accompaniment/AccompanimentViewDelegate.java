/*
 * Adds a full-screen page over the activity's content view, asks the server for the song's
 * accompaniment, downloads it into the cache, and prepares a MediaPlayer for it. Button taps, the
 * headset key and the accompaniment's end become numbered events for the handler given to show,
 * which runs the take and calls back onRecordingStart. The recording flag decides whether back,
 * the headset key and playback completion act on the take or on the page. release frees the player
 * and removes the view, and mReleased keeps a late load from touching the page.
 */
package com.elrinix.chang.features.solo.accompaniment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.features.solo.ISoloUiEventHandler;
import com.elrinix.chang.features.solo.config.SoloConfigManager;
import com.elrinix.chang.features.solo.config.pojo.ChordPlayInfo;
import com.elrinix.chang.features.solo.record.SoloRecorder;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.xlib.json.JsonUtil;
import com.uc.common.util.thread.TaskScheduler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The accompaniment page shown over the home screen while the user sings a song card's song: the song's lyric
 * and its accompaniment (fetched from the server), a button that starts the take (event 18) and one that ends
 * it (event 19, also sent when the accompaniment ends). The take itself is the presenter's; the page plays the
 * accompaniment from the take's start (onRecordingStart).
 */
public class AccompanimentViewDelegate {

    /**
     * Told when release removes an attached page.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    public OnDismissListener onDismissListener;
    /**
     * True from onRecordingStart until pauseRecording or release. It chooses which button the
     * headset key clicks and whether completion sends event 19.
     */
    public boolean recording;
    private final Context mContext;
    private View mView;
    private TextView mStatusTv;
    private View mStartBtn;
    private View mFinishBtn;
    private ISoloUiEventHandler mHandler;
    private MediaPlayer mPlayer;
    /**
     * Set by release and never cleared, so an accompaniment that finishes loading later is
     * dropped.
     */
    private boolean mReleased;

    public AccompanimentViewDelegate(Context context) {
        mContext = context;
    }

    /** Where a song's accompaniment is kept once fetched. */
    public static File accompanyFile(String songId) {
        // Keyed only by song id, so one download serves every later load of that song.
        return new File(AppContextHolder.getContext().getCacheDir(), "accompany_" + songId + ".wav");
    }

    /**
     * Must run before any method that touches the views, since the views and the handler are only
     * set here.
     */
    public void show(BaseActivity activity, SongInfo songInfo, String lsId, ISoloUiEventHandler handler, String from) {
        mHandler = handler;
        mView = LayoutInflater.from(mContext).inflate(R.layout.solo_accompaniment_view, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) mView.findViewById(R.id.accompany_song_name)).setText(songInfo.getName());
        ((TextView) mView.findViewById(R.id.accompany_lyric)).setText(songInfo.lyric);
        mStatusTv = (TextView) mView.findViewById(R.id.accompany_status);
        mStartBtn = mView.findViewById(R.id.accompany_start);
        mFinishBtn = mView.findViewById(R.id.accompany_finish);
        // One listener serves three views and tells them apart by identity. The close view, like
        // any other, goes through handleBack.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mStartBtn) {
                    mHandler.onUiEvent(18, v, null);
                } else if (v == mFinishBtn) {
                    mHandler.onUiEvent(19, v, null);
                } else {
                    handleBack();
                }
            }
        };
        mStartBtn.setOnClickListener(listener);
        mFinishBtn.setOnClickListener(listener);
        mView.findViewById(R.id.accompany_close).setOnClickListener(listener);
        // Stays disabled until onLoaded has a prepared player, so a take cannot start during
        // loading.
        mStartBtn.setEnabled(false);
        mStatusTv.setText(R.string.solo_accompany_loading);
        load(songInfo.getId());
    }

    private void load(final String songId) {
        JSONObject body = new JSONObject();
        try {
            body.put("data", new JSONObject().put("songId", songId));
        } catch (Exception ignored) {
            // a string value always goes in
        }
        // The download runs inside the success callback. onLoaded then posts the player setup
        // through TaskScheduler before any view is touched.
        HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.SOLO_ACCOMPANY, body).build()).build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object responseText) {
                com.alibaba.fastjson.JSONObject answer = JsonUtil.parseObject((String) responseText, com.alibaba.fastjson.JSONObject.class);
                File file = accompanyFile(songId);
                // Needs status 200000. A cached file skips the download through the short-circuit,
                // and then the data object and its url are not read.
                boolean fetched = answer.getIntValue("status") == 200000
                        && (file.exists() || fetch(answer.getJSONObject("data").getString("url"), file));
                onLoaded(fetched ? file : null);
            }

            @Override
            public void onFailure(int statusCode, String errorDesc, IOException e) {
                onLoaded(null);
            }
        });
    }

    private static boolean fetch(String url, File file) {
        // The copy goes to a .part file that is renamed only after a full read, so the cache file
        // exists only when complete. A failed copy deletes the partial file, and a failed rename
        // also returns false.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            return false;
        }
        return part.renameTo(file);
    }

    private void onLoaded(final File file) {
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs, so a release between the response and this
                // run is still seen.
                if (mReleased) {
                    return;
                }
                try {
                    // A failed request, bad status or failed download takes the same path as a
                    // prepare failure. The player is cleared, the failure text shows, and start
                    // stays disabled.
                    if (file == null) {
                        throw new IOException("no accompaniment");
                    }
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(file.getPath());
                    // prepare is synchronous, so the player is ready before showReady enables
                    // start.
                    mPlayer.prepare();
                } catch (IOException | RuntimeException e) {
                    mPlayer = null;
                    mStatusTv.setText(R.string.solo_accompany_fail);
                    return;
                }
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // the song is over: the take ends as by the finish button
                        if (recording) {
                            mHandler.onUiEvent(19, null, null);
                        }
                    }
                });
                showReady(R.string.solo_accompany_ready);
            }
        });
    }

    private void showReady(int statusRes) {
        mStatusTv.setText(statusRes);
        // Start works only when a player exists. Finish is hidden because no take is running in
        // this state.
        mStartBtn.setEnabled(mPlayer != null);
        mStartBtn.setVisibility(View.VISIBLE);
        mFinishBtn.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mView != null && mView.getParent() != null;
    }

    /**
     * startTime is unused. The accompaniment restarts from 0 for every take, including one sung
     * again after an interruption.
     */
    public void onRecordingStart(long startTime) {
        recording = true;
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            mPlayer.start();
        }
        mStatusTv.setText(R.string.solo_accompany_recording);
        mStartBtn.setVisibility(View.GONE);
        mFinishBtn.setVisibility(View.VISIBLE);
    }

    /** The home screen went to the background mid-take: the take is dropped, to be sung again. */
    public void pauseRecording() {
        recording = false;
        // Also pauses the shared recorder, so the dropped take stops capturing.
        SoloRecorder.getInstance().pause();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        showReady(R.string.solo_accompany_interrupted);
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Re-enables start only outside a take and after show. The accompaniment is not restarted
     * here, since each take seeks to 0.
     */
    public void resume() {
        if (!recording && mView != null) {
            mStartBtn.setEnabled(mPlayer != null);
        }
    }

    /** Back leaves the page; mid-take it abstains (event 7), and the take's end closes the page. */
    public void handleBack() {
        if (recording) {
            mHandler.onUiEvent(7, null, null);
        } else {
            release();
        }
    }

    /** A headset's button starts the take, or ends it. */
    public boolean onKeyDown(int keyCode) {
        // Only the hook and play/pause keys are consumed, and only while the page is attached.
        // Other keys return false so the caller can handle them.
        if (!isShowing() || (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
            return false;
        }
        View button = recording ? mFinishBtn : mStartBtn;
        // A disabled button, as during loading, swallows the key without acting.
        if (button.isEnabled()) {
            button.performClick();
        }
        return true;
    }

    /** Request 101 answers with the chord accompaniment the user picked to play along. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The parsed info is stored even when parsing gives null. Only the status text needs it to
        // be non-null.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("chord_play_info")) {
            ChordPlayInfo info = JsonUtil.parseObject(data.getStringExtra("chord_play_info"), ChordPlayInfo.class);
            SoloConfigManager.getInstance().setChordPlayInfo(info);
            if (mStatusTv != null && info != null) {
                mStatusTv.setText(activity.getString(R.string.solo_accompany_chord, info.instrumentsName));
            }
        }
    }

    public void release() {
        mReleased = true;
        // A running take's recorder is paused first, so closing mid-take also stops capture.
        if (recording) {
            recording = false;
            SoloRecorder.getInstance().pause();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // A second release, or one before show, finds no parent, so the listener fires at most
        // once per attached page.
        if (isShowing()) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
    }
}
