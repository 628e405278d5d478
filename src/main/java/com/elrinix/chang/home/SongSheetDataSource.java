/*
 * Pages through a song sheet. loadNextPage asks the server with the current cursor. onPageLoaded
 * appends the page, advances the cursor and publishes the new songs. setIndex stores the cursor of
 * the page holding the chosen card, and the constructor reads it back. mSongs and mPageCursors
 * grow together, one entry per song, and mLoading keeps one request out at a time.
 */
package com.elrinix.chang.home;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.features.solo.ISoloCardDataManager;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;
import com.elrinix.xlib.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one song sheet, loaded from the server a page at a time (the server's cursor marks the next
 * page). Values are set on the main thread. The cursor of the current song's page is kept (preference
 * solo_last_sheet_segment_cursor_<albumId>), so a sheet opened again starts at that page.
 */
public class SongSheetDataSource implements ISoloCardDataManager, ISoloCardDataManager.SongInfoProvider {

    private static final int PAGE_SIZE = 5;

    public final SongSheetEntity songSheet;
    private final MutableLiveData<List<SongInfo>> mCardData = new MutableLiveData<>();
    private final MutableLiveData<DataState> mDataState = new MutableLiveData<>();
    private final List<SongInfo> mSongs = new ArrayList<>();
    /** The cursor that loaded each song's page. */
    private final List<String> mPageCursors = new ArrayList<>();
    private String mCursor;
    private boolean mHasMore = true;
    private boolean mLoading;
    private boolean mRefresh;
    private int mIndex;

    public SongSheetDataSource(SongSheetEntity songSheet) {
        this.songSheet = songSheet;
        // A stored cursor makes the first request fetch the page of the last current song rather
        // than the start of the sheet.
        mCursor = prefs().getString(cursorKey(), null);
    }

    private static SharedPreferenceHelper prefs() {
        return SharedPreferenceHelper.getInstance(AppContextHolder.getContext());
    }

    private String cursorKey() {
        return "solo_last_sheet_segment_cursor_" + songSheet.albumId;
    }

    @Override
    public void loadNextPage() {
        // A call made while a request is out is ignored, not queued.
        if (mLoading) {
            return;
        }
        if (!mHasMore) {
            mDataState.setValue(DataState.NO_MORE);
            return;
        }
        mLoading = true;
        mDataState.setValue(DataState.LOADING);
        // The cursor is captured now, so the page's songs are tagged with the cursor that fetched
        // them even after mCursor moves on.
        final String cursor = mCursor;
        ApiCall.post(ApiPath.SHEET_SONGS, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status != 200000) {
                    onPageFailed();
                } else {
                    onPageLoaded(JsonUtil.parseArray(data.getString("list"), SongInfo.class), cursor,
                            data.getString("cursor"), data.getBooleanValue("hasMore"));
                }
            }
        }, "albumId", songSheet.albumId, "cursor", cursor, "size", PAGE_SIZE);
    }

    private void onPageLoaded(List<SongInfo> page, String pageCursor, String cursor, boolean hasMore) {
        mLoading = false;
        // Refresh holds when no songs were loaded before this page; an empty first page leaves
        // mSongs empty, so the next page counts as a refresh again.
        mRefresh = mSongs.isEmpty();
        mSongs.addAll(page);
        // Example: a second page of 5 songs fetched with cursor c1 adds c1 five times, so the
        // songs at indexes 5 to 9 map to c1.
        for (int i = 0; i < page.size(); i++) {
            mPageCursors.add(pageCursor);
        }
        mCursor = cursor;
        mHasMore = hasMore;
        // Only the new page is published, not the whole list.
        mCardData.setValue(page);
        // a last page with songs answers NO_MORE when asked past it (at the last card)
        if (!hasMore && page.isEmpty()) {
            mDataState.setValue(DataState.NO_MORE);
        }
    }

    private void onPageFailed() {
        mLoading = false;
        // mCursor and mHasMore stay as they were, so the next call asks for the same page again.
        mDataState.setValue(DataState.FAILED);
    }

    /** The song of the card at the index, or null. */
    public SongInfo getSong(int index) {
        return index >= 0 && index < mSongs.size() ? mSongs.get(index) : null;
    }

    @Override
    public LiveData<List<SongInfo>> getCardData() {
        return mCardData;
    }

    @Override
    public LiveData<DataState> getDataState() {
        return mDataState;
    }

    @Override
    public boolean isRefresh() {
        return mRefresh;
    }

    @Override
    public boolean isDataEmpty() {
        return mSongs.isEmpty();
    }

    @Override
    public int getSongCount() {
        return mSongs.size();
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public void setIndex(int index) {
        mIndex = index;
        // An index outside the loaded songs moves the index but stores no cursor.
        if (index >= 0 && index < mPageCursors.size()) {
            prefs().putString(cursorKey(), mPageCursors.get(index));
        }
    }

    @Override
    public SongInfoProvider getSongInfoProvider() {
        return this;
    }

    @Override
    public SongInfo getComboTargetSong() {
        // Song sheets have no combo target.
        return null;
    }
}
