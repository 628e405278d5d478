/*
 * Builds the singing result screen: a background with a dark mask, a close button, a score line, a
 * tab strip, an operation panel and two multi-state panels, one top and one full-screen.
 * showResult clears the last result and stores the new one. It picks the first full-screen state
 * from the voice flag and the parsed chord score, and resets the operation panel delegate's
 * playback and filter fields. It then starts async loading and beat detection, and schedules a
 * fade from the full-screen panel to top state 5 after 1.5 s. Whenever either panel shows a state,
 * its listener binds the state view to this handler and to the current result, and shows or hides
 * the mask. Events from state views come back through onUiEvent; events for the host go out
 * through the handler given to setSoloUiEventHandler and are dropped until one is set.
 */
package com.elrinix.chang.features.solo;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.BackgroundTaskRunner;
import com.elrinix.chang.base.player.audiotrack.mixed_effect.FilterMixedAudioEffect;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.base.utils.ViewDetacher;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.base.utils.collection.FastClickChecker;
import com.elrinix.chang.base.widgets.panel.Popup;
import com.elrinix.chang.base.widgets.status.MultiStateLayout;
import com.elrinix.chang.common.widget.ChangRichTextView;
import com.elrinix.chang.features.components.SoloCardMaskView;
import com.elrinix.chang.features.solo.accompaniment.beat.bpm.SongBeatDetector;
import com.elrinix.chang.features.solo.accompaniment.beat.bpm.SongBeatDetector$3;
import com.elrinix.chang.features.solo.accompaniment.midiplayer.data.AudioTrackDataManager;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultUiEventHandler;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;
import com.elrinix.chang.features.solo.accompaniment.result.stateview.BaseSoloResultStateView;
import com.elrinix.chang.features.solo.accompaniment.result.stateview.SoloResultStateViewFactory;
import com.elrinix.chang.features.solo.card.SoloFunctionTabsView;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.xlib.async.AsyScheduler;
import com.elrinix.xlib.async.AsyTask;
import com.elrinix.xlib.json.JsonUtil;
import com.elrinix.xlib.widget.dialog.loading.LoadingDialog;
import com.uc.common.util.device.DensityUtil;
import com.uc.common.util.text.StringUtil;
import com.uc.common.util.thread.TaskScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 唱歌结果页 view 容器
 */
public class SoloResultView extends FrameLayout implements ISoloResultUiEventHandler {
    private ImageView mIvBgView;
    private ImageView mIvBgMaskView;
    private ImageView mIvClose;
    /**
     * Set only by a showResult call whose result and song are both non-null; onUiEvent and the
     * state listener read it for statistics maps.
     */
    public SongInfo mSongInfo;
    /**
     * Created once in init around the operation panel view; this class writes the delegate's
     * fields directly instead of going through methods.
     */
    public OperationPanelDelegate mOperationPanelDelegate;
    /**
     * Null until the first valid showResult; every newly shown state view gets it through
     * getResultInfo.
     */
    private ISoloResultViewDelegate.ResultInfo mResultInfo;
    private MultiStateLayout mTopMultiStateLayout;
    private MultiStateLayout mFullScreenMultiStateLayout;
    /**
     * Host receiver for events this view raises; sendUiEvent silently drops events while it is
     * null.
     */
    private ISoloUiEventHandler mUiEventHandler;
    /**
     * Built on the first doAnimateBeforeSoundEffect call and reused afterwards, so it keeps the
     * full-screen state view that was current at that first call.
     */
    private Runnable mAutoShowEffectViewRunnable;
    /**
     * Cleared the first time top state 5 is shown and never set back, not even by resetView, so
     * the automatic alignment runs once per instance.
     */
    private boolean mIsFirst = true;
    /**
     * Album id of the shown result, or null when the result carries no album.
     */
    public String mSongSheetId;
    /**
     * Shows the chord score and level text, or is emptied when there is no positive score.
     */
    private TextView mTvTopChordScore;

    /**
     * Every constructor defers to init, so the layout and listeners are set up however the view is
     * created.
     */
    public SoloResultView(@NonNull Context context) {
        super(context);
        init();
    }

    public SoloResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SoloResultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor only exists from API 21, hence the target
     * annotation.
     */
    @TargetApi(21)
    public SoloResultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true makes the layout's children part of this view, so the
        // findViewById calls below can resolve them at once.
        LayoutInflater.from(getContext()).inflate(R.layout.solo_result_combo_view, this, true);
        mIvBgView = findViewById(R.id.iv_effect_bg);
        mIvBgMaskView = findViewById(R.id.iv_bg_mask);
        mIvClose = findViewById(R.id.iv_result_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the checker's window are ignored, so the host does not
                // receive event 22 several times.
                if (FastClickChecker.isFastClick()) {
                    return;
                }
                sendUiEvent(22, null, null);
            }
        });
        mTvTopChordScore = findViewById(R.id.tv_top_chord_score_small_text);

        // The background image is shown from the start, while the mask gets its color here but
        // stays hidden until a state from 1 to 3 is shown.
        mIvBgView.setImageResource(R.drawable.solo_audio_beat_new_guide_bg);
        mIvBgView.setVisibility(View.VISIBLE);
        mIvBgMaskView.setImageResource(R.color.default_black_80);
        // The empty listener makes the mask consume taps, so views underneath cannot be clicked
        // while it is visible.
        mIvBgMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        mIvBgMaskView.setVisibility(View.GONE);
        mTabsView = new SoloFunctionTabsView((ViewGroup) findViewById(R.id.function_tabs));
        // Tab events are routed to this view's onUiEvent.
        mTabsView.uiEventHandler = this;
        mTopMultiStateLayout = findViewById(R.id.top_multi_status_panel);

        // Both panels use the same factory, so any state number builds the same kind of state view
        // in either panel.
        mTopMultiStateLayout.init(new SoloResultStateViewFactory());
        mTopMultiStateLayout.setOnStateListener(new MultiStateLayout.OnStateListener() {
            @Override
            public void onShowState(int state) {
                // Every shown top state reports can_scroll true to the host as event 25 before
                // anything else.
                Bundle bundle = new Bundle();
                bundle.putBoolean("can_scroll", true);
                sendUiEvent(25, null, bundle);

                // The view is bound on every show, not once, so a reused state view always gets
                // this handler and the latest result.
                View view = mTopMultiStateLayout.getCurStatView();
                if (view instanceof BaseSoloResultStateView) {
                    BaseSoloResultStateView stateView = (BaseSoloResultStateView) view;
                    stateView.bindUiHandler(SoloResultView.this);
                    stateView.bindData(getResultInfo());
                }

                if (state == 5) {
                    OperationPanelDelegate delegate = mOperationPanelDelegate;
                    // This yields a one-time guide on a later visit. Trace: the first show of
                    // state 5 finds the first flag true and only clears it. The second show finds
                    // the guide flag false, sets it true and shows the guide. A third show does
                    // neither.
                    if (SharedPreferenceHelper.getInstance(AppContextHolder.getTopActivity())
                            .getBoolean("is_first_show_solo_result_post_view", true)) {
                        SharedPreferenceHelper.getInstance(AppContextHolder.getTopActivity()).putBoolean("is_first_show_solo_result_post_view", false);
                    } else if (!SharedPreferenceHelper.getInstance(AppContextHolder.getTopActivity()).getBoolean("HAD_SHOW_EDIT_SHUOSHUO_GUIDE", false)) {
                        SharedPreferenceHelper.getInstance(AppContextHolder.getTopActivity()).putBoolean("HAD_SHOW_EDIT_SHUOSHUO_GUIDE", true);
                        // Skips creating a second guide while the previous popup is still on
                        // screen.
                        if (delegate.mGuidePopup == null || !delegate.mGuidePopup.popupWindow.isShowing()) {
                            // A mask the size of the activity content is built with a #80000000
                            // background and a zero mask radius.
                            SoloCardMaskView maskView = new SoloCardMaskView(AppContextHolder.getTopActivity());
                            maskView.setOnClickListener(new OperationPanelDelegate$14(delegate, maskView));
                            View contentView = AppContextHolder.getTopActivity().findViewById(android.R.id.content);
                            maskView.setBackgroundColor(Color.parseColor("#80000000"));
                            maskView.setFullView(contentView);
                            maskView.setMaskRadius(0);
                            // The mask is attached only when the content root is a FrameLayout or
                            // RelativeLayout, filling it in both directions.
                            if (contentView instanceof FrameLayout || contentView instanceof RelativeLayout) {
                                ((ViewGroup) contentView).addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }

                            //添加要高亮显示的控件
                            SoloCardMaskView.HighlightTarget targetView = new SoloCardMaskView.HighlightTarget(delegate.mPlayButton, 1, DensityUtil.dpToPx(-20F));
                            maskView.addTargetView(targetView);

                            //展示编辑说说的引导弹窗
                            Activity activity = AppContextHolder.getTopActivity();
                            ChangRichTextView target = delegate.mPostTextView;
                            int xOffset = DensityUtil.dpToPx(35F);
                            int yOffset = DensityUtil.dpToPx(-80F);
                            OperationPanelDelegate$15 dismissListener = new OperationPanelDelegate$15(delegate, maskView);
                            Popup.PopupBuilder builder = new Popup.PopupBuilder();
                            builder.activity = activity;
                            // The guide content is a looping Lottie animation loaded from assets,
                            // restarting on each loop, sized 159 by 53 dp.
                            LottieAnimationView lottieAnimationView = new LottieAnimationView(activity);
                            lottieAnimationView.setAnimation("lottie/topic/edit_shuoshuo/data.json");
                            lottieAnimationView.setImageAssetsFolder("lottie/topic/edit_shuoshuo/images");
                            lottieAnimationView.loop(true);
                            lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
                            lottieAnimationView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(159F),
                                    DensityUtil.dpToPx(53F)));
                            builder.contentView = lottieAnimationView;
                            // Touching outside the popup dismisses it, and focusable false keeps
                            // it from taking focus.
                            builder.touchOutsideDismiss = true;
                            builder.focusable = false;
                            builder.animStyle = R.style.popupWindow_no_animal;
                            builder.dismissListener = new OperationPanelDelegate$16(delegate, lottieAnimationView, dismissListener);
                            Popup popup = builder.build();
                            popup.setOutsideTouchable(true);
                            // Anchored on the post text view with top and horizontal-center
                            // gravity, shifted by 35 dp horizontally and -80 dp vertically.
                            popup.setAnchor(target, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
                            lottieAnimationView.playAnimation();
                            popup.show();
                            delegate.mGuidePopup = popup;
                        }
                    }


                    //自动矫正
                    if (mIsFirst) {
                        mIsFirst = false;
                        mOperationPanelDelegate.alignTrack();
                    }
                }
                // States 1, 2 and 3 show the mask and state 7 hides it. State 8 leaves the mask as
                // it is and only records an exposure event for the song. Any other state hides it.
                if (state == 2
                        || state == 3
                        || state == 1) {
                    mIvBgMaskView.setVisibility(View.VISIBLE);
                } else if (state == 7) {
                    mIvBgMaskView.setVisibility(View.GONE);
                } else if (state == 8) {
                    if (mSongInfo != null) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("prd_id", mSongInfo.getAudioId());
                        hashMap.put("song_id", mSongInfo.getId());
                        EventStatistics.statExpose("solo", "yaya.prd_track_align", hashMap);
                    }
                } else {
                    if (mIvBgMaskView != null) {
                        mIvBgMaskView.setVisibility(View.GONE);
                    }
                }
            }
        });


        mFullScreenMultiStateLayout = findViewById(R.id.full_screen_multi_state_layout);
        mFullScreenMultiStateLayout.init(new SoloResultStateViewFactory());
        // This listener binds state views like the top listener, but it sends no event 25 and has
        // no special cases beyond mask visibility.
        mFullScreenMultiStateLayout.setOnStateListener(new MultiStateLayout.OnStateListener() {
            @Override
            public void onShowState(int state) {
                View view = mFullScreenMultiStateLayout.getCurStatView();
                if (view != null && view instanceof BaseSoloResultStateView) {
                    BaseSoloResultStateView stateView = (BaseSoloResultStateView) view;
                    stateView.bindUiHandler(SoloResultView.this);
                    stateView.bindData(getResultInfo());
                }
                if (state == 2
                        || state == 3
                        || state == 1) {
                    mIvBgMaskView.setVisibility(View.VISIBLE);
                } else {
                    if (mIvBgMaskView != null) {
                        mIvBgMaskView.setVisibility(View.GONE);
                    }
                }
            }
        });

        mOperationPanelDelegate = new OperationPanelDelegate(findViewById(R.id.view_operation_panel));
        // The empty listener makes the root consume taps, so they do not fall through to views
        // behind this screen.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
    }

    public void close() {
        // Sends the same event 22 as the close button, but without the fast-click check.
        sendUiEvent(22, null, null);
    }

    public void stopAudio() {
        if (mOperationPanelDelegate != null) {
            mOperationPanelDelegate.stopAudio();
        }


    }

    private void sendUiEvent(int event, View view, Bundle bundle) {
        if (mUiEventHandler != null) {
            mUiEventHandler.onUiEvent(event, view, bundle);
        }
    }

    /**
     * resetView runs before validation, so even a null or song-less result clears the state views
     * and cancels the pending fade. The previous mResultInfo and mSongInfo are left in place in
     * that case.
     */
    public void showResult(ISoloResultViewDelegate.ResultInfo resultInfo) {
        resetView();
        if (resultInfo == null || resultInfo.songInfo == null) {
            return;
        }
        mSongInfo = resultInfo.songInfo;
        mSongSheetId = resultInfo.albumInfo != null ? resultInfo.albumInfo.albumId : null;

        mResultInfo = resultInfo;

        // mSongInfo is non-null here, so the test reads (song has voice) || isFromProduce.
        // Example: a voiced song with hasVoice true and chordScore 85 shows full-screen state 3. A
        // chordScore of 0 or a muted recording shows state 1.
        if (mSongInfo != null && !mSongInfo.isNoVoice() || mSongInfo.isFromProduce) {
            if (mResultInfo.hasVoice) {
                SoloResultResponseInfo responseInfo = JsonUtil.parseObject(mResultInfo.responseJson, SoloResultResponseInfo.class);
                if (responseInfo != null && responseInfo.chordScore > 0) {
                    showFullScreenState(3);
                } else {
                    showFullScreenState(1);
                }
            } else {//静音
                showFullScreenState(1);
            }
        } else {
            showFullScreenState(1);
        }

        // The JSON is parsed again, on its own, for the score line. Example: chordScore 85 with
        // level text L gives the label followed by 85, three spaces and L. A null parse or a score
        // of 0 or less empties the text.
        SoloResultResponseInfo responseInfo = JsonUtil.parseObject(mResultInfo.responseJson, SoloResultResponseInfo.class);
        if (responseInfo != null && responseInfo.chordScore > 0) {
            mTvTopChordScore.setText("弹唱得分" + responseInfo.chordScore + "   " + responseInfo.chordLevelText);
        } else {
            mTvTopChordScore.setText("");
        }

        OperationPanelDelegate delegate = mOperationPanelDelegate;
        delegate.mSongInfo = mSongInfo;
        // Filter paths, filter type, effects and the sound effect are cleared, so a filter from
        // the previous result does not carry over.
        delegate.mFilterPaths.clear();
        delegate.mFilterType = FilterMixedAudioEffect.FilterType.NORMAL;
        delegate.mEffectHolder.effects.clear();
        delegate.setSoundEffect(null);

        // Replaces the listener on the shared AudioTrackDataManager singleton; release() sets it
        // back to null.
        AudioTrackDataManager.getInstance().trackListener = new OperationPanelDelegate$13(delegate);
        AsyTask asyTask = AsyTask.create(new OperationPanelDelegate$2(delegate));
        asyTask.observeThread = AsyScheduler.Thread.ui;
        asyTask.subscribe(new OperationPanelDelegate$11(delegate));


        boolean success = mResultInfo.success;
        String audioPath = mResultInfo.audioPath;
        boolean hasVoice = mResultInfo.hasVoice;
        // Playback flags are reset before setAudioPath, so the new path starts unreleased,
        // unaligned, at progress 0, with the play button showing stopped.
        delegate.mReleased = false;
        delegate.mHasAligned = false;
        delegate.mIsSuccess = success;
        delegate.mHasVoice = hasVoice;
        delegate.mAudioChanged = false;
        delegate.mPlayButton.onPlayStatusChanged(false);
        delegate.mPlayProgress = 0L;
        delegate.mPlayCompleted = false;
        delegate.setAudioPath(audioPath);
        int guideCount = SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).getInt("solo_result_post_guide_count", 0);
        // The delayed task is queued only for a successful result whose stored count is 0, 1 or 2.
        // It runs after 1000 ms and receives that count.
        if (success && guideCount < 3) {
            TaskScheduler.postDelayed(2, new OperationPanelDelegate$1(delegate, guideCount), 1000L);
        }

        // Schedules the move from the full-screen panel to top state 5 for 1.5 s after the result
        // appears.
        doAnimateBeforeSoundEffect();

        //初始化录屏引擎
        SoloRecordScreenManager.prepare(mResultInfo.audioPath);

        //初始化节拍器
        SongBeatDetector detector = SongBeatDetector.getInstance();
        String beatAudioPath = mResultInfo.audioPath;
        String accompanyPath = resultInfo.accompanyPath;
        // The detector singleton is always reset to IDLE with no result. It goes to LOADING and
        // queues detection on scheduler 3 only when the recording path, the accompaniment path and
        // the song are all present. Detection runs on the accompaniment path.
        detector.mResult = null;
        detector.mState = SongBeatDetector.State.IDLE;
        if (beatAudioPath != null && accompanyPath != null && mSongInfo != null) {
            detector.mAudioPath = beatAudioPath;
            detector.mAccompanyPath = accompanyPath;
            detector.mSongId = mSongInfo.getId();
            detector.mDetectPath = detector.mAccompanyPath;
            detector.mState = SongBeatDetector.State.LOADING;
            TaskScheduler.post(3, new SongBeatDetector$3(detector, beatAudioPath, accompanyPath));
        }
    }

    public void updateBeatAudioPath(String audioPath, boolean hasAlign) {
        // Calls before any valid showResult are ignored.
        if (mResultInfo != null) {
            mResultInfo.audioPath = audioPath;
            mResultInfo.hasAligned = hasAlign;
            OperationPanelDelegate delegate = mOperationPanelDelegate;
            // The result's path was just overwritten, so this is the new audioPath passed in.
            String originPath = mResultInfo.audioPath;
            delegate.mHasAligned = hasAlign;
            // mAudioChanged is sticky: once true it stays true. It becomes true when the new path
            // differs from the delegate's mOriginAudioPath or when hasAlign is set. Example: the
            // same path with hasAlign false leaves it false.
            if (!delegate.mAudioChanged) {
                delegate.mAudioChanged = !StringUtil.equals(originPath, delegate.mOriginAudioPath) || hasAlign;
            }
            delegate.setAudioPath(originPath);
        }
    }

    /**
     * Restores the close button to full opacity and enabled, closes any open loading dialog,
     * resets every state view built so far in both panels, and cancels the pending automatic
     * switch.
     */
    private void resetView() {
        mIvClose.setAlpha(1F);
        mIvClose.setEnabled(true);

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (!CollectionUtil.isEmpty(mTopMultiStateLayout.getStateViewMap().values())) {
            for (View view : mTopMultiStateLayout.getStateViewMap().values()) {
                if (view instanceof BaseSoloResultStateView) {
                    BaseSoloResultStateView stateView = (BaseSoloResultStateView) view;
                    stateView.reset();
                }
            }
        }

        if (!CollectionUtil.isEmpty(mFullScreenMultiStateLayout.getStateViewMap().values())) {
            for (View view : mFullScreenMultiStateLayout.getStateViewMap().values()) {
                if (view instanceof BaseSoloResultStateView) {
                    BaseSoloResultStateView stateView = (BaseSoloResultStateView) view;
                    stateView.reset();
                }
            }
        }

        TaskScheduler.removeRunnable(mAutoShowEffectViewRunnable);
    }

    public void setSoloUiEventHandler(ISoloUiEventHandler uiEventHandler) {
        mUiEventHandler = uiEventHandler;
        // The delegate gets a wrapper that adds "result", 1 on success and 0 otherwise, to each
        // event, creating a bundle when none is given. It calls getResultInfo() without a null
        // check, so it expects a result to have been shown.
        mOperationPanelDelegate.mUiEventHandler = new ISoloUiEventHandler() {
            @Override
            public void onUiEvent(int event, View view, Bundle bundle) {
                if (uiEventHandler != null) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("result", getResultInfo().success ? 1 : 0);
                    uiEventHandler.onUiEvent(event, view, bundle);
                }
            }
        };
    }

    /**
     * Wraps the function_tabs container; it is created in init and has this view as its event
     * handler.
     */
    private SoloFunctionTabsView mTabsView;

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only GONE pauses playback; INVISIBLE does not. Event 25 with can_scroll true is sent on
        // every visibility change.
        if (visibility == View.GONE && mOperationPanelDelegate != null) {
            mOperationPanelDelegate.pauseAudio();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("can_scroll", true);
        sendUiEvent(25, null, bundle);
    }

    /**
     * After resetting the views, it marks the delegate released and pauses it, frees and nulls
     * both players, and dismisses its dialog. It then detaches the track listener and closes a
     * showing guide popup before releasing the images.
     */
    public void release() {
        resetView();
        if (mOperationPanelDelegate != null) {
            OperationPanelDelegate delegate = mOperationPanelDelegate;
            delegate.mReleased = true;
            delegate.mHasAligned = false;
            delegate.pauseAudio();
            if (delegate.mAudioPlayer != null) {
                delegate.mAudioPlayer.release();
                delegate.mAudioPlayer = null;
            }
            if (delegate.mPreviewPlayer != null) {
                delegate.mPreviewPlayer.release();
                delegate.mPreviewPlayer = null;
            }
            if (delegate.mDialog != null) {
                delegate.mDialog.dismiss();
            }
            AudioTrackDataManager.getInstance().trackListener = null;
            if (delegate.mGuidePopup != null && delegate.mGuidePopup.popupWindow.isShowing()) {
                delegate.mGuidePopup.dismiss();
            }
        }
        releaseRes();
    }

    private void releaseRes() {
        ViewDetacher.releaseImage(mIvBgView);
        ViewDetacher.releaseImage(mIvBgMaskView);
    }

    public void onViewPause() {
        // Pauses playback only; players stay allocated, unlike release().
        mOperationPanelDelegate.pauseAudio();
    }

    /**
     * Null before the first valid showResult; state views receive this value when they are bound.
     */
    public ISoloResultViewDelegate.ResultInfo getResultInfo() {
        return mResultInfo;
    }

    public void showState(int state) {
        // Switches the top panel immediately, and its listener then binds the new view.
        mTopMultiStateLayout.showState(state);
    }

    public void showFullScreenState(int state) {
        // State -1 is what doAnimateBeforeSoundEffect passes to clear this panel.
        mFullScreenMultiStateLayout.showState(state);
    }

    public void showStateWithAnimation(final int state) {
        // Does nothing without a result or a current top state view, so the requested state is
        // then not shown at all.
        if (mResultInfo != null && mTopMultiStateLayout.getCurStatView() != null) {
            // Cancels the pending automatic switch, so it cannot override the state chosen here.
            TaskScheduler.removeRunnable(mAutoShowEffectViewRunnable);
            final View curView = mTopMultiStateLayout.getCurStatView();
            // Fades the current view out over 300 ms and only switches state when the fade ends.
            // clearAnimation drops the finished fade from the old view first.
            AlphaAnimation animation = new AlphaAnimation(1F, 0);
            animation.setDuration(300L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    curView.clearAnimation();
                    showState(state);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            curView.startAnimation(animation);
        }
    }

    private void doAnimateBeforeSoundEffect() {
        // Removing any earlier post before posting again keeps at most one pending switch, so
        // repeated showResult calls restart the 1.5 s delay.
        TaskScheduler.removeRunnable(mAutoShowEffectViewRunnable);
        final View curView = mFullScreenMultiStateLayout.getCurStatView();
        if (mAutoShowEffectViewRunnable == null) {
            mAutoShowEffectViewRunnable = new Runnable() {
                @Override
                public void run() {
                    // A visible view fades for 300 ms before the switch. Example: showResult at 0
                    // ms starts the fade at 1500 ms and shows top state 5 at about 1800 ms. A
                    // hidden or missing view switches at 1500 ms.
                    if (curView != null && curView.getVisibility() == VISIBLE) {
                        AlphaAnimation animation = new AlphaAnimation(1f, 0);
                        animation.setDuration(300);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                curView.clearAnimation();
                                mFullScreenMultiStateLayout.showState(-1);
                                // The delegate's current play progress is copied into the result
                                // before state 5 is shown, so that state view is bound with the
                                // progress.
                                mResultInfo.playProgress = mOperationPanelDelegate.mPlayProgress;
                                showState(5);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        curView.startAnimation(animation);
                    } else {
                        if (curView != null) {
                            curView.clearAnimation();
                        }
                        mFullScreenMultiStateLayout.showState(-1);
                        // On this path state 5 is shown only when a result exists.
                        if (mResultInfo != null) {
                            mResultInfo.playProgress = mOperationPanelDelegate.mPlayProgress;
                            showState(5);
                        }
                    }
                }
            };
        }
        // Posted on scheduler 2 with a 1500 ms delay.
        TaskScheduler.postDelayed(2, mAutoShowEffectViewRunnable, 1500L);
    }

    private LoadingDialog mLoadingDialog;

    public void showLoadingDialog(Activity activity) {
        // The dialog is built once with the first activity given and then reused, even when later
        // calls pass another activity. Neither touching outside nor back cancels it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(activity, AppContextHolder.getContext().getResources().getString(R.string.loading));
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    /**
     * Returns false only when dismiss throws; with no dialog yet it returns true.
     */
    public boolean hideLoadingDialog() {
        boolean success = true;
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 是否有编辑过的发表音频
     */
    public boolean hasEditedPostAudio() {
        // True only when the delegate reports a non-empty post audio path.
        if (mOperationPanelDelegate != null && StringUtil.isNotEmpty(mOperationPanelDelegate.getPostAudioPath())) {
            return true;
        }
        return false;
    }

    @Override
    public void onUiEvent(int event, View view, Bundle bundle) {
        // Events 2, 3, 4 and 13 fade the top panel to states 6, 7, 5 and 8. Event 5 applies a
        // filter read from the view's tag, 6 sets volume, and 9 records statistics. Events 12 and
        // 14 align tracks, and 14 also records a click. Any other event is ignored.
        switch (event) {
            case 2:
                showStateWithAnimation(6);
                break;
            case 3:
                showStateWithAnimation(7);
                break;
            case 4:
                showStateWithAnimation(5);
                break;
            case 5:
                if (view != null) {
                    Object tag = view.getTag();
                    // Only a tag of the FilterType enum triggers a filter; any other tag or a null
                    // view is ignored.
                    if (tag instanceof FilterMixedAudioEffect.FilterType) {
                        onApplySoundFilter((FilterMixedAudioEffect.FilterType) tag);
                    }
                }
                break;
            case 6:
                //调节音量
                if (bundle != null) {
                    // A missing volume_rate means 1, and a missing track_type reads as -1 and
                    // changes nothing. Example: Beat's ordinal with 0.5 sets both Beat and Beat2
                    // to 0.5, and Chorus1 likewise also sets Chorus2.
                    float fraction = bundle.getFloat("volume_rate", 1f);
                    int trackType = bundle.getInt("track_type", -1);
                    if (trackType != -1) {
                        // The converted type is used only in the final branch for single tracks.
                        AudioTrackDataManager.TrackType type = AudioTrackDataManager.TrackType.fromOrdinal(trackType);
                        if (trackType == AudioTrackDataManager.TrackType.Beat.ordinal()) {
                            AudioTrackDataManager.getInstance().setVolume(AudioTrackDataManager.TrackType.Beat, fraction);
                            AudioTrackDataManager.getInstance().setVolume(AudioTrackDataManager.TrackType.Beat2, fraction);
                        } else if (trackType == AudioTrackDataManager.TrackType.Chorus1.ordinal()) {
                            AudioTrackDataManager.getInstance().setVolume(AudioTrackDataManager.TrackType.Chorus1, fraction);
                            AudioTrackDataManager.getInstance().setVolume(AudioTrackDataManager.TrackType.Chorus2, fraction);
                        } else {
                            AudioTrackDataManager.getInstance().setVolume(type, fraction);
                        }
                    }
                }
                break;
            case 9:
                if (bundle != null && mSongInfo != null) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("song_id", mSongInfo.getId());
                    hashMap.put("prd_id", mSongInfo.getAudioId());
                    // Chord, Beat and Harmony map to their labels; any other value is reported as
                    // voice. A missing action key reads as 0 and is mapped like any other ordinal.
                    int actionType = bundle.getInt("action");
                    String actionStr = "voice";
                    if (AudioTrackDataManager.TrackType.Chord.ordinal() == actionType) {
                        actionStr = "chord";
                    } else if (AudioTrackDataManager.TrackType.Beat.ordinal() == actionType) {
                        actionStr = "beats";
                    } else if (AudioTrackDataManager.TrackType.Harmony.ordinal() == actionType) {
                        actionStr = "harmony";
                    }
                    hashMap.put("type", actionStr);
                    EventStatistics.statClick("solo", "yaya.solo_result.opt.change_volume", hashMap);
                }
                break;
            case 12:
                mOperationPanelDelegate.alignTrack();
                break;
            case 13:
                showStateWithAnimation(8);
                break;
            case 14:
                mOperationPanelDelegate.alignTrack();
                if (mSongInfo != null) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("song_id", mSongInfo.getId());
                    hashMap.put("prd_id", mSongInfo.getAudioId());
                    EventStatistics.statClick("solo", "yaya.prd_track_align.opt.change", hashMap);
                }
                break;
            default:
                break;
        }
    }

    private void onApplySoundFilter(final FilterMixedAudioEffect.FilterType filterType) {
        // NORMAL or null skips file work and is applied at once with no path map.
        if (filterType == FilterMixedAudioEffect.FilterType.NORMAL
                || filterType == null) {
            mOperationPanelDelegate.applyFilter(filterType, null);
            return;
        }

        boolean allFiltered = true;
        // The 3 is only the initial capacity; one task is added per enabled track that has a path.
        final List<FilterAudioTask> taskList = new ArrayList<>(3);
        final Map<String, String> effectMap = new HashMap<>();
        for (AudioTrackDataManager.TrackType item : AudioTrackDataManager.getInstance().trackMap.keySet()) {
            if (AudioTrackDataManager.getInstance().isTrackEnabled(item)) {
                AudioTrackDataManager.TrackInfo info = AudioTrackDataManager.getInstance().getTrackInfo(item);
                if (info != null && info.path != null) {
                    FilterAudioTask task = new FilterAudioTask(filterType, info.path);
                    taskList.add(task);
                    // Maps each source track path to the filtered file path its task produces.
                    effectMap.put(info.path, task.outputPath);
                    if (!new File(task.outputPath).exists()) {
                        allFiltered = false;
                    }
                }
            }
        }

        // When every output file already exists the filter is applied at once. This also holds
        // when no track qualifies, and then the map passed is empty.
        if (allFiltered) {
            mOperationPanelDelegate.applyFilter(filterType, effectMap);
        } else {
            Activity activity = AppContextHolder.getTopActivity();
            showLoadingDialog(activity);
            // The weak reference keeps the unfinished tasks from holding the activity alive.
            final WeakReference<Activity> activityRef = new WeakReference<>(activity);
            final int taskCount = taskList.size();
            // Reset on each apply; each task's completion callback increments it.
            mFinishedTaskCount = 0;
            for (final FilterAudioTask task : taskList) {
                BackgroundTaskRunner.execute(task, new Runnable() {
                    @Override
                    public void run() {
                        mFinishedTaskCount++;
                        // Only the completion that brings the count up to the task total posts the
                        // final step to scheduler 2. Every task runs again, including those whose
                        // output already existed.
                        if (mFinishedTaskCount == taskCount) {
                            TaskScheduler.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    Activity currentActivity = activityRef.get();
                                    // The filter is applied and the dialog hidden only if the
                                    // activity still exists and is not destroyed; otherwise the
                                    // dialog is left as it is.
                                    if (currentActivity != null
                                            && !currentActivity.isDestroyed()) {
                                        hideLoadingDialog();
                                        if (mOperationPanelDelegate != null) {
                                            mOperationPanelDelegate.applyFilter(filterType, effectMap);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

            }
        }
    }

    /**
     * Number of finished filter tasks in the current apply, compared against the task total.
     */
    private int mFinishedTaskCount = 0;
}
