/*
 * A card view that shows the result of a solo attempt. init inflates the layout, wires the close
 * button and the rounded background, and registers a MultiStateLayout whose state views come from
 * SoloResultStateFactory. Each time a state is shown, the current state view is bound to this card
 * as its UI handler and receives the stored ResultInfo. State 1 also fills in and animates the
 * leading singer avatars through the operation panel delegate. showResult resets the state views,
 * stores the result, pushes it into the delegate and shows state 1. Resources are released when
 * the view becomes GONE, on onViewPause, or on release.
 */
package com.elrinix.chang.features.solo.card.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.base.utils.ViewDetacher;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.base.utils.collection.FastClickChecker;
import com.elrinix.chang.base.widgets.status.MultiStateLayout;
import com.elrinix.chang.features.solo.CornerImageView;
import com.elrinix.chang.features.solo.ISoloUiEventHandler;
import com.elrinix.chang.features.solo.LeadingSingerInfo;
import com.elrinix.chang.features.solo.SoloLeaderAvatarViews;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;
import com.elrinix.chang.features.solo.accompaniment.result.stateview.BaseSoloResultStateView;
import com.uc.common.util.display.DensityUtil;

import java.util.Collection;
import java.util.List;

public class SoloCardResultView extends FrameLayout implements ISoloUiEventHandler, ISoloCardStateView {

    /**
     * Rounded background image; releaseRes sets it to null, so it is gone once the card has been
     * released.
     */
    private CornerImageView mIvBgView;
    private ImageView mIvClose;

    private MultiStateLayout mTopMultiStateLayout;
    /**
     * Wraps the view_operation_panel child. It holds the result, the lazily inflated leader
     * container and the UI handler used by the panel.
     */
    public SoloOperationPanelDelegate mOperationPanelDelegate;

    /**
     * Receives close clicks directly. If it is null, sendUiEvent drops the event.
     */
    private ISoloUiEventHandler mUiEventHandler;
    /**
     * Null until showResult runs; the state listener passes this same reference into each bound
     * state view.
     */
    private ISoloResultViewDelegate.ResultInfo mResultInfo;

    public SoloCardResultView(@NonNull Context context) {
        super(context);
        init();
    }

    public SoloCardResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SoloCardResultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoloCardResultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The layout must be inflated into this view before any findViewById call below can find
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.solo_card_result_view, this, true);
        mIvBgView = (CornerImageView) findViewById(R.id.iv_effect_bg);
        mIvClose = (ImageView) findViewById(R.id.iv_result_close);
        mIvClose.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Ignores taps that FastClickChecker reports as too quick after the previous one.
                if (FastClickChecker.isFastClick()) return;
                // Goes to the raw handler, not the panel wrapper, so the close event carries no
                // "result" extra.
                sendUiEvent(22, null, null);
            }
        });
        // Rounds the corners to 16dp, converted to pixels for the current density.
        mIvBgView.setRoundPx(DensityUtil.dpToPx(16.0f));
        mIvBgView.setShapeType(0);
        mIvBgView.setImageResource(R.drawable.solo_audio_beat_new_guide_bg);
        mIvBgView.setVisibility(VISIBLE);
        mTopMultiStateLayout = (MultiStateLayout) findViewById(R.id.top_multi_status_panel);
        // The factory supplies the state views that are created and shown by state number.
        mTopMultiStateLayout.init(new SoloResultStateFactory());
        mTopMultiStateLayout.setOnStateListener(new MultiStateLayout.OnStateListener() {
            @Override
            public void onShowState(int state) {
                // Only views that extend BaseSoloResultStateView are bound; any other state view
                // is shown as it is.
                View curStatView = mTopMultiStateLayout.getCurStatView();
                if (curStatView instanceof BaseSoloResultStateView) {
                    BaseSoloResultStateView stateView = (BaseSoloResultStateView) curStatView;
                    stateView.bindUiHandler(SoloCardResultView.this);
                    stateView.bindData(getResultInfo());
                }
                // The leader row appears only for state 1, and only when a result with singer info
                // is present.
                if (state == 1 && mResultInfo != null && mResultInfo.singerInfo != null) {
                    SoloOperationPanelDelegate delegate = mOperationPanelDelegate;
                    // inflate the leader avatar container on first use
                    if (delegate.leaderContainer == null) {
                        delegate.leaderContainer = ((ViewStub) delegate.rootView.findViewById(R.id.result_leader_container))
                                .inflate();
                        delegate.leaderAvatarViews = new SoloLeaderAvatarViews(delegate.leaderContainer);
                        delegate.leaderContainer.setOnClickListener(delegate);
                        // This second call replaces the listener set on the line above, so clicks
                        // on the container reach LeaderClickListener.
                        delegate.leaderContainer.setOnClickListener(new SoloOperationPanelDelegate.LeaderClickListener(delegate));
                    }
                    SoloLeaderAvatarViews avatarViews = delegate.leaderAvatarViews;
                    // Reads from delegate.resultInfo, which showResult has set to the same object
                    // as mResultInfo.
                    List<LeadingSingerInfo> leadingSingerInfo = delegate.resultInfo.singerInfo.getLeadingSingerInfo();
                    boolean noVoice = delegate.resultInfo.singerInfo.isNoVoice();
                    // Resets all three slots to the default avatar first, so a shorter list does
                    // not leave old faces from an earlier result.
                    avatarViews.firstAvatar.setImageDrawable(avatarViews.defaultAvatar);
                    avatarViews.secondAvatar.setImageDrawable(avatarViews.defaultAvatar);
                    avatarViews.thirdAvatar.setImageDrawable(avatarViews.defaultAvatar);
                    // A null list or a no-voice result both show the empty state and load no
                    // images.
                    if (leadingSingerInfo == null) {
                        avatarViews.setEmptyState(true);
                    } else if (noVoice) {
                        avatarViews.setEmptyState(true);
                    } else {
                        avatarViews.setEmptyState(false);
                        int size = leadingSingerInfo.size();
                        // At most three entries are used, and null entries keep the default
                        // avatar. For example, size 2 fills the first two slots and leaves the
                        // third as default. Only the first singer is stored in firstSinger.
                        if (size > 0 && leadingSingerInfo.get(0) != null) {
                            avatarViews.firstSinger = leadingSingerInfo.get(0);
                            // Loads at 32dp, using the default avatar as both placeholder and
                            // error image. The context is taken from the first avatar view for all
                            // three loads.
                            ImageLoadBuilder.load(avatarViews.firstSinger.avatar, DensityUtil.dpToPx(32.0f))
                                    .placeholder(avatarViews.defaultAvatar).error(avatarViews.defaultAvatar)
                                    .with(avatarViews.firstAvatar.getContext()).into(avatarViews.firstAvatar, null);
                        }
                        if (size >= 2 && leadingSingerInfo.get(1) != null) {
                            ImageLoadBuilder.load(leadingSingerInfo.get(1).avatar, DensityUtil.dpToPx(32.0f))
                                    .placeholder(avatarViews.defaultAvatar).error(avatarViews.defaultAvatar)
                                    .with(avatarViews.firstAvatar.getContext()).into(avatarViews.secondAvatar, null);
                        }
                        if (size >= 3 && leadingSingerInfo.get(2) != null) {
                            ImageLoadBuilder.load(leadingSingerInfo.get(2).avatar, DensityUtil.dpToPx(32.0f))
                                    .placeholder(avatarViews.defaultAvatar).error(avatarViews.defaultAvatar)
                                    .with(avatarViews.firstAvatar.getContext()).into(avatarViews.thirdAvatar, null);
                        }
                    }
                    // slide the leader container up while fading it in
                    View leaderContainer = delegate.leaderContainer;
                    // The Y offset goes from 1.0 to 0.0 of the view's own height, so the view
                    // starts one full height lower and settles in place.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setInterpolator(new DecelerateInterpolator());
                    animationSet.setDuration(200L);
                    // fillAfter keeps the final, fully visible position once the 200ms
                    // decelerating run ends.
                    animationSet.setFillAfter(true);
                    animationSet.setAnimationListener(new SoloOperationPanelDelegate.LeaderShowAnimationListener(delegate, leaderContainer));
                    leaderContainer.startAnimation(animationSet);
                }
            }
        });

        // Created after the state listener is registered, but that listener runs only when a state
        // is shown, so the delegate exists by then.
        mOperationPanelDelegate = new SoloOperationPanelDelegate(findViewById(R.id.view_operation_panel));
        // An empty listener still makes the card clickable, so taps on blank areas are consumed
        // and do not reach views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void sendUiEvent(int eventId, View view, Bundle bundle) {
        if (mUiEventHandler != null) {
            mUiEventHandler.onUiEvent(eventId, view, bundle);
        }
    }

    @Override
    public void onUiEvent(int event, View v, Bundle args) {

    }

    /**
     * 展示结果
     *
     * @param resultInfo
     */
    public void showResult(ISoloResultViewDelegate.ResultInfo resultInfo) {
        // Resets the state views before storing the new result, so the next bind starts from a
        // cleared view.
        resetView();
        mResultInfo = resultInfo;
        SoloOperationPanelDelegate delegate = mOperationPanelDelegate;
        delegate.resultInfo = mResultInfo;
        // Clears actionTriggered and reapplies the panel state for the new result. Then
        // showState(1) triggers the listener, which binds the new data and shows the leaders.
        delegate.actionTriggered = false;
        delegate.applyPanelState(delegate.getPanelState());
        showState(1);
    }

    /**
     * 更新作品信息
     *
     * @param workId
     * @param workUrl
     * @param workFinalScore
     */
    public void updateInfoAfterPost(String workId, String workUrl, int workFinalScore) {
        // Does nothing before the first showResult; otherwise it updates the stored result, and
        // postCount receives the final score.
        if (mResultInfo != null) {
            mResultInfo.postId = workId;
            mResultInfo.postUrl = workUrl;
            mResultInfo.postCount = workFinalScore;
        }
    }

    /**
     * 重置View状态
     */
    private void resetView() {
        // Resets only the state views already created and held in the layout's map, and returns
        // early if there are none.
        Collection<View> stateViews = mTopMultiStateLayout.getStateViewMap().values();
        if (CollectionUtil.isEmpty(stateViews)) {
            return;
        }
        for (View v : stateViews) {
            if (v instanceof BaseSoloResultStateView) {
                ((BaseSoloResultStateView) v).reset();
            }
        }
    }

    public void setSoloUiEventHandler(final ISoloUiEventHandler handler) {
        mUiEventHandler = handler;
        // Wraps the handler for the operation panel. It creates a Bundle when none is given and
        // adds "result" as 1 if won, else 0, before forwarding.
        mOperationPanelDelegate.uiEventHandler = new ISoloUiEventHandler() {
            @Override
            public void onUiEvent(int event, View v, Bundle args) {
                if (handler != null) {
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("result", getResultInfo().won ? 1 : 0);
                    handler.onUiEvent(event, v, args);
                }
            }
        };
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only GONE triggers release; INVISIBLE leaves the panel's resources in place.
        if (visibility == View.GONE) {
            if (mOperationPanelDelegate != null) {
                mOperationPanelDelegate.releaseResources();
            }
        }
    }

    @Override
    public void release() {
        releaseRes();
    }

    private void releaseRes() {
        if (mOperationPanelDelegate != null) {
            mOperationPanelDelegate.releaseResources();
        }
        // Detaches and releases the background image, then nulls the field so later release calls
        // skip it.
        ViewDetacher.detach(mIvBgView);
        if (mIvBgView != null) {
            mIvBgView.releaseResource();
            mIvBgView = null;
        }
    }

    public void onViewPause() {
        // No null check is needed here, because init always assigns the delegate.
        mOperationPanelDelegate.releaseResources();
    }

    public ISoloResultViewDelegate.ResultInfo getResultInfo() {
        return mResultInfo;
    }

    public void showState(int state) {
        // Switching state fires onShowState, which rebinds the current view with the current
        // ResultInfo.
        mTopMultiStateLayout.showState(state);
    }

    public void showStateWithAnimation(final int state) {
        // Does nothing, not even a state change, when there is no result yet or no current state
        // view.
        if (mResultInfo != null && mTopMultiStateLayout.getCurStatView() != null) {
            final View curView = mTopMultiStateLayout.getCurStatView();
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the 300ms fade-out from the old view before switching, so the view is
                    // not left stuck at zero alpha.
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
}
