package com.elrinix.chang.features.solo;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.features.solo.record.SoloSinging;
import com.elrinix.chang.home.SongSheetDataSource;
import com.elrinix.chang.room.engine.scene.action.ManualAction;
import com.elrinix.chang.room.engine.scene.render.bean.IMediaStatus;
import com.elrinix.chang.room.engine.scene.render.bean.IScoreTable;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;

import java.util.List;

/**
 * Drives the solo game over the songs of one sheet: loads them (dataManager) and tells the view through its
 * commands, such as 11 once songs are there to show.
 */
public class SoloPresenter {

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

    public void setCurrentIndex(int index) {
        dataManager.setIndex(index);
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
        if (mSinging.onAction(action)) {
            return;
        }
    }

    public boolean isPlayingMedia() {
        return false;
    }

    public void pauseMedia() {
    }

    public void pauseForBackground() {
    }

    public void resumeFromBackground() {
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
        dataManager.getCardData().removeObserver(mCardObserver);
        mSinging.release();
    }

    /** The takes of the current song: recording, judging, the combo. */
    private final SoloSinging mSinging = new SoloSinging(this);
}
