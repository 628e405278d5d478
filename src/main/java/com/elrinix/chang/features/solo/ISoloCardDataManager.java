package com.elrinix.chang.features.solo;

import android.arch.lifecycle.LiveData;

import com.elrinix.chang.room.scene.proto.extra.SongInfo;

import java.util.List;

/**
 * The songs of the solo cards, loaded a page at a time. Each loaded page arrives through getCardData() (the
 * whole list when isRefresh(), else the songs to append); getDataState() tells loading, failure and the end.
 */
public interface ISoloCardDataManager {

    enum DataState {
        LOADING, FAILED, NO_MORE
    }

    /** Tells which song the user's combo is aimed at. */
    interface SongInfoProvider {
        SongInfo getComboTargetSong();
    }

    LiveData<List<SongInfo>> getCardData();

    LiveData<DataState> getDataState();

    void loadNextPage();

    boolean isRefresh();

    boolean isDataEmpty();

    int getSongCount();

    /** The index of the current card. */
    int getIndex();

    void setIndex(int index);

    SongInfoProvider getSongInfoProvider();
}
