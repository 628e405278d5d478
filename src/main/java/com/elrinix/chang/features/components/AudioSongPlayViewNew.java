/*
 * A compound view with a play/pause icon, a Lottie animation and a duration label, built from one
 * layout by init, which every constructor calls. A tap anywhere on the view asks the listener for
 * the opposite of the state last given to onPlayStatusChanged. The view never changes its own
 * state on a tap, so after starting or stopping playback the owner must call onPlayStatusChanged
 * to switch the icon and animation.
 */
package com.elrinix.chang.features.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrinix.chang.R;

public class AudioSongPlayViewNew extends LinearLayout{

    private ImageView mBtnPlay;
    private LottieAnimationView mLottieAnimViewPlay;
    private TextView mTvSongDuration;

    /**
     * Changed only by onPlayStatusChanged; read on each tap to decide whether to request play or
     * pause.
     */
    private boolean mIsPlaying = false;

    private OnPlayListener mOnPlayListener;

    public AudioSongPlayViewNew(Context context) {
        super(context);
        init();
    }

    public AudioSongPlayViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioSongPlayViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AudioSongPlayViewNew(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.audio_song_play_view_grey_layout, this, true);
        mBtnPlay = (ImageView) findViewById(R.id.iv_button_play);
        mLottieAnimViewPlay = (LottieAnimationView) findViewById(R.id.lottie_anim_view);
        mTvSongDuration = (TextView) findViewById(R.id.tv_song_duration);
        // init song duration
        setSongDuration(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPlayListener != null) {
                    mOnPlayListener.onPlayClick(!mIsPlaying);
                }
            }
        });
    }

    public void onPlayStatusChanged(boolean playing) {
        mIsPlaying = playing;
        if (playing) {
            mBtnPlay.setImageResource(R.drawable.ic_pause);
            // The isAnimating checks keep repeated calls with the same state from restarting or
            // cancelling the animation again.
            if (!mLottieAnimViewPlay.isAnimating()) {
                mLottieAnimViewPlay.playAnimation();
            }
        } else {
            mBtnPlay.setImageResource(R.drawable.ic_play);
            if (mLottieAnimViewPlay.isAnimating()) {
                mLottieAnimViewPlay.cancelAnimation();
            }
        }
    }

    public void setSongDuration(long duration) {
        // Takes milliseconds, rounds to whole seconds and appends a double-quote mark; for example
        // 2500 gives 2.5f, which rounds to 3 and shows 3", and 400 shows 0".
        mTvSongDuration.setText(Math.round(duration / 1000f) + "\"");
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mOnPlayListener = listener;
    }

    public interface OnPlayListener {
        void onPlayClick(boolean needPlay);
    }
}
