/*
 * A list-row play control whose taps ask the listener for the opposite of the state last given to
 * onPlayStatusChanged; the icon and Lottie animation change only when the owner calls that method.
 * setPlayWorkStatus(false) puts it in a not-working state: it shows a separate image and a
 * disabled play icon, hides the animation and drops the play listener, so taps do nothing. When
 * the view becomes GONE or INVISIBLE while marked playing, the visibility listener is called with
 * false.
 */
package com.elrinix.chang.features.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrinix.chang.R;

public class UserListSongPlayView extends LinearLayout {

    private ImageView mBtnPlay;
    private LottieAnimationView mLottieAnimViewPlay;
    private ImageView mNotWorkAniView;

    /**
     * Set only by onPlayStatusChanged; decides both what a tap requests and whether hiding the
     * view is reported.
     */
    private boolean mIsPlaying = false;

    private OnPlayListener mOnPlayListener;

    private OnVisibleListener mOnVisibleListener;

    public UserListSongPlayView(Context context) {
        super(context);
        init();
    }

    public UserListSongPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserListSongPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserListSongPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.userlist_song_play_view_layout, this, true);
        mBtnPlay = (ImageView) findViewById(R.id.iv_button_play);
        mNotWorkAniView = (ImageView) findViewById(R.id.not_work_anim_view);
        mLottieAnimViewPlay = (LottieAnimationView) findViewById(R.id.lottie_anim_view);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPlayListener != null) {
                    mOnPlayListener.onPlayClick(!mIsPlaying);
                }
            }
        });
    }

    /**
     * Only hides the animation view and does not cancel it; a later setPlayWorkStatus(true) makes
     * it visible again.
     */
    public void hideAnimView() {
        mLottieAnimViewPlay.setVisibility(GONE);
    }

    public void onPlayStatusChanged(boolean playing) {
        mIsPlaying = playing;
        if (playing) {
            mBtnPlay.setImageResource(R.drawable.ic_userlist_pause);
            if (!mLottieAnimViewPlay.isAnimating()) {
                mLottieAnimViewPlay.playAnimation();
            }
        } else {
            mBtnPlay.setImageResource(R.drawable.ic_userlist_play);
            if (mLottieAnimViewPlay.isAnimating()) {
                mLottieAnimViewPlay.cancelAnimation();
            }
        }
    }


    /**
     * A true call does not bring back a listener removed by an earlier false call, so
     * setOnPlayListener must be called again for taps to work. It also shows the play icon
     * whatever mIsPlaying holds.
     */
    public void setPlayWorkStatus(boolean playWork) {
        if (playWork) {
            mNotWorkAniView.setVisibility(GONE);
            mLottieAnimViewPlay.setVisibility(VISIBLE);
            mBtnPlay.setImageResource(R.drawable.ic_userlist_play);
        } else {
            setOnPlayListener(null);
            mNotWorkAniView.setVisibility(VISIBLE);
            mLottieAnimViewPlay.setVisibility(GONE);
            mBtnPlay.setImageResource(R.drawable.ic_userlist_play_no);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Android also calls this when an ancestor's visibility changes, with changedView set to
        // that ancestor, so hiding a parent row triggers it too.
        if (visibility == GONE || visibility == INVISIBLE) {
            // Becoming visible again is never reported, so onVisibleChanged is only ever called
            // with false, and only while the view is marked playing.
            if (mOnVisibleListener != null && mIsPlaying) {
                mOnVisibleListener.onVisibleChanged(false);
            }
        }
    }

    public void setOnPlayListener(OnPlayListener listener) {
       mOnPlayListener = listener;
    }

    public void setOnVisibleListener(OnVisibleListener listener) {
        mOnVisibleListener = listener;
    }

    public interface OnVisibleListener {
        void onVisibleChanged(boolean visible);
    }

    public interface OnPlayListener {
        void onPlayClick(boolean needPlay);
    }
}
