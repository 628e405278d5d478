package com.elrinix.chang.features.solo;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;

import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.features.solo.record.SoloSinging;
import com.elrinix.chang.home.SongSheetDataSource;
import com.elrinix.chang.room.engine.scene.action.ManualAction;
import com.elrinix.chang.room.engine.scene.render.bean.IMediaStatus;
import com.elrinix.chang.room.engine.scene.render.bean.IScoreTable;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;
import com.elrinix.xlib.log.AppLogger;
import com.uc.common.util.thread.TaskScheduler;
import com.uc.common.util.url.UrlFormatter;

import java.io.IOException;
import java.util.List;

/**
 * Drives the solo game over the songs of one sheet: loads them (dataManager), plays the current song's clip
 * (reported through mediaStatus), then waits WAIT_ACCEPT_MS for the user to sing before moving on, and tells
 * the view through its commands: 11 songs to show, 1 clip playing, 12 playing again, 2 stopped, 3 waiting for
 * the user to sing, 9 nobody sang, next song.
 */
public class SoloPresenter {

    private static final String TAG = "SoloPresenter";
    /** How long a card waits for the user to sing after its clip. */
    public static final long WAIT_ACCEPT_MS = 3000L;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 8;

    /** Called with the result of a sung take once the view has shown it. */
    public interface ResultCallBack {
        void onResult(boolean highLight);
    }

    /** The room of the game: the solo room of the sheet. */
    public static class Room {
        private final String mRoomId;

        Room(String roomId) {
            mRoomId = roomId;
        }

        public String getRoomId() {
            return mRoomId;
        }
    }

    public static class SessionInfo {
        public SongSheetEntity songSheet;
        public Room room;
    }

    private static class MediaStatus implements IMediaStatus {
        final String id;
        final int duration;
        final int position;
        final int state;

        MediaStatus(String id, int duration, int position, int state) {
            this.id = id;
            this.duration = duration;
            this.position = position;
            this.state = state;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getDuration() {
            return duration;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public int getState() {
            return state;
        }
    }

    public String pageSource;
    public ISoloCommand uiEventHandler;
    public final ISoloCardDataManager dataManager;
    public final MutableLiveData<IMediaStatus> mediaStatus = new MutableLiveData<>();
    public final SessionInfo sessionInfo = new SessionInfo();
    public boolean recording;
    public boolean isSwitching;
    public boolean viewResumed = true;
    public String postAudioId;

    private final SongSheetDataSource mDataSource;
    private MediaPlayer mPlayer;
    private String mSongId;
    private int mState;
    private boolean mPrepared;
    private boolean mHeld;
    private boolean mBackground;
    private boolean mReleased;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            reportStatus();
            if (mState == STATE_PLAYING) {
                TaskScheduler.postDelayed(2, this, 100);
            }
        }
    };

    private final Runnable mWaitEnd = new Runnable() {
        @Override
        public void run() {
            isSwitching = true;
            // 9: nobody sang, the next song
            command(9);
        }
    };

    private final Observer<List<SongInfo>> mCardObserver = new Observer<List<SongInfo>>() {
        @Override
        public void onChanged(@Nullable List<SongInfo> cards) {
            if (cards != null && !cards.isEmpty() && uiEventHandler != null) {
                // 11: the songs are there, show the cards
                uiEventHandler.onCommand(11);
            }
        }
    };

    public SoloPresenter(BaseActivity activity, SongSheetDataSource dataSource, String from) {
        mDataSource = dataSource;
        dataManager = dataSource;
        pageSource = from;
        sessionInfo.songSheet = dataSource.songSheet;
        sessionInfo.room = new Room(dataSource.songSheet.albumId);
        dataManager.getCardData().observe(activity, mCardObserver);
        dataManager.loadNextPage();
    }

    public int getCurrentIndex() {
        return dataManager.getIndex();
    }

    /** Makes the song at the index the current one; a song other than the one in play starts its clip. */
    public void setCurrentIndex(int index) {
        dataManager.setIndex(index);
        SongInfo song = getCurrentSong();
        if (song != null && !mReleased && !song.getId().equals(mSongId)) {
            play(song);
        }
    }

    public SongInfo getCurrentSong() {
        return mDataSource.getSong(getCurrentIndex());
    }

    /** The id of the sheet being sung. */
    public String getLsId() {
        return mDataSource.songSheet.albumId;
    }

    /** The audio id of the current song's clip. */
    public String getPrdId() {
        SongInfo song = getCurrentSong();
        return song != null ? song.getAudioId() : null;
    }

    public IScoreTable getScoreTable() {
        return mSinging;
    }

    public boolean isInResult() {
        return false;
    }

    public void sendAction(ManualAction action) {
        if (action == ManualAction.START_ANSWER) {
            // the user sings: the game no longer waits for a singer to move on
            TaskScheduler.removeCallbacks(mWaitEnd);
        }
        if (mSinging.onAction(action)) {
            return;
        }
        if (action == ManualAction.PAUSE_MEDIA) {
            pauseMedia();
        } else if (action == ManualAction.RESUME_MEDIA) {
            mHeld = false;
            if (mPrepared && (mState == STATE_PAUSED || mState == STATE_COMPLETED)) {
                // after the clip, playing again hears it from the start instead of waiting
                TaskScheduler.removeCallbacks(mWaitEnd);
                if (mState == STATE_COMPLETED) {
                    mPlayer.seekTo(0);
                }
                start(12);
            } else if (mPrepared && mState == 0 && !mBackground) {
                start(1);
            }
        }
    }

    public boolean isPlayingMedia() {
        return mState == STATE_PLAYING;
    }

    /** Pauses the clip; one still loading does not start until resumed. */
    public void pauseMedia() {
        if (mState == STATE_PLAYING) {
            mPlayer.pause();
            mState = STATE_PAUSED;
            reportStatus();
            command(2);
        } else if (mState == 0) {
            mHeld = true;
        }
    }

    public void pauseForBackground() {
        mBackground = true;
        if (mState == STATE_PLAYING) {
            pauseMedia();
            mHeld = false;
        }
    }

    /** A clip that became ready in the background starts now; one paused by the view resumes when it says so. */
    public void resumeFromBackground() {
        mBackground = false;
        if (mPrepared && mState == 0 && !mHeld) {
            start(1);
        }
    }

    public void stopRecord() {
        mSinging.stop();
    }

    public void setReadyToSing(boolean ready) {
        mSinging.setReadyToSing(ready);
    }

    public void setPostAudioId(String audioId) {
        postAudioId = audioId;
    }

    public void release() {
        mReleased = true;
        stopMedia();
        dataManager.getCardData().removeObserver(mCardObserver);
        mSinging.release();
    }

    private void play(final SongInfo song) {
        stopMedia();
        mSongId = song.getId();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mPlayer) {
                    return;
                }
                mPrepared = true;
                if (!mBackground && !mHeld) {
                    start(1);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mPlayer) {
                    onClipEnd();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppLogger.warn(TAG, "clip of " + song.getId() + " failed: " + what + "/" + extra);
                if (mp == mPlayer) {
                    mPrepared = false;
                    onClipEnd();
                }
                return true;
            }
        });
        try {
            player.setDataSource(UrlFormatter.format(song.url));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            AppLogger.warn(TAG, "cannot play the clip of " + song.getId() + ": " + e);
            onClipEnd();
        }
    }

    private void start(int command) {
        mPlayer.start();
        mState = STATE_PLAYING;
        command(command);
        TaskScheduler.removeCallbacks(mTicker);
        mTicker.run();
    }

    /** The clip is over (or cannot play): the card waits for the user to sing, then the game moves on. */
    private void onClipEnd() {
        mState = STATE_COMPLETED;
        TaskScheduler.removeCallbacks(mTicker);
        reportStatus();
        command(2);
        // 3: wait for the user to sing
        command(3);
        TaskScheduler.postDelayed(2, mWaitEnd, WAIT_ACCEPT_MS);
    }

    private void reportStatus() {
        int duration = mPrepared ? mPlayer.getDuration() : 0;
        int position = mState == STATE_COMPLETED ? duration : mPrepared ? mPlayer.getCurrentPosition() : 0;
        mediaStatus.setValue(new MediaStatus(mSongId, duration, position, mState));
    }

    private void command(int command) {
        if (uiEventHandler != null && !mReleased) {
            uiEventHandler.onCommand(command);
        }
    }

    private void stopMedia() {
        TaskScheduler.removeCallbacks(mTicker);
        TaskScheduler.removeCallbacks(mWaitEnd);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mSongId = null;
        mState = 0;
        mPrepared = false;
        mHeld = false;
    }

    /** The takes of the current song: recording, judging, the combo. */
    private final SoloSinging mSinging = new SoloSinging(this);
}
