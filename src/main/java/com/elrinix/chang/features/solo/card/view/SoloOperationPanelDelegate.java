package com.elrinix.chang.features.solo.card.view;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.elrinix.chang.features.solo.ISoloUiEventHandler;
import com.elrinix.chang.features.solo.SoloLeaderAvatarViews;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;

/**
 * The operation panel under a card's result: its actions on the take and the song's lead singers.
 */
public class SoloOperationPanelDelegate implements View.OnClickListener {

    public final View rootView;
    public View leaderContainer;
    public SoloLeaderAvatarViews leaderAvatarViews;
    public ISoloResultViewDelegate.ResultInfo resultInfo;
    public boolean actionTriggered;
    public ISoloUiEventHandler uiEventHandler;
    private int mPanelState;

    public SoloOperationPanelDelegate(View rootView) {
        this.rootView = rootView;
    }

    public int getPanelState() {
        return mPanelState;
    }

    public void applyPanelState(int panelState) {
        mPanelState = panelState;
    }

    @Override
    public void onClick(View v) {
    }

    public void releaseResources() {
    }

    /** A tap on the lead singers asks for the list of who sang the song (event 15). */
    public static class LeaderClickListener implements View.OnClickListener {
        private final SoloOperationPanelDelegate mDelegate;

        public LeaderClickListener(SoloOperationPanelDelegate delegate) {
            mDelegate = delegate;
        }

        @Override
        public void onClick(View v) {
            if (mDelegate.uiEventHandler == null || mDelegate.resultInfo == null) {
                return;
            }
            Bundle args = new Bundle();
            args.putString("segmentId", mDelegate.resultInfo.singerInfo.getId());
            SoloLeaderAvatarViews avatarViews = mDelegate.leaderAvatarViews;
            args.putString("currentSinger", avatarViews != null && avatarViews.firstSinger != null ? avatarViews.firstSinger.userId : null);
            mDelegate.uiEventHandler.onUiEvent(15, v, args);
        }
    }

    /** Shows the lead singers' container as its entrance animation starts. */
    public static class LeaderShowAnimationListener implements Animation.AnimationListener {
        private final View mLeaderContainer;

        public LeaderShowAnimationListener(SoloOperationPanelDelegate delegate, View leaderContainer) {
            mLeaderContainer = leaderContainer;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mLeaderContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
