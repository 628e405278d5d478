/*
 * A full-screen overlay that walks the user through a two-step drum-pad tutorial and reports to a
 * BeatGuideListener when it opens and closes. show() inflates nothing new but resets the steps,
 * slides the panel up, and builds a fresh ChangMusicPlayer for the bundled demo track. Step one
 * alternately auto-taps two pads once a second through a self-reposting runnable. Step two plays
 * the demo, feeds its progress to an AudioBeatVisualizerPanel, and fires drop effects from a
 * consumable copy of the demo drop list, replaying on completion while resumed. The host must
 * forward onResume and onPause, and finish() tears everything down once.
 */
package com.elrinix.chang.features.solo.accompaniment.beat.guide;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.player.ChangMusicPlayer;
import com.elrinix.chang.base.utils.ViewDetacher;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.base.utils.collection.FastClickChecker;
import com.elrinix.chang.features.solo.SoloStatTracker;
import com.elrinix.chang.features.solo.accompaniment.beat.SoloBeatItemView;
import com.elrinix.chang.features.solo.accompaniment.beat.bean.BeatItemInfo;
import com.elrinix.chang.features.solo.accompaniment.beat.bean.DropBeatInfo;
import com.elrinix.chang.features.solo.accompaniment.beat.visualizer.AudioBeatVisualizerPanel;
import com.elrinix.xlib.json.JsonUtil;
import com.uc.common.util.concurrent.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 新版的即兴打鼓引导View </p>
 */
public class AudioBeatNewGuideContainer extends FrameLayout implements View.OnClickListener {

    /**
     * Only one of the two step panels is visible at a time; onResume and onPause decide what to
     * restart or pause by checking which one is visible.
     */
    private View mViewStepOne;
    private View mViewStepTwo;
    private TextView mTvNext;
    private TextView mTvStepIndex;
    private TextView mTvSkip;

    /**
     * One-based step number, kept between 1 and STEP_COUNT by reset and stepToNext, and shown as
     * "index/count" in mTvStepIndex.
     */
    private int mStepIndex = 1;

    /**
     * Rebuilt by each showStepOne call; onResume reposts this same instance, so it must exist
     * before onResume runs while step one is visible.
     */
    private Runnable mAutoClickRunnableOfStepOne;

    private static final int STEP_COUNT = 2;

    /**
     * Chooses which pad the next auto-tap hits; flipped after every tap, so true taps the first
     * pad and false the second.
     */
    private boolean mAutoClickOne = true;
    private ChangMusicPlayer mChangMusicPlayer;
    private AudioBeatVisualizerPanel mAudioBeatVisualizerPanel;
    /**
     * Full demo drop list, assigned when the player reports state 0; it is never consumed, so
     * every playback can start from it again.
     */
    private List<DropBeatInfo> mDemoDropBeatInfo;
    /**
     * Working copy that the progress listener shrinks from the front; rebuilt from
     * mDemoDropBeatInfo before each play so replays show every drop again.
     */
    private List<DropBeatInfo> mDemoDropBeatInfoTemp;
    /**
     * Cleared by onPause so that a completion code 5 does not restart playback while the host is
     * paused or after finish.
     */
    private boolean mIsViewResume = false;
    /**
     * Makes finish run its teardown only once per show; show sets it back to false.
     */
    private boolean mIsDestroyed = false;

    private BeatGuideListener mBeatGuideListener;

    public AudioBeatNewGuideContainer(@NonNull Context context) {
        super(context);
        init();
    }

    public AudioBeatNewGuideContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioBeatNewGuideContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public AudioBeatNewGuideContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout straight into this FrameLayout and wires both buttons to onClick; the
     * root listener swallows taps on empty areas so they do not reach views behind the overlay.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_audio_beat_new_guide, this, true);
        mViewStepOne = findViewById(R.id.step_one);
        mViewStepTwo = findViewById(R.id.step_two);
        mTvNext = findViewById(R.id.btn_next);
        mTvStepIndex = findViewById(R.id.step_index);
        mTvSkip = findViewById(R.id.btn_skip);

        mTvNext.setOnClickListener(this);
        mTvSkip.setOnClickListener(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击事件
            }
        });
    }

    /**
     * Must run before any step logic because it is what creates the player; each call builds a new
     * ChangMusicPlayer and starts loading the demo source again.
     */
    public void show() {
        mIsDestroyed = false;

        mStepIndex = 1;
        mIsViewResume = true;
        // reset restores the label and counter, while showStepOne below sets the panel visibility,
        // so both are needed to return to step one from any earlier state.
        reset();
        if (mBeatGuideListener != null) {
            mBeatGuideListener.onShow();
        }

        // 展示一步
        showStepOne();
        animateUp();

        // 初始化音频资源
        initBeatDemoResource();

        SoloStatTracker.trackExposure("solo", "yaya.solo_beats_guide", null);
    }

    /**
     * Cancels any running animation, then slides the view up from one own-height below its place
     * while fading from transparent to opaque over 500 ms with deceleration.
     */
    private void animateUp() {
        clearAnimation();
        setVisibility(VISIBLE);
        TranslateAnimation moveAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(500);
        // Fill-after keeps the end state during the run; clearing the animation on end leaves the
        // view at its real layout position with full alpha.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animationSet);
    }

    /**
     * Host callback pair; onShow fires at the start of show, onHide at the end of finish.
     */
    public interface BeatGuideListener{
        void onShow();
        void onHide();
    }

    /**
     * 展示第一步骤
     */
    private void showStepOne() {
        // Both pads get the same group type with notes B and S, bound at positions 0 and 1, so the
        // loop alternates between these two sounds.
        mStepIndex = 1;
        mTvNext.setText("下一步");
        mTvStepIndex.setText(mStepIndex + "/" + STEP_COUNT);
        mViewStepTwo.setVisibility(GONE);
        mViewStepOne.setVisibility(VISIBLE);

        final SoloBeatItemView beatItemOne = (SoloBeatItemView) mViewStepOne.findViewById(R.id.music_beat_item_1);
        final BeatItemInfo beatItemInfoOne = new BeatItemInfo();
        beatItemInfoOne.showNote = "B";
        beatItemInfoOne.note = "B";
        beatItemInfoOne.groupType = "bi_drum_jazz";
        beatItemOne.bindData(beatItemInfoOne, 0);
        beatItemOne.setEnabled(false);

        final SoloBeatItemView beatItemTwo = (SoloBeatItemView) mViewStepOne.findViewById(R.id.music_beat_item_2);
        final BeatItemInfo beatItemInfoTwo = new BeatItemInfo();
        beatItemInfoTwo.showNote = "S";
        beatItemInfoTwo.note = "S";
        beatItemInfoTwo.groupType = "bi_drum_jazz";
        beatItemTwo.bindData(beatItemInfoTwo, 1);
        beatItemTwo.setEnabled(false);

        // The runnable reposts itself every 1000, alternating between the two items via
        // mAutoClickOne. It loops until it is removed in showStepTwo, onPause or onResume.
        // Removing the earlier runnable first keeps a repeated show from running a second loop.
        TaskScheduler.removeCallbacks(mAutoClickRunnableOfStepOne);
        mAutoClickRunnableOfStepOne = new Runnable() {
            @Override
            public void run() {
                if (mAutoClickOne) {
                    beatItemOne.simulateClick();
                } else {
                    beatItemTwo.simulateClick();
                }
                mAutoClickOne = !mAutoClickOne;
                TaskScheduler.postDelayed(2, mAutoClickRunnableOfStepOne, 1000);
            }
        };
        TaskScheduler.postDelayed(2, mAutoClickRunnableOfStepOne, 1000);
    }

    /**
     * 展示第二步骤: 试听音频，同时闪烁涟漪
     */
    private void showStepTwo() {
        // Stops the step one loop before the panel switches, otherwise taps would keep firing on
        // hidden pads.
        TaskScheduler.removeCallbacks(mAutoClickRunnableOfStepOne);

        mViewStepOne.setVisibility(GONE);
        mViewStepTwo.setVisibility(VISIBLE);

        // The copy must be taken before play, since the progress listener removes items from the
        // front of mDemoDropBeatInfoTemp.
        mDemoDropBeatInfoTemp = CollectionUtil.copy(mDemoDropBeatInfo);
        mChangMusicPlayer.play();
    }

    /**
     * 音频资源
     */
    private void initBeatDemoResource() {
        // Sets up callbacks before loading, so the state and progress callbacks are in place when
        // the load reports back.
        mAudioBeatVisualizerPanel = (AudioBeatVisualizerPanel) mViewStepTwo.findViewById(R.id.audio_visualizer_view);
        mChangMusicPlayer = new ChangMusicPlayer();
        final String resourceUri = "android.resource://" + AppContextHolder.getContext().getPackageName() + "/" + R.raw.beat_demo_jazz;
        mChangMusicPlayer.setOnPlayerListener(new ChangMusicPlayer.OnPlayerListener() {

            @Override
            public void onPlayStateChanged(int code) {
                // Codes 3, 4 and 5 all end the visualizer run; only code 5 while resumed replays,
                // so a paused host or code 4, which this class also raises when loading throws,
                // stops the demo.
                if (code == 3 || code == 5 || code == 4) {
                    mAudioBeatVisualizerPanel.onPlayFinish();
                    if (code == 5 && mIsViewResume) {
                        // 循环播放
                        mDemoDropBeatInfoTemp = CollectionUtil.copy(mDemoDropBeatInfo);
                        mChangMusicPlayer.play();
                    }
                    return;
                }
                // On code 0 the visualizer gets the track length, its URI and a list of marker
                // times, then the drop list that step two replays.
                if (code == 0) {
                    Uri uri = Uri.parse(resourceUri);
                    long duration = mChangMusicPlayer.getDuration();
                    String demoString = "{\n" +
                            "    \"recordBeginTs\": 1559022718954,\n" +
                            "    \"recordData\": [\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022720821,\n" +
                            "            \"note\": \"#G\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022722772,\n" +
                            "            \"note\": \"#A\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022724787,\n" +
                            "            \"note\": \"Gm\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022726770,\n" +
                            "            \"note\": \"Cm\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022728788,\n" +
                            "            \"note\": \"#G\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022730774,\n" +
                            "            \"note\": \"#A\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022732737,\n" +
                            "            \"note\": \"G\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        },\n" +
                            "        {\n" +
                            "            \"timestamp\": 1559022734690,\n" +
                            "            \"note\": \"Cm\",\n" +
                            "            \"type\": \"piano\",\n" +
                            "            \"playStyle\": \"\"\n" +
                            "        }\n" +
                            "    ]\n" +
                            "}";
                    // Each marker time is its timestamp minus recordBeginTs; for the first entry
                    // 1559022720821 - 1559022718954 gives 1867 ms, the second 3818 ms.
                    BeatDemoBeatGroupInfo recordBeatGroupInfo = JsonUtil.parseObject(demoString, BeatDemoBeatGroupInfo.class);
                    List<Long> dropTimeList = new ArrayList<>();
                    if (recordBeatGroupInfo != null) {
                        long recordBeginTs = recordBeatGroupInfo.recordBeginTs;
                        List<DemoBeatInfo> recordData = recordBeatGroupInfo.recordData;
                        // If parsing returns null the loop is skipped and the visualizer receives
                        // an empty marker list.
                        for (DemoBeatInfo demoBeat : recordData) {
                            dropTimeList.add(demoBeat.timestamp - recordBeginTs);
                        }
                    }
                    mAudioBeatVisualizerPanel.initAudioInfo(duration, uri, dropTimeList);

                    // 获取鼓点信息、设置鼓点信息
                    mDemoDropBeatInfo = DemoDropBeatProvider.getDemoDropBeatList();
                    mAudioBeatVisualizerPanel.setDropBeatList(mDemoDropBeatInfo);
                }
            }
        });
        mChangMusicPlayer.setProgressListener(new ChangMusicPlayer.ProgressListener() {
            @Override
            public void onProgressUpdate(long curTime, long duration) {
                // A duration of zero or less would make the timeline position meaningless, so such
                // updates are ignored entirely.
                if (duration <= 0) {
                    return;
                }
                mAudioBeatVisualizerPanel.moveTimeLineViewOnPlaying(curTime, duration);
                if (mDemoDropBeatInfoTemp == null) {
                    return;
                }
                // Only the head is checked, so at most one drop fires per update and drops fire in
                // list order; with drops at 1000 and 1200 and an update at 1300, the first fires
                // now and the second on the next update.
                DropBeatInfo dropBeatInfo = CollectionUtil.get(mDemoDropBeatInfoTemp, 0);
                if (dropBeatInfo != null) {
                    long dropTime = dropBeatInfo.dropTime;
                    if (dropTime <= curTime) {
                        mAudioBeatVisualizerPanel.showBeatDropEffect(dropBeatInfo.beatColor);
                        mDemoDropBeatInfoTemp.remove(0);
                    }
                }
            }
        });

        // 加载音频数据源，已加载同一路径时跳过
        Context context = AppContextHolder.getContext();
        Uri uri = Uri.parse(resourceUri);
        // The playback is reset before the path check, so it runs even when loading is skipped
        // because dataSourcePath already equals the resource path.
        mChangMusicPlayer.resetPlayback();
        // Records the path only after setDataSource succeeds, then starts asynchronous preparation
        // and notes its start time from uptimeMillis.
        if (uri != null && !uri.getPath().equals(mChangMusicPlayer.dataSourcePath)) {
            try {
                mChangMusicPlayer.mediaPlayer.reset();
                mChangMusicPlayer.mediaPlayer.setDataSource(context, uri);
                mChangMusicPlayer.dataSourcePath = uri.getPath();
                mChangMusicPlayer.notifyPreparing();
                mChangMusicPlayer.mediaPlayer.prepareAsync();
                mChangMusicPlayer.prepareStartTime = SystemClock.uptimeMillis();
            } catch (Exception e) {
                // A failure anywhere in the load is reported as state 4, which goes through the
                // same end branch as the other stop codes.
                if (mChangMusicPlayer.playerListener != null) {
                    mChangMusicPlayer.playerListener.onPlayStateChanged(4);
                }
            }
        }
    }


    /**
     * Does nothing when show has never created a player.
     */
    private void stopAudio() {
        if (mChangMusicPlayer != null) {
            mChangMusicPlayer.stop();
        }
    }

    /**
     * With STEP_COUNT at 2, moving from 1 to 2 always switches to step two and sets the button to
     * the final label; showStepTwo runs regardless of the new index.
     */
    private void stepToNext() {
        mStepIndex++;
        showStepTwo();
        if (mStepIndex == STEP_COUNT) {
            mTvNext.setText("开始");
        } else {
            mTvNext.setText("下一步");
        }
        mViewStepOne.setVisibility(GONE);
        mTvStepIndex.setText(mStepIndex + "/" + STEP_COUNT);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped, so a double tap cannot both
        // advance and finish.
        if (FastClickChecker.isFastClick()) {
            return;
        }
        if (mTvNext == v) {
            // On the last step the next button finishes the guide; skip finishes from either step
            // and is tracked separately.
            if (mStepIndex == STEP_COUNT) {
                // 点击完成，关闭教学引导
                finish();
                SoloStatTracker.trackClick("solo", "yaya.solo_beats_guide.opt.start", null);
            } else {
                stepToNext();
            }
        } else if (mTvSkip == v) {
            finish();
            SoloStatTracker.trackClick("solo", "yaya.solo_beats_guide.opt.skip", null);
        }
    }

    public void setBeatGuideListener(BeatGuideListener beatGuideListener) {
        mBeatGuideListener = beatGuideListener;
    }

    /**
     * Acts only while the overlay is visible; step one reposts its loop after 500 ms, and step two
     * rebuilds the drop copy and plays again.
     */
    public void onResume() {
        mIsViewResume = true;
        if (getVisibility() == VISIBLE) {
            if (mViewStepOne.getVisibility() == VISIBLE) {
                TaskScheduler.removeCallbacks(mAutoClickRunnableOfStepOne);
                TaskScheduler.postDelayed(2, mAutoClickRunnableOfStepOne, 500);
            } else if (mViewStepTwo.getVisibility() == VISIBLE) {
                if (mChangMusicPlayer != null) {
                    mDemoDropBeatInfoTemp = CollectionUtil.copy(mDemoDropBeatInfo);
                    mChangMusicPlayer.play();
                }
            }
        }
    }

    /**
     * Pauses audio only when step two is visible, while the auto-tap loop is cancelled in every
     * case.
     */
    public void onPause() {
        mIsViewResume = false;
        TaskScheduler.removeCallbacks(mAutoClickRunnableOfStepOne);
        if (mViewStepTwo.getVisibility() == VISIBLE) {
            if (mChangMusicPlayer != null) {
                mChangMusicPlayer.pause();
            }
        }

    }

    /**
     * Touches only the index, button label and counter; panel visibility is left to the caller.
     */
    private void reset() {
        mStepIndex = 1;
        mTvNext.setText("下一步");
        mTvStepIndex.setText(mStepIndex + "/" + STEP_COUNT);
    }

    /**
     * The mIsDestroyed guard makes repeated calls, for example from both buttons, run the teardown
     * only once.
     */
    public void finish() {
        if (mIsDestroyed) {
            return;
        }

        ViewDetacher.detach(this);
        mIsDestroyed = true;

        reset();
        setVisibility(GONE);
        mViewStepOne.setVisibility(GONE);
        mViewStepTwo.setVisibility(GONE);
        // onPause clears mIsViewResume before the stop, so a code 5 arriving afterwards cannot
        // restart playback on a released player.
        onPause();
        stopAudio();
        // Release follows stop; a later show creates a new player rather than reusing this one.
        if (mChangMusicPlayer != null) {
            mChangMusicPlayer.release();
        }
        if (mBeatGuideListener != null) {
            // The host is told last, after the audio is stopped and the view is hidden.
            mBeatGuideListener.onHide();
        }
    }
}
