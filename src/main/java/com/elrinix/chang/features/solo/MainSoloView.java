/*
 * Hosts the solo singing screen as a horizontally snap-paged list with one card per song, backed
 * by a SoloPresenter built for the chosen song sheet. loadData fetches the sheet list.
 * initSoloPresenter then feeds the presenter's card data, data state and media status LiveData
 * into the adapter, the host's state layout and the current card, and recreates the shake
 * listener. Cards report taps through onUiEvent codes and the presenter reports playback and
 * recording stages through onCommand codes. Both paths share flags such as mNeedAutoSwitchNext,
 * mIsAutoSwitchSong and mCanScrollHorizontally, plus at most one AccompanimentViewDelegate. The
 * host must call setActivity before data loads, and forwards its pause, resume, activity result,
 * back key, key down and destroy calls here.
 */
package com.elrinix.chang.features.solo;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elrinix.chang.MainActivity;
import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.base.http.core.ResponseListener;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.login.db.AccountEntity;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.utils.AudioDeviceUtil;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.base.widgets.SpacesItemDecoration;
import com.elrinix.chang.base.widgets.status.MultiState;
import com.elrinix.chang.common.widget.LinearLayoutManagerWrapper;
import com.elrinix.chang.features.components.SoloCardMaskView;
import com.elrinix.chang.features.solo.accompaniment.AccompanimentViewDelegate;
import com.elrinix.chang.features.solo.accompaniment.record.RecordManager;
import com.elrinix.chang.features.solo.card.IAudioPoster;
import com.elrinix.chang.features.solo.common.SoloCommonHelper;
import com.elrinix.chang.features.solo.config.SoloConfigManager;
import com.elrinix.chang.features.solo.config.pojo.ChordPlayInfo;
import com.elrinix.chang.features.solo.guide.SoloGuideManager;
import com.elrinix.chang.features.solo.hadsung.SoloHadSingingListDialog;
import com.elrinix.chang.features.solo.interact.ClipOpInfo;
import com.elrinix.chang.features.solo.interact.ClipOpManager;
import com.elrinix.chang.home.SongSheetDataSource;
import com.elrinix.chang.room.engine.scene.action.ManualAction;
import com.elrinix.chang.room.engine.scene.render.bean.IMediaStatus;
import com.elrinix.chang.room.engine.scene.render.bean.IScoreTable;
import com.elrinix.chang.room.engine.service.RoomService;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.room.service.room_manager.RoomManager;
import com.elrinix.chang.songsheet.SongSheetEntity;
import com.elrinix.chang.songsheet.SongShareDialog;
import com.elrinix.chang.songsheet.SongSheetDialog;
import com.elrinix.chang.songsheet.request.SongSheetRequest;
import com.elrinix.xlib.log.AppLogger;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.check.PermissionChecker;
import com.elrinix.xlib.widget.dialog.CommonConfirmDialog;
import com.elrinix.xlib.widget.dialog.loading.LoadingDialog;
import com.uc.common.util.text.StringUtil;
import com.uc.common.util.display.DensityUtil;
import com.uc.common.util.thread.TaskScheduler;
import com.uc.common.util.net.NetworkUtil;
import com.uc.common.util.net.URLUtil;
import com.uc.common.util.os.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainSoloView extends RecyclerView implements ISoloCommand, ISoloUiEventHandler {

    private static final String TAG = "MainSoloView";
    /**
     * Passed to setItemViewCacheSize, so the RecyclerView keeps no detached cards in its view
     * cache. A card scrolled off screen goes back through the recycled pool and is bound again
     * when it returns.
     */
    private static final int CACHE_SIZE = 0;
    /**
     * Set by setActivity. It supplies the state layout, the mask view and the search button, and
     * several paths use it without a null check, so it has to be set first.
     */
    private MainActivity mActivity;
    /**
     * Null until the first sheet loads, which is why many paths check it. initSoloPresenter
     * replaces it on every sheet change and releases the previous instance.
     */
    private SoloPresenter mSoloPresenter;
    private SoloCardAdapter mAdapter;
    /**
     * Kept after being shown so handleBackKeyEvent can dismiss it while it is still added.
     */
    private SoloHadSingingListDialog mHadSungListDialog;
    /**
     * Built on the first call to showBack2TopDlg and reused afterwards, so its confirm action
     * always acts on whatever sheet the adapter holds at click time.
     */
    private CommonConfirmDialog mLoadMoreConfirmDialog;

    /** posted on resume when the song was finished while the view was paused, then switches to the next song */
    private Runnable mNextSongRunnable;
    /**
     * Starts true. onViewPause and onViewResume flip it and copy it into the presenter, and
     * command 9 reads it to choose between switching now and deferring the switch.
     */
    private boolean mIsViewResumed = true;
    /**
     * Set only by command 9 while the view is paused. onViewResume consumes it by scheduling
     * mNextSongRunnable, and both onViewResume and changeSongSheet clear it.
     */
    private boolean mNeedAutoSwitchNext = false;

    /**
     * Set by the scroll listener when the last card is reached, and cleared on each page selection
     * and each switchPlaySong. The NO_MORE observer only shows the back-to-top dialog while it is
     * true.
     */
    private boolean mIsLastOne = false;
    /**
     * Raised by switchPlaySong so that the following onPageSelected skips the swipe tracking
     * event. onPageSelected lowers it again after that check.
     */
    private boolean mIsAutoSwitchSong = false;
    /** 是否播放中 */
    private boolean mIsPlaying = false;
    /** 界面不可见前是否播放中 */
    private boolean mIsPlayingBeforeViewPause = false;

    /**
     * Filled by a successful loadData and read by randomNextSongSheet when a shake asks for
     * another sheet.
     */
    private List<SongSheetEntity> mSongSheetEntityList;
    /**
     * At most one delegate is live. Every creation releases the previous one first, and result,
     * recording end in recording mode, and onDestroy release it and null the field.
     */
    private AccompanimentViewDelegate mAccompanimentViewDelegate;
    /**
     * Recreated by initSoloPresenter. onViewPause and onViewResume stop and start it.
     */
    private ShakeListener mShakeListener;

    private LoadingDialog mLoadingDialog;

    /**
     * Lets a card lock paging through UI event 25. Every onCommand call sets it back to true.
     */
    private boolean mCanScrollHorizontally = true;

    public SoloCardAdapter getSoloCardAdapter() {
        return mAdapter;
    }

    public MainSoloView(@NonNull Context context) {
        super(context);
        init();
    }

    public MainSoloView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainSoloView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so the pager setup and the guide manager init run exactly
     * once per instance, whichever constructor inflation uses.
     */
    private void init() {
        initView();
        SoloGuideManager.getInstance().init();
    }

    /**
     * Returning false without calling super means the RecyclerView consumes no touch, so no drag
     * or fling starts while the presenter is on the result scene. With no presenter, isSceneResult
     * is false and touches pass through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 在结算页不能滚动
        if (isSceneResult()) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    /**
     * 初始化View
     */
    private void initView() {

        // RecyclerView asks canScrollHorizontally before scrolling on a drag. Paging is allowed
        // only when nothing is recording, no card has locked it through event 25, and the base
        // manager allows horizontal scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManagerWrapper(getContext()) {

            @Override
            public final boolean canScrollHorizontally() {
                return !isRecording() && mCanScrollHorizontally && super.canScrollHorizontally();
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        // Converts 18 dp to pixels for the gap the item decoration puts between cards.
        int horizontalSpaceWidth = DensityUtil.dpToPx(18f);
        addItemDecoration(new SpacesItemDecoration(horizontalSpaceWidth));
        // The snap helper makes a fling settle on exactly one card. The same helper is handed to
        // the page listener below so it can work out the snapped page.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(this);

        mAdapter = new SoloCardAdapter(getContext(), SoloCardAdapter.BizType.SOLO);
        setItemViewCacheSize(CACHE_SIZE);
        setAdapter(mAdapter);
        addOnScrollListener(new SnapPageChangeListener(pagerSnapHelper) {
            @Override
            public final void onPageScrolled(int curPagePosition, int viewCount) {
                // Loads the next page once the current position reaches the last loaded song. With
                // 20 songs loaded, position 19 gives 19 + 1 >= 20 and triggers loadNextPage.
                // Position 18 gives 19 and does not.
                if (mSoloPresenter != null
                        && mSoloPresenter.dataManager != null) {
                    if (curPagePosition + 1 >= mSoloPresenter.dataManager.getSongCount()) {
                        mSoloPresenter.dataManager.loadNextPage();
                    }
                }
                // With viewCount 10, position 9 marks the last card. The flag stays set until a
                // page is selected or switchPlaySong runs.
                if (curPagePosition + 1 == viewCount) {
                    mIsLastOne = true;
                }
            }

            @Override
            public final void onPageSelected(int currentPagePosition, View itemView) {
                // Ignores selections before a presenter exists or while the list is empty. It also
                // ignores a selection of the index the presenter already holds, for example when
                // the card data observer has just set it, so a card is not reset and tracked
                // twice.
                if (mSoloPresenter == null || mSoloPresenter.dataManager.isDataEmpty()) {
                    return;
                }

                if (currentPagePosition == mSoloPresenter.getCurrentIndex()) {
                    return;
                }

                // Clears the presenter's isSwitching flag as soon as a real page change is seen.
                mSoloPresenter.isSwitching = false;

                // This runs before setCurrentIndex, so the lookup still resolves the card being
                // left. That card is reset, not the new one.
                SoloCardItemView soloCardItemView = getCurrentSoloCardView();
                if (soloCardItemView != null) {
                    soloCardItemView.reset();
                }

                // Computed before the index moves. Going from 3 to 4 gives 1 (right), and going
                // from 4 to 3 gives 0 (left).
                int direction = currentPagePosition > mSoloPresenter.getCurrentIndex() ? 1 : 0;
                mSoloPresenter.setCurrentIndex(currentPagePosition);
                if (itemView instanceof SoloCardItemView) {
                    // The new card receives the live combo count, 0 when there is no score table,
                    // and the combo target song id, null when none is set.
                    IScoreTable scoreTable = mSoloPresenter.getScoreTable();
                    int realTimeComboCount = scoreTable != null ? scoreTable.getRealTimeComboCount() : 0;
                    String comboTargetSongId = mSoloPresenter != null && mSoloPresenter.dataManager.getSongInfoProvider().getComboTargetSong() != null ? mSoloPresenter.dataManager.getSongInfoProvider().getComboTargetSong().getId() : null;
                    ((SoloCardItemView)itemView).onSelected(realTimeComboCount, comboTargetSongId);
                }

                mIsLastOne = false;

                // Only swipes made by the user are tracked. A selection caused by switchPlaySong
                // arrives with mIsAutoSwitchSong true and is skipped.
                if (!mIsAutoSwitchSong) {
                    // 滑动切歌，打点统计
                    HashMap<String, String> map = new HashMap<>();
                    SongInfo curSong = mSoloPresenter.getCurrentSong();
                    map.put("song_id", curSong != null ? curSong.getId() : "");
                    if (direction != 0) {
                        StatTracker.trackEvent("solo", "yaya.solo.song.right", map);
                    } else {
                        StatTracker.trackEvent("solo", "yaya.solo.song.left", map);
                    }
                }
                // Cleared after every handled selection, so one switchPlaySong suppresses tracking
                // for exactly one selection.
                mIsAutoSwitchSong = false;
            }
        });

        /** 监听Item区域的事件 */
        mAdapter.uiHandler = this;
    }

    /**
     * False while no presenter exists. The layout manager's scroll check and onViewPause both rely
     * on it.
     */
    private boolean isRecording() {
        return mSoloPresenter != null && mSoloPresenter.recording;
    }

    private boolean isSceneResult() {
        return mSoloPresenter != null && mSoloPresenter.isInResult();
    }

    /**
     * Stops a recording by sending UI event 8, so recording ends through the same path a card
     * uses. It does nothing when no recording is running.
     */
    private void stopRecording() {
        if (isRecording()) {
            // 8: stop recording
            onUiEvent(8, null, null);
        }
    }

    /**
     * Captures the play state before pausing the presenter, then pauses recording and media. When
     * the accompaniment page is showing, the captured flag is cleared so onViewResume will not
     * resume presenter media, and only the delegate's own recording is paused. Otherwise any
     * presenter recording is stopped.
     */
    public void onViewPause() {
        mIsViewResumed = false;
        if (mSoloPresenter != null) {
            // Read before pauseForBackground, so it holds the state from before the pause.
            mIsPlayingBeforeViewPause = mIsPlaying;

            mSoloPresenter.viewResumed = mIsViewResumed;
            mSoloPresenter.pauseForBackground();

            // 打开伴奏页时不停止录音
            if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.isShowing()) {
                mIsPlayingBeforeViewPause = false;
                if (mAccompanimentViewDelegate.recording) {
                    mAccompanimentViewDelegate.pauseRecording();
                }
            } else {
                stopRecording();
            }
        }

        // The card, the shake listener, the mask and the accompaniment delegate are paused whether
        // or not a presenter exists.
        SoloCardItemView soloCardItemView = getCurrentSoloCardView();
        if (soloCardItemView != null) {
            soloCardItemView.onViewPause();
        }

        if (mShakeListener != null) {
            mShakeListener.stopListening();
        }

        if (mActivity != null) {
            mActivity.hideMaskView();
        }

        if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.isShowing()) {
            mAccompanimentViewDelegate.pause();
        }
    }

    /**
     * Restores the presenter first, then picks one path in order. If the accompaniment page is
     * showing, presenter media stays paused. If a next-song switch was deferred, command 9 is
     * scheduled. Otherwise media resumes only if it was playing before the pause.
     */
    public void onViewResume() {
        mIsViewResumed = true;
        if (mSoloPresenter != null) {
            mSoloPresenter.resumeFromBackground();
            mSoloPresenter.viewResumed = mIsViewResumed;

            if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.isShowing()) {
                mSoloPresenter.sendAction(ManualAction.PAUSE_MEDIA);
            } else if (mNeedAutoSwitchNext) {
                // while in view paused, the media switched
                if (mNextSongRunnable != null) {
                    // Drops any earlier pending switch so only one runnable is ever queued.
                    removeCallbacks(mNextSongRunnable);
                }
                mNextSongRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        mNextSongRunnable = null;
                        // 9: switch to the next song
                        onCommand(9);
                    }
                };
                // Command 9 runs 1500 ms after resume. UI event 9 from the current card removes
                // the runnable before then.
                postDelayed(mNextSongRunnable, 1500L);
            } else if (mIsPlayingBeforeViewPause) {
                mSoloPresenter.sendAction(ManualAction.RESUME_MEDIA);
            }
        }
        // Both flags are cleared even without a presenter, so a later resume cannot replay a stale
        // switch or resume.
        mIsPlayingBeforeViewPause = false;
        mNeedAutoSwitchNext = false;
        if (mShakeListener != null) {
            mShakeListener.startListening();
        }

        SoloCardItemView soloCardItemView = getCurrentSoloCardView();
        if (soloCardItemView != null) {
            soloCardItemView.onViewResume();
        }
        if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.isShowing()) {
            mAccompanimentViewDelegate.resume();
        }
    }

    /**
     * Queues one request per permission, all sharing one callback. When the manager reports
     * finished, the callback re-checks every permission itself instead of trusting the per-request
     * granted flag. With the microphone granted and storage denied, allGranted ends false and
     * onFinish(false) is called once.
     */
    public void requestPermissions(final Activity activity, final RoomManager.OnGrantPermissionCallback callback) {
        final String[] permissions = new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionManager.IPermRequestCallBack requestCallBack = new PermissionManager.IPermRequestCallBack() {
            @Override
            public final void onRequestDone(String requestedPermission, boolean granted, boolean finished) {
                if (finished) {
                    boolean allGranted = true;
                    for (String permission : permissions) {
                        allGranted &= PermissionChecker.check(AppContextHolder.getContext(), permission);
                    }

                    callback.onFinish(allGranted);
                }
            }
        };

        PermissionManager permissionManager = PermissionManager.getInstance();
        for (String permission : permissions) {
            permissionManager.addRequest(new PermissionManager.PermissionRequest(permission, requestCallBack));
        }
        permissionManager.request(activity);
    }

    /**
     * Binds the host activity to this view and its adapter, installs the status provider into the
     * host's state layout with this view as content, and starts in the EMPTY state until data
     * arrives.
     */
    public void setActivity(@NonNull MainActivity activity) {
        mActivity = activity;
        mAdapter.activity = mActivity;

        MainSoloMultiStatusProvider provider = new MainSoloMultiStatusProvider(true);
        provider.clickListener = new MainSoloMultiStatusProvider.ClickListener() {
            @Override
            public final void onButtonClick(int multiState, int viewId) {
                // The song picker button always opens the picker through event 1. Any other button
                // retries only from the EMPTY, NET_ERROR or ERROR states. A retry reuses the
                // adapter's sheet when one is set and otherwise reloads the whole sheet list.
                if (viewId == MainSoloMultiStatusProvider.ViewIDType.VIEW_SONG_PICKER.ordinal()) {
                    // 1: open the song sheet picker
                    onUiEvent(1, null, null);
                } else {
                    if (multiState == MultiState.EMPTY.ordinal()
                            || multiState == MultiState.NET_ERROR.ordinal()
                            || multiState == MultiState.ERROR.ordinal()) {
                        mActivity.getSoloPanelStateLayout().showState(MultiState.LOADING.ordinal());
                        if (mAdapter.songSheet != null) {
                            initSoloPresenter(mAdapter.songSheet);
                        } else {
                            loadData();
                        }
                    }
                }
            }
        };
        mActivity.getSoloPanelStateLayout().init(provider);
        mActivity.getSoloPanelStateLayout().setContentView(this);
        mActivity.getSoloPanelStateLayout().showState(MultiState.EMPTY.ordinal());
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    /**
     * Volume changes need no handling in this view.
     */
    @Override
    public void onVolumeChanged(int volume) {
    }

    /**
     * Finds the card at the presenter's current index through the layout manager. It returns null
     * when there is no presenter or that position is not laid out, so every caller null-checks the
     * result.
     */
    private SoloCardItemView getCurrentSoloCardView() {
        if (mSoloPresenter != null) {
            return (SoloCardItemView) getLayoutManager().findViewByPosition(mSoloPresenter.getCurrentIndex());
        }
        return null;
    }

    /**
     * Offers to restart the sheet from its beginning after the last card. Confirming pauses media,
     * clears the album's saved cursor and reloads the sheet through changeSongSheet. Canceling
     * leaves everything as it is.
     */
    private void showBack2TopDlg() {
        if (mLoadMoreConfirmDialog == null) {
            CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(getActivity());
            builder.title = getResources().getString(R.string.app_name);
            builder.content = getResources().getString(R.string.solo_tips_last_item);
            builder.confirmText = getResources().getString(R.string.dialog_confirm);
            builder.cancelText = getResources().getString(R.string.cancel);

            builder.listener = new CommonConfirmDialog.OnClickListener() {
                @Override
                public final void onConfirmClick() {
                    mSoloPresenter.sendAction(ManualAction.PAUSE_MEDIA);
                    SongSheetEntity entity = mAdapter.songSheet;
                    // With the cursor value cleared, a later NO_MORE on an empty list for this
                    // album shows the empty state rather than reloading again.
                    SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).putString("solo_last_sheet_segment_cursor_" + entity.albumId,null);
                   changeSongSheet(entity);
                }

                @Override
                public final void onCancelClick() {
                    //default do nothing
                }
            };
            mLoadMoreConfirmDialog = builder.build();
            mLoadMoreConfirmDialog.show();

        } else if(!mLoadMoreConfirmDialog.isShowing()) {
            mLoadMoreConfirmDialog.show();
        }

    }

    /**
     * Fetches the sheet list and starts a presenter on its first entry. An empty or null list
     * shows ERROR. A failure shows ERROR when the network is available and NET_ERROR when it is
     * not.
     */
    public void loadData() {
        SongSheetRequest songSheetRequest = new SongSheetRequest(null);
        songSheetRequest.request(new ResponseListener() {
            @Override
            public final void onResponse(Object songSheets) {
                // The listener passes an untyped object, which is cast to a list of sheets without
                // checking.
                List<SongSheetEntity> entityList = (List<SongSheetEntity>) songSheets;
                if (entityList == null || entityList.size() <= 0) {
                    if (mActivity != null) {
                        mActivity.getSoloPanelStateLayout().showState(MultiState.ERROR.ordinal());
                    }
                    return;
                }

                mSongSheetEntityList = entityList;
                initSoloPresenter(mSongSheetEntityList.get(0));
            }

            @Override
            public final void onFailed(Exception e) {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (mActivity != null) {
                        mActivity.getSoloPanelStateLayout().showState(MultiState.ERROR.ordinal());
                    }
                } else {
                    if (mActivity != null) {
                        mActivity.getSoloPanelStateLayout().showState(MultiState.NET_ERROR.ordinal());
                    }
                }
            }

        }, false, true);
    }

    /**
     * Builds a new presenter for the sheet and attaches its observers with the activity as
     * lifecycle owner. Only then does it release the previous presenter and restart the shake
     * listener. The observers read the mSoloPresenter field, not a captured instance, so they
     * always act on the latest presenter.
     */
    private void initSoloPresenter(SongSheetEntity songSheet) {
        SoloPresenter lastPresenter = mSoloPresenter;
        mSoloPresenter = new SoloPresenter(getActivity(), new SongSheetDataSource(songSheet), "solo");
        mSoloPresenter.pageSource = "solo";
        mAdapter.setSongSheet(songSheet);
        mSoloPresenter.uiEventHandler = this;

        mSoloPresenter.dataManager.getCardData().observe(getActivity(), new Observer<List<SongInfo>>() {
            @Override
            public final void onChanged(@Nullable List<SongInfo> cardDataList) {
                // Ignores null or empty card lists. Otherwise the adapter either refreshes or
                // appends according to the data manager's refresh flag, and the presenter index is
                // then synced to the data manager's index.
                if (cardDataList == null
                        || CollectionUtil.isEmpty(cardDataList)) {
                    return;
                }

                mAdapter.updateCards(cardDataList, mSoloPresenter.dataManager.isRefresh());
                mSoloPresenter.setCurrentIndex(mSoloPresenter.dataManager.getIndex());
            }
        });

        mSoloPresenter.dataManager.getDataState().observe(getActivity(), new Observer<ISoloCardDataManager.DataState>() {
            @Override
            public final void onChanged(@Nullable ISoloCardDataManager.DataState state) {
                // Data states only change the panel while the list is empty. LOADING needs no
                // action because the state layout already shows loading before a presenter is
                // built.
                if (mSoloPresenter.dataManager.isDataEmpty()) {
                    if (state == ISoloCardDataManager.DataState.LOADING) {
                        //show loading by MultiStatusLayout
                    } else if (state == ISoloCardDataManager.DataState.FAILED) {
                        if (mActivity != null) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                mActivity.getSoloPanelStateLayout().showState(MultiState.ERROR.ordinal());
                            } else {
                                mActivity.getSoloPanelStateLayout().showState(MultiState.NET_ERROR.ordinal());
                            }
                        }
                    } else if (state == ISoloCardDataManager.DataState.NO_MORE) {
                        // On an empty list with no more data, a saved cursor for the album
                        // triggers one reload after the cursor is cleared. If that reload also
                        // comes back empty with no more data, no cursor is found and EMPTY is
                        // shown, so the reload cannot repeat.
                        SongSheetEntity entity = mAdapter.songSheet;

                        String cursor = SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).getString("solo_last_sheet_segment_cursor_" + entity.albumId,null);
                        boolean noSavedCursor = StringUtil.isEmpty(cursor);
                        if(noSavedCursor){
                            //全部切到最后一首也不再刷歌单
                            mActivity.getSoloPanelStateLayout().showState(MultiState.EMPTY.ordinal());
                        }else{
                            //重刷歌单
                            SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).putString("solo_last_sheet_segment_cursor_" + entity.albumId,null);
                            changeSongSheet(entity);
                        }
                    }
                } else {
                    // With cards present, running out of data only matters when the user is on the
                    // last card. Then the back-to-top dialog is offered.
                    if (state == ISoloCardDataManager.DataState.NO_MORE) {
                        if (mIsLastOne) {
                            showBack2TopDlg();
                        }
                    }
                }
            }
        });

        mSoloPresenter.mediaStatus.observe(getActivity(), new Observer<IMediaStatus>() {
            @Override
            public final void onChanged(@Nullable IMediaStatus mediaStatus) {
                // Drops statuses whose id does not match the presenter's current song, such as a
                // late status from the song just swiped away. It logs them and returns.
                if (mediaStatus != null) {
                    SongInfo curSong = mSoloPresenter.getCurrentSong();
                    if (curSong == null || !StringUtil.equals(mediaStatus.getId(), curSong.getId())) {
                        AppLogger.warn(TAG, "mediaStatus, curSong:" + (curSong == null ? "null" : curSong.getName()) + ", statusId:" + mediaStatus.getId());
                        return;
                    }

                    int duration = mediaStatus.getDuration();
                    int progress = mediaStatus.getPosition();
                    boolean playComplete = false;
                    // A completed status pins progress to the duration so the card shows a full
                    // bar. For example, duration 30000 and position 29800 become progress 30000
                    // with playComplete true.
                    if (mediaStatus.getState() == SoloPresenter.STATE_COMPLETED) {
                        playComplete = true;
                        progress = duration;
                    }
                    // Kept for onViewPause, which saves it to decide whether to resume media
                    // later.
                    mIsPlaying = mediaStatus.getState() == SoloPresenter.STATE_PLAYING;
                    SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
                    // The card is updated only when its own song id also matches, so a card at the
                    // current index that is bound to another song is left alone.
                    if (currentSoloCardView != null && StringUtil.equals(mediaStatus.getId(), currentSoloCardView.getSongId())) {
                        currentSoloCardView.onUpdateAcceptWaitProgress(mediaStatus.getId(), progress, duration, playComplete);
                    }

                }
            }
        });

        // The old presenter is released only after the new one is fully wired, so mSoloPresenter
        // is never null during a sheet change.
        if (lastPresenter != null) {
            lastPresenter.release();
        }
        initSensorListener();
    }

    /**
     * Dispatches card UI events by code. Codes without a branch are ignored. The branches for 3,
     * 4, 7, 8, 10, 18, 20 and 22 call the presenter without a null check, and 10, 12, 13, 15, 16,
     * 17, 25, 26, 27 and 28 read args directly, so those events need a presenter and a bundle.
     */
    @Override
    public void onUiEvent(int what, View view, Bundle args) {
        AppLogger.debug("tester01", "onSoloCardUi:" + what);
        if (1 == what) {
            /** 打开歌单选择页 */
            SongSheetEntity songSheet = mAdapter.songSheet;
            // Passes the current albumId to the picker when a sheet is set. Request code 100
            // routes the picker's result to the matching case in onActivityResult.
            String url = songSheet != null ? URLUtil.buildUrl("solo_song_sheet", "albumId", songSheet.albumId) : "solo_song_sheet";
            RocketsRouter.open(url, getActivity(), 100);
            StatTracker.trackEvent("solo", "yaya.solo.opt.swisong", null);

        } else if (2 == what) {
            /** 分享歌单 */
            onViewPause();
            SoloCardItemView currentCardView = getCurrentSoloCardView();
            if (currentCardView != null && mSoloPresenter != null) {
                IScoreTable scoreTable = mSoloPresenter.getScoreTable();

                SongSheetDialog.SongSheetShareParams songSheetShareParams = new SongSheetDialog.SongSheetShareParams(scoreTable);
                SongSheetEntity songSheetEntity = currentCardView.getAlbumInfo();
                if (songSheetEntity != null) {
                    SongSheetDialog songSheetDialog = new SongSheetDialog(mActivity);
                    songSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            onViewResume();
                        }
                    });
                    songSheetDialog.show();
                    songSheetDialog.setShareData(songSheetEntity, songSheetShareParams);
                }

            }
            StatTracker.trackEvent("solo", "yaya.solo.song.scshare", null);
        } else if (3 == what) {
            /** 播放/暂停 */
            if (mSoloPresenter.isPlayingMedia()) {
                mSoloPresenter.pauseMedia();
            } else {
                mSoloPresenter.sendAction(ManualAction.RESUME_MEDIA);
            }
        } else if (4 == what) {
            mSoloPresenter.sendAction(ManualAction.PAUSE_MEDIA);
            StatTracker.trackEvent("solo", "yaya.solo.song.pause", null);
        } else if (5 == what) {
            /** 分享歌词 */
            onViewPause();
            SoloCardItemView currentCardView = getCurrentSoloCardView();
            if (currentCardView != null) {
                SongInfo song = currentCardView.getSongInfo();
                SongSheetEntity songSheetEntity = currentCardView.getAlbumInfo();
                if (song != null && songSheetEntity != null) {
                    SongShareDialog songShareDialog = new SongShareDialog(mActivity, "solo");
                    songShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            onViewResume();
                        }
                    });

                    songShareDialog.show();
                    String ossId = null;
                    String audioId = null;
                    SongShareDialog.ShareUserInfo userInfo = new SongShareDialog.ShareUserInfo();
                    if (song.getLeadingSingerInfo() != null
                            && song.getLeadingSingerInfo().size() > 0) {
                        LeadingSingerInfo singerInfo = song.getLeadingSingerInfo().get(0);
                        ossId = singerInfo.ossId;
                        audioId = singerInfo.audioId;
                        userInfo.userId = singerInfo.userId;
                        userInfo.avatar = singerInfo.avatar;
                    }

                    songShareDialog.setShareData(song, songSheetEntity, ossId, 0L, audioId, userInfo);

                }
            }
            StatTracker.trackEvent("solo", "yaya.solo.song.lyshare", null);
        } else if (6 == what) {
            // Asks for microphone and storage access. On grant it notifies RoomService, pauses
            // presenter media and the card, and opens a fresh accompaniment page in place of any
            // old one. The sing click is tracked whether or not access was granted.
            final SoloCardItemView soloCardItemView = getCurrentSoloCardView();
            if (soloCardItemView != null) {
                soloCardItemView.hideGuideView();
            }
            /** 点击"我要唱" */
            requestPermissions(getActivity(), new RoomManager.OnGrantPermissionCallback() {
                @Override
                public final void onFinish(boolean bGranted) {
                    if (bGranted) {
                        RoomService.onSingStart(mSoloPresenter.sessionInfo.songSheet, mSoloPresenter.sessionInfo.room.getRoomId());

                        mSoloPresenter.sendAction(ManualAction.PAUSE_MEDIA);

                        if (mAccompanimentViewDelegate != null) {
                            mAccompanimentViewDelegate.release();
                            mAccompanimentViewDelegate = null;
                        }

                        if (soloCardItemView != null) {
                            soloCardItemView.onViewPause();
                        }

                        mAccompanimentViewDelegate = new AccompanimentViewDelegate(getContext());
                        mAccompanimentViewDelegate.onDismissListener = new AccompanimentViewDelegate.OnDismissListener() {
                            @Override
                            public final void onDismiss() {
                                // Looked up at dismiss time, so the card that is current when the
                                // page closes is the one resumed.
                                SoloCardItemView soloCardItemView = getCurrentSoloCardView();
                                if (soloCardItemView != null) {
                                    soloCardItemView.onViewResume();
                                }
                            }
                        };
                        mAccompanimentViewDelegate.show(getActivity(), mSoloPresenter.getCurrentSong(), mSoloPresenter.getLsId(), MainSoloView.this, "solo");
                    } else {
                        // Cancels any toast still showing so the permission message appears at
                        // once.
                        ToastHelper.cancel();
                        ToastUtil.show("当前无权限，不能进行声音录制，请到系统设置里开启权限");
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ls_id", mSoloPresenter.getLsId());
                    map.put("headphone", AudioDeviceUtil.getHeadphoneState());
                    map.put("prd_id", mSoloPresenter.getPrdId());

                    SongInfo currentSong = mSoloPresenter.getCurrentSong();
                    if (currentSong != null) {
                        map.put("seg_strategy", "" + currentSong.getSceneType());
                        map.put("song_id", currentSong.getId());
                    }

                    StatTracker.trackEvent("solo", "yaya.solo.song.sing_click", map);
                }
            });
        } else if (7 == what) {
            mSoloPresenter.sendAction(ManualAction.ABSTAIN_ANSWER);

        } else if (8 == what) {
            /** 停止录音 */
            mSoloPresenter.stopRecord();

        } else if (9 == what) {
            if (view == getCurrentSoloCardView()) {
                if (mNextSongRunnable != null) {
                    removeCallbacks(mNextSongRunnable);
                }
            } else {
                if (mSoloPresenter != null) {
                    mSoloPresenter.isSwitching = false;
                }
            }
        } else if (10 == what) {
            /** 再唱一次 */
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                currentSoloCardView.reset();
            }
            mSoloPresenter.setReadyToSing(false);

            if (mAccompanimentViewDelegate != null) {
                mAccompanimentViewDelegate.release();
                mAccompanimentViewDelegate = null;
            }

            if (currentSoloCardView != null) {
                currentSoloCardView.onViewPause();
            }

            mAccompanimentViewDelegate = new AccompanimentViewDelegate(getContext());
            mAccompanimentViewDelegate.onDismissListener = new AccompanimentViewDelegate.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    SoloCardItemView soloCardItemView = getCurrentSoloCardView();
                    if (soloCardItemView != null) {
                        soloCardItemView.onViewResume();
                    }
                }
            };
            mAccompanimentViewDelegate.show(getActivity(), mSoloPresenter.getCurrentSong(), mSoloPresenter.getLsId(), this, "solo");

            // 打点统计
            int isTrue = args.getInt("result", 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("is_true", String.valueOf(isTrue));

            StatTracker.trackEvent("solo", "yaya.solo_result.opt.play.resing", map);

        } else if (12 == what) {
            /** 结果页 分享 */
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                SongInfo song = currentSoloCardView.getSongInfo();
                SongSheetEntity songSheetEntity = currentSoloCardView.getAlbumInfo();
                if (song != null && songSheetEntity != null) {
                    SongShareDialog songShareDialog = new SongShareDialog(mActivity, "solo");
                    songShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            onViewResume();
                        }
                    });

                    songShareDialog.show();
                    long duration = args.getLong("audioDuration", 0L);
                    SongShareDialog.ShareUserInfo userInfo = new SongShareDialog.ShareUserInfo();
                    AccountEntity accountEntity = AccountManager.getInstance().getCurrentAccount();
                    if (accountEntity != null) {
                        userInfo.userId = accountEntity.accountId;
                        userInfo.avatar = accountEntity.avatarUrl;
                    }
                    songShareDialog.setShareData(song, songSheetEntity, mSoloPresenter.postAudioId, duration, mSoloPresenter.postAudioId, userInfo);

                }
            }

            // 打点统计
            boolean hasChord = args.getBoolean("has_chord", false);
            HashMap<String, String> map = new HashMap<>();
            map.put("mode", hasChord ? "play" : "sing");

            StatTracker.trackEvent("solo", "yaya.solo_result.opt.share", map);

        } else if (13 == what) {
            // 结果页播放伴奏，唱一唱

            // 打点统计
            int isTrue = args.getInt("result", 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("is_true", String.valueOf(isTrue));
            map.put("headphone", AudioDeviceUtil.getHeadphoneState());

            StatTracker.trackEvent("solo", "yaya.solo_result.opt.play", map);

        } else if (26 == what) {
            // 结果页开始播放
            int isTrue = args.getInt("result", 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("is_true", String.valueOf(isTrue));
            map.put("headphone", AudioDeviceUtil.getHeadphoneState());
            if (args.containsKey("is_suc")) {
                map.put("is_suc", args.getString("is_suc"));
            }
            StatTracker.stat("solo", "19999", "yaya.solo_result.opt.play_start", map);

        } else if (27 == what) {
            // 结果页播放结束
            int isTrue = args.getInt("result", 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("is_true", String.valueOf(isTrue));
            map.put("headphone", AudioDeviceUtil.getHeadphoneState());
            if (args.containsKey("is_caton")) {
                map.put("is_caton", args.getString("is_caton"));
            }
            StatTracker.stat("solo", "19999", "yaya.solo_result.opt.play_end", map);

        } else if (15 == what) {
            /** 显示已唱过列表 */
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                SongInfo songInfo = currentSoloCardView.getSongInfo();
                SongSheetEntity songSheetEntity = currentSoloCardView.getAlbumInfo();
                if (songInfo != null && songSheetEntity != null) {
                    onViewPause();
                    mHadSungListDialog = SoloHadSingingListDialog.newInstance(
                            args.getString("segmentId"),
                            args.getString("currentSinger"),
                           songInfo, songSheetEntity, "solo"
                            );
                    mHadSungListDialog.setOnDismissListener(new SoloHadSingingListDialog.OnHadSungDialogDismissListener() {
                        @Override
                        public final void onDismiss(SoloHadSingingListDialog fragment) {
                            onViewResume();
                        }
                    });
                    mHadSungListDialog.show(mActivity, "SoloHadSingingListDialog");
                }
            }
            StatTracker.trackEvent("solo", "yaya.solo.song.lead_singer", null);
        } else if (16 == what) {
            /** 点赞 */
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                SongInfo songInfo = currentSoloCardView.getSongInfo();
                if (songInfo != null) {
                    int op = args.getInt("op");
                    String mainSingerId = null;
                    if (songInfo.getLeadingSingerInfo() != null
                            && songInfo.getLeadingSingerInfo().size() > 0) {
                        LeadingSingerInfo singerInfo = songInfo.getLeadingSingerInfo().get(0);
                        if (singerInfo != null) {
                            mainSingerId = singerInfo.userId;
                        }
                    }
                    ClipOpInfo clipOpInfo = new ClipOpInfo();
                    clipOpInfo.likeStatus = songInfo.getLikeStatus();
                    clipOpInfo.likeCount = songInfo.getLikeCount();
                    clipOpInfo.itemId = songInfo.getAudioId();
                    ClipOpManager.getInstance().operate("solo", ClipOpManager.OP_TYPE.like, clipOpInfo,
                            mainSingerId, op == 1 ? 1 : 3, null);

                    // 打点统计
                    HashMap<String, String> map = new HashMap<>();
                    map.put("song_id", songInfo.getId());
                    map.put("prd_id", songInfo.getAudioId());
                    map.put("action", op == 1 ? "1" : "0");
                    map.put("seg_strategy", songInfo.getSceneType() + "");
                    StatTracker.trackEvent("solo", "yaya.solo.opt.like", map);
                }
            }
        } else if (17 == what) {
            /** 收藏 */
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                SongInfo songInfo = currentSoloCardView.getSongInfo();
                SongSheetEntity songSheetEntity = currentSoloCardView.getAlbumInfo();
                if (songInfo != null && songSheetEntity != null) {
                    boolean isUnFavorite = args.getBoolean("action", true);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ls_id", songSheetEntity != null ? songSheetEntity.albumId: "unknow");
                    map.put("song_id", songInfo.getId());
                    map.put("prd_id", songInfo.getAudioId());

                    StatTracker.trackEvent("solo", isUnFavorite ? "yaya.solo.opt.unfav" : "yaya.solo.opt.fav", map);
                }
            }
        } else if (18 == what) {
            mSoloPresenter.sendAction(ManualAction.START_ANSWER);
        } else if (19 == what) {
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                currentSoloCardView.onRecognizing();
                if (mActivity != null) {
                    mActivity.showMaskView();
                }
            }
            onUiEvent(8, null, null);
        } else if (20 == what) {
            boolean isOwnSong = false;
            if (args != null) {
                isOwnSong = args.getBoolean("action", false);
            }
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                currentSoloCardView.reset();
            }
            if (isOwnSong) {
                mSoloPresenter.setReadyToSing(true);
            } else {
                mSoloPresenter.setReadyToSing(false);
            }
        } else if (22 == what) {
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                currentSoloCardView.reset();
            }
            mSoloPresenter.pauseMedia();
        } else if (24 == what) {
            if (mAccompanimentViewDelegate == null || !mAccompanimentViewDelegate.isShowing()) {
                checkIfShowSearchNewGuide();
            }
        } else if (25 == what) {
            mCanScrollHorizontally = args.getBoolean("can_scroll", true);
        } else if (28 == what) {
            /** 发布成功 */
            SoloCardItemView currentSoloCardView = getCurrentSoloCardView();
            if (currentSoloCardView != null) {
                IAudioPoster.PostResponseInfo data = (IAudioPoster.PostResponseInfo) args.getSerializable("data");
                if (data != null) {
                    if (mSoloPresenter != null) {
                        mSoloPresenter.setPostAudioId(data.audioId);
                    }
                    currentSoloCardView.onPostSucceeded(mActivity, data.songId, data.audioId, data.ossId, data.ugcStatus, data.postFilePath);
                }
            }
        }
    }

    /**
     * Applies a presenter command to the current card and the accompaniment page. Each command
     * except 5 hides the mask, each command unlocks paging, and the card is looked up once before
     * the switch.
     */
    @Override
    public void onCommand(int command, Object... args) {
        // command 5 keeps the mask view
        if (command != 5 && mActivity != null) {
            mActivity.hideMaskView();
        }
        mCanScrollHorizontally = true;
        SoloCardItemView soloCardItemView = getCurrentSoloCardView();
        switch (command) {
            // Commands 1 and 12 show the card as playing, and 2 shows it as stopped.
            case 1:
            case 12:
                if (soloCardItemView != null) {
                    soloCardItemView.onPlayStateChanged(true);
                }
                break;
            case 2:
                if (soloCardItemView != null) {
                    soloCardItemView.onPlayStateChanged(false);
                }
                break;
            // While the accompaniment page is showing, presenter media is paused as soon as it
            // starts waiting for the answer.
            case 3:
                if (soloCardItemView != null) {
                    soloCardItemView.onWaitAccept();
                }

                if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.isShowing() && mSoloPresenter != null) {
                    mSoloPresenter.sendAction(ManualAction.PAUSE_MEDIA);
                }
                break;
            // args[0] is a Long start value, passed to both the card and the accompaniment page.
            case 4:
                if (soloCardItemView != null) {
                    soloCardItemView.onRecordingStart((Long) args[0]);
                }

                if (mAccompanimentViewDelegate != null) {
                    mAccompanimentViewDelegate.onRecordingStart((Long) args[0]);
                }
                break;
            // 5 and 6 only get the common steps above. 5 leaves the mask in place.
            case 5:
            case 6:
                break;
            // The accompaniment page is released only when it is in recording mode, so a page
            // opened only for listening stays up.
            case 7:
                if (soloCardItemView != null) {
                    soloCardItemView.onRecordingEnd();
                }

                // 退出录制模式
                if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.recording) {
                    mAccompanimentViewDelegate.release();
                    mAccompanimentViewDelegate = null;
                }
                break;
            // Expects args as: [0] Boolean result, [1] Integer, [2] and [5] Strings for the card,
            // [3] a ResultCallBack, [4] the combo target song id. highLight is true when
            // RecordManager holds any records. It picks play or sing mode and is reported back
            // through the callback.
            case 8:
                if (soloCardItemView != null) {
                    boolean highLight = !CollectionUtil.isEmpty(RecordManager.getInstance().records);
                    String comboTargetSongId = (String) args[4];
                    soloCardItemView.showResult((Boolean) args[0], (Integer) args[1], (String) args[5], (String) args[2], highLight, comboTargetSongId, "solo");

                    SoloPresenter.ResultCallBack callBack = (SoloPresenter.ResultCallBack) args[3];
                    if (callBack != null) {
                        callBack.onResult(highLight);
                    }
                    if(mSoloPresenter != null){
                        // 演出页打点：结算界面结果 solo
                        HashMap<String, String> map = new HashMap<>();
                        SongInfo curSong = mSoloPresenter.getCurrentSong();
                        map.put("ls_id_uniq", mSoloPresenter.getLsId());
                        map.put("song_id", curSong != null ? curSong.getId() : "");
                        map.put("is_true", (Boolean) args[0] ? "1" : "0");
                        // getSongInfo() on the card must be non-null here.
                        map.put("has_chord", soloCardItemView.getSongInfo().hasChord() ? "1" : "0");
                        map.put("mode", highLight ? "play" : "sing");
                        ChordPlayInfo curChordInfo = SoloConfigManager.getInstance().getChordPlayInfo();
                        if (curChordInfo != null) {
                            map.put("instrument_id", curChordInfo.instruments);
                            map.put("instrument_name", curChordInfo.instrumentsName);
                            map.put("category_id", curChordInfo.category);
                            map.put("category_name", curChordInfo.categoryName);
                            map.put("play_style_id", curChordInfo.playStyle);
                            map.put("play_style_name", curChordInfo.playStyleName);
                        }
                        StatTracker.stat("solo", "7001", "yaya.solo.song.result", map);
                    }
                }
                // The accompaniment page is released even when no card was found.
                if (mAccompanimentViewDelegate != null) {
                    mAccompanimentViewDelegate.release();
                    mAccompanimentViewDelegate = null;
                }
                break;
            // Moves to the next song. While the accompaniment page is showing, the card is reset
            // and paused and the pager stays put. While paused, the switch is deferred to
            // onViewResume. Otherwise the pager scrolls to the next index if one exists. For
            // example, index 4 of 5 songs gives 5, which is not below 5, so nothing moves.
            case 9:
                if (mSoloPresenter != null) {
                    mSoloPresenter.isSwitching = false;
                }

                if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.isShowing()) {
                    SoloCardItemView itemView = getCurrentSoloCardView();
                    if (itemView != null) {
                        itemView.reset();
                    }
                    mSoloPresenter.setReadyToSing(false);
                    if (itemView != null) {
                        itemView.onViewPause();
                    }
                    return;
                }
                if (mIsViewResumed) {
                    SoloCardItemView currentCardView = getCurrentSoloCardView();
                    if (currentCardView != null) {
                        currentCardView.hideResultView();
                    }

                    int newIndex = mSoloPresenter.getCurrentIndex() + 1;
                    if (newIndex < mSoloPresenter.dataManager.getSongCount()) {
                        switchPlaySong(newIndex, true);
                    } else {
                        mNeedAutoSwitchNext = false;
                    }
                } else {
                    mNeedAutoSwitchNext = true;
                }
                break;
            // Shows the content state in place of the loading, empty or error panel.
            case 11:
                if (mActivity != null) {
                    mActivity.getSoloPanelStateLayout().showState(MultiState.CONTENT.ordinal());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the pager to a position as an automatic switch, so the selection it causes is not
     * tracked as a swipe. A smooth scroll animates. Otherwise the target is placed 10 dp from the
     * start edge at once.
     */
    public void switchPlaySong(int targetPosition, boolean smoothScroll) {
        if (mSoloPresenter != null) {
            mSoloPresenter.isSwitching = false;
        }
        mIsAutoSwitchSong = true;
        if (smoothScroll) {
            smoothScrollToPosition(targetPosition);
        } else {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(targetPosition, DensityUtil.dpToPx(10f));
        }
        mIsLastOne = false;

    }

    /**
     * Draws uniformly from the loaded sheets until the albumId differs from the current sheet.
     * With three sheets and the current one at index 0, a draw of 0 repeats and a draw of 1 or 2
     * is used. The chosen sheet then goes through changeSongSheet.
     */
    private void randomNextSongSheet() {
        SongSheetEntity currentSheet = mAdapter.songSheet;
        SongSheetEntity nextSheet;
        int index;
        do {
            index = new Random().nextInt(mSongSheetEntityList.size());
            nextSheet = mSongSheetEntityList.get(index);
        } while (currentSheet.albumId.equals(nextSheet.albumId));

        changeSongSheet(nextSheet);
    }

    /**
     * Unregisters the old listener before creating a new one, so only one accelerometer listener
     * stays registered.
     */
    private void initSensorListener() {

        if (mShakeListener != null) {
            mShakeListener.stopListening();
        }

        mShakeListener = new ShakeListener();
        mShakeListener.startListening();
    }

    /**
     * Detects a shake from accelerometer sign reversals and reacts by pausing media and, when
     * logged in, switching to a random sheet.
     */
    private final class ShakeListener implements SensorEventListener {

        /**
         * Holds event times of recorded reversals. It is cleared each time it reaches four
         * entries.
         */
        private List<Long> shakeTimestamps = new ArrayList<>(5);
        /**
         * Event time of the last detected shake, in the sensor's nanoseconds. 0 after
         * stopListening.
         */
        private long lastShakeTime;
        /**
         * Last recorded value on each axis, used as the sign reference for the next reversal.
         */
        private float lastAccelX;
        private float lastAccelY;
        private float lastAccelZ;

        @Override
        public final void onSensorChanged(SensorEvent event) {
            boolean bShake = false;
            // Samples are evaluated only at least 1.5 s (1500000000 ns) after the last shake,
            // which keeps one shake from firing twice.
            if (event.timestamp - lastShakeTime >= 1500000000L) {
                float ax = event.values[0];
                float ay = event.values[1];
                // Subtracting standard gravity makes z read near zero on a device lying flat. Each
                // axis must then exceed 15 m/s² in magnitude.
                float az = event.values[2] - SensorManager.GRAVITY_EARTH;
                // A reversal is counted when the new value's sign opposes the last recorded one,
                // or the last is 0. After ax = 18 is recorded, ax = -17 gives a negative product
                // and records again. Only one axis is recorded per sample.
                if (Math.abs(ax) > 15 && lastAccelX * ax <= 0) {
                    recordShake(event.timestamp);
                    lastAccelX = ax;
                } else if (Math.abs(ay) > 15 && lastAccelY * ay <= 0) {
                    recordShake(event.timestamp);
                    lastAccelY = ay;
                } else if (Math.abs(az) > 15 && lastAccelZ * az <= 0) {
                    recordShake(event.timestamp);
                    lastAccelZ = az;
                }

                // shake if 4 direction changes were recorded within 600ms
                if (shakeTimestamps.size() >= 4) {
                    // Four reversals at 0, 120, 300 and 450 ms span 450 ms, which is under 600 ms,
                    // so they count as a shake. If they span 700 ms, the list is still cleared and
                    // counting starts over.
                    bShake = shakeTimestamps.get(shakeTimestamps.size() - 1) - shakeTimestamps.get(0) < 600000000L;
                    shakeTimestamps.clear();
                }

                if (bShake) {
                    lastShakeTime = event.timestamp;
                }
            }

            // A shake always pauses media. Logged-out users get nothing more. Otherwise a random
            // sheet is loaded and the phone vibrates for 300 ms with a toast.
            if (bShake) {
                mSoloPresenter.sendAction(ManualAction.PAUSE_MEDIA);
                if (!AccountManager.getInstance().isLogined()) {
                    return;
                }

                randomNextSongSheet();
                ((Vibrator) AppContextHolder.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
                ToastHelper.cancel();
                ToastUtil.show("  摇一摇，切换新歌单  ");
                StatTracker.trackEvent("solo", "yaya.solo.opt.shake", null);
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * Registers for the default accelerometer at UI rate. stopListening must run before a
         * second start, or both registrations would deliver events.
         */
        public final void startListening() {
            SensorManager sensorManager = (SensorManager) AppContextHolder.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }

        /**
         * Resetting lastShakeTime means the 1.5 s cooldown does not carry over into the next
         * start.
         */
        public final void stopListening() {
            ((SensorManager) AppContextHolder.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            lastShakeTime = 0;
        }

        private void recordShake(long timestamp) {
            shakeTimestamps.add(timestamp);
        }
    }

    /**
     * Request 100 returns from the sheet picker and request 101 belongs to the accompaniment page.
     * Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 100: // 歌单选择
                if (resultCode == Activity.RESULT_OK) {
                    List<SongSheetEntity> list = (List<SongSheetEntity>) data.getSerializableExtra("result");
                    if (list != null && list.size() > 0) {
                        SongSheetEntity songSheetEntity = list.get(0);
                        SongSheetEntity currentSheet = mAdapter.songSheet;
                        // && binds tighter than ||. The sheet changes when none is set yet, or
                        // when a non-null pick has a different albumId. Picking the current sheet
                        // only resumes media.
                        if (currentSheet == null || songSheetEntity != null && !currentSheet.albumId.equals(songSheetEntity.albumId)) {
                            changeSongSheet(list.get(0));
                        } else {
                            if (mSoloPresenter != null) {
                                mSoloPresenter.sendAction(ManualAction.RESUME_MEDIA);
                            }
                        }
                    }
                }
                break;
            case 101:
                if (mAccompanimentViewDelegate != null) {
                    mAccompanimentViewDelegate.onActivityResult(mActivity, requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a current account nothing happens. Otherwise the panel shows loading, a deferred
     * next-song switch for the old sheet is dropped, a new presenter is built, and the pager jumps
     * to the first card.
     */
    private void changeSongSheet(SongSheetEntity newSongSheet) {
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            return;
        }

        mActivity.getSoloPanelStateLayout().showState(MultiState.LOADING.ordinal());
        // a switch deferred for the old sheet's song is not replayed on the new sheet
        mNeedAutoSwitchNext = false;
        initSoloPresenter(newSongSheet);
        // Goes through switchPlaySong so the jump to position 0 is not tracked as a user swipe.
        switchPlaySong(0, false);

    }

    public void onAccountStateChanged() {
        if (AccountManager.getInstance().isLogined()) {
            // Runs only after login. It sets up a presenter only if none exists yet, reusing the
            // adapter's sheet when one is set; only then does the panel show loading.
            TaskScheduler.post(2, new Runnable() {
                @Override
                public final void run() {
                    if (mSoloPresenter == null) {
                        mActivity.getSoloPanelStateLayout().showState(MultiState.LOADING.ordinal());
                        if (mAdapter.songSheet != null) {
                            initSoloPresenter(mAdapter.songSheet);
                        } else {
                            loadData();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the search guide while the guide manager says it is due. A full-screen mask is added
     * over the top activity's content view only when that view is a FrameLayout or RelativeLayout.
     * A popup is anchored to the search button. Tapping the mask removes it and marks the guide
     * shown. Dismissing the popup only removes the mask.
     */
    public void checkIfShowSearchNewGuide() {

        if (SoloGuideManager.getInstance().shouldShow(SoloGuideManager.GUIDE_TYPE.Search_Album)) {
            final SoloCardMaskView maskView = new SoloCardMaskView(getContext());
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The parent check lets either dismissal path run after the other without
                    // failing on an already removed mask.
                    if (maskView.getParent() != null) {
                        ((ViewGroup) maskView.getParent()).removeView(maskView);
                    }
                    SoloGuideManager.getInstance().markShown(SoloGuideManager.GUIDE_TYPE.Search_Album);
                }
            });

            View contentView = AppContextHolder.getTopActivity().findViewById(android.R.id.content);

            maskView.setFullView(contentView);
            maskView.setMaskRadius(0); // 设置镂空view的圆角
            if (contentView instanceof FrameLayout || contentView instanceof RelativeLayout) {
                ViewGroup.LayoutParams maskViewLayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) contentView).addView(maskView, maskViewLayoutParams);
            }
            maskView.addTargetView(new SoloCardMaskView.TargetView(mActivity.getSearchButton(), 2, 0));

            SoloGuideManager.getInstance().showPopup(SoloGuideManager.GUIDE_TYPE.Search_Album, getContext(),
                    mActivity.getSearchButton(), Gravity.BOTTOM | Gravity.LEFT,
                    -DensityUtil.dpToPx(10f), DensityUtil.dpToPx(8f), 3000,
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (maskView.getParent() != null) {
                                ((ViewGroup) maskView.getParent()).removeView(maskView);
                            }
                        }
                    });
        }
    }

    /**
     * Gives the back key first to the earlier-singers dialog, then to the accompaniment page, then
     * to SoloCommonHelper. It returns true as soon as one of them consumes it.
     */
    public boolean handleBackKeyEvent() {
        if (mHadSungListDialog != null && mHadSungListDialog.isAdded()) {
            mHadSungListDialog.dismiss();
            return true;
        }

        if (mAccompanimentViewDelegate != null && mAccompanimentViewDelegate.isShowing()) {
            mAccompanimentViewDelegate.handleBack();
            return true;
        }

        if (SoloCommonHelper.handleBackPressed(mActivity)) {
            return true;
        }
        return false;
    }

    /**
     * Dismisses what is still showing and releases the presenter and the accompaniment page. The
     * presenter field keeps its released instance.
     */
    public void onDestroy() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        if (mSoloPresenter != null) {
            mSoloPresenter.release();
        }
        if (mLoadMoreConfirmDialog != null && mLoadMoreConfirmDialog.isShowing()) {
            mLoadMoreConfirmDialog.dismiss();
        }

        if (mAccompanimentViewDelegate != null) {
            mAccompanimentViewDelegate.release();
            mAccompanimentViewDelegate = null;
        }
    }

    /**
     * Key events go to the accompaniment page whenever one exists, even when it is not showing.
     * Without one, false is returned.
     */
    public boolean onKeyDownEventHandle(int keyCode, KeyEvent event) {
        if (mAccompanimentViewDelegate != null) {
            return mAccompanimentViewDelegate.onKeyDown(keyCode);
        }
        return false;
    }
}
