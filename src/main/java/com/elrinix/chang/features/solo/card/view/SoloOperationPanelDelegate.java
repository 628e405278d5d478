/*
 * Drives the buttons under a card's result. The owner sets resultInfo and uiEventHandler;
 * getPanelState derives a state from the result and the take file on disk, and applyPanelState
 * enables the buttons to match. Taps become numbered ui events with a Bundle, and the play and
 * accompany taps also play a file through a single MediaPlayer that is released before each new
 * playback and on sing again. Posting goes through audioPoster and ends by reapplying the state
 * read from the result.
 */
package com.elrinix.chang.features.solo.card.view;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.features.solo.ISoloUiEventHandler;
import com.elrinix.chang.features.solo.SoloLeaderAvatarViews;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;
import com.elrinix.chang.features.solo.card.AudioPoster;
import com.elrinix.chang.features.solo.card.IAudioPoster;
import com.elrinix.chang.features.solo.record.SoloRecorder;

import java.io.File;

/**
 * The operation panel under a card's result: its actions on the take (sing again 10, share 12, play the
 * accompaniment 13, play the take 26/27, post 28) and the song's lead singers (15). Its state follows the
 * result: the take can be posted (0), was posted (1), or is gone (2).
 */
public class SoloOperationPanelDelegate implements View.OnClickListener {

    public static final int STATE_READY = 0;
    public static final int STATE_POSTED = 1;
    public static final int STATE_NO_TAKE = 2;

    public final View rootView;
    public View leaderContainer;
    public SoloLeaderAvatarViews leaderAvatarViews;
    public ISoloResultViewDelegate.ResultInfo resultInfo;
    /**
     * Set by any tap that passes the null checks in onClick; nothing here clears it.
     */
    public boolean actionTriggered;
    public ISoloUiEventHandler uiEventHandler;
    /**
     * Replaceable; post uses whatever poster is here at the time of the tap.
     */
    public IAudioPoster audioPoster = new AudioPoster();
    private final TextView mPostBtn;
    /**
     * At most one player lives at a time: play releases the old one before making a new one.
     */
    private MediaPlayer mPlayer;

    public SoloOperationPanelDelegate(View rootView) {
        this.rootView = rootView;
        mPostBtn = (TextView) rootView.findViewById(R.id.solo_result_post);
        // The lead singers are not among these; their taps go through LeaderClickListener.
        int[] ids = {R.id.solo_result_resing, R.id.solo_result_share, R.id.solo_result_post, R.id.solo_result_play,
                R.id.solo_result_accompany};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    public int getPanelState() {
        // No result, no path, or a path whose file is gone all mean no take, whatever postId says.
        // Example: a posted take whose WAV was deleted gives STATE_NO_TAKE, so play and share are
        // disabled; otherwise a postId means posted.
        if (resultInfo == null || resultInfo.audioPath == null || !new File(resultInfo.audioPath).exists()) {
            return STATE_NO_TAKE;
        }
        return resultInfo.postId != null ? STATE_POSTED : STATE_READY;
    }

    public void applyPanelState(int panelState) {
        // Only a ready take can be posted; the label reads posted only in STATE_POSTED and the
        // post label otherwise, even with no take.
        mPostBtn.setEnabled(panelState == STATE_READY);
        mPostBtn.setText(panelState == STATE_POSTED ? R.string.solo_result_posted : R.string.solo_result_post);
        rootView.findViewById(R.id.solo_result_play).setEnabled(panelState != STATE_NO_TAKE);
        rootView.findViewById(R.id.solo_result_share).setEnabled(panelState != STATE_NO_TAKE);
    }

    @Override
    public void onClick(View v) {
        // Taps before the result and handler are bound do nothing, not even set actionTriggered.
        if (resultInfo == null || uiEventHandler == null) {
            return;
        }
        actionTriggered = true;
        int id = v.getId();
        Bundle args = new Bundle();
        if (id == R.id.solo_result_resing) {
            // Stops any playback before asking to sing again.
            releaseResources();
            uiEventHandler.onUiEvent(10, v, args);
        } else if (id == R.id.solo_result_share) {
            args.putLong("audioDuration", SoloRecorder.durationMs(resultInfo.audioPath));
            args.putBoolean("has_chord", resultInfo.songInfo != null && resultInfo.songInfo.hasChord());
            uiEventHandler.onUiEvent(12, v, args);
        } else if (id == R.id.solo_result_accompany) {
            // The accompaniment plays with take false, so its end raises no event, and event 13 is
            // sent whether or not playback started.
            play(resultInfo.accompanyPath, false);
            uiEventHandler.onUiEvent(13, v, args);
        } else if (id == R.id.solo_result_play) {
            boolean started = play(resultInfo.audioPath, true);
            // is_suc is 1 when the take began playing and 0 when setting up the player failed.
            args.putString("is_suc", started ? "1" : "0");
            uiEventHandler.onUiEvent(26, v, args);
        } else if (id == R.id.solo_result_post) {
            post(v);
        }
    }

    private void post(final View v) {
        // Disabled while the post is in flight so a second tap cannot post again; either answer
        // reapplies the state.
        mPostBtn.setEnabled(false);
        // The result at the time of the tap is kept so a late answer can be told apart from a
        // newer result.
        final ISoloResultViewDelegate.ResultInfo info = resultInfo;
        audioPoster.post(info.songInfo.getId(), info.audioPath, SoloRecorder.durationMs(info.audioPath),
                new IAudioPoster.PostCallback() {
                    @Override
                    public void onPosted(IAudioPoster.PostResponseInfo response) {
                        // A success for a result that is no longer bound is dropped without an
                        // event.
                        if (info != resultInfo) {
                            return;
                        }
                        Bundle args = new Bundle();
                        args.putSerializable("data", response);
                        uiEventHandler.onUiEvent(28, v, args);
                        // getPanelState reads postId from resultInfo, and post does not set it, so
                        // the button shows posted only if something set resultInfo.postId, such as
                        // the handler of event 28.
                        applyPanelState(getPanelState());
                    }

                    @Override
                    public void onFailed() {
                        ToastUtil.show(v.getContext().getString(R.string.solo_post_fail));
                        applyPanelState(getPanelState());
                    }
                });
    }

    /** Plays a file from its start; the user's take reports its end (27). */
    private boolean play(String path, final boolean take) {
        // Releasing first means a new tap stops whatever was playing, take or accompaniment.
        releaseResources();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A normal end reports is_caton 0; an error reports 1.
                end(take, "0");
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                end(take, "1");
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(path);
            // prepare is synchronous, so setup errors surface here as exceptions and play returns
            // false with the player released.
            mPlayer.prepare();
            mPlayer.start();
            return true;
        } catch (Exception e) {
            releaseResources();
            return false;
        }
    }

    private void end(boolean take, String caton) {
        if (take && uiEventHandler != null) {
            Bundle args = new Bundle();
            args.putString("is_caton", caton);
            uiEventHandler.onUiEvent(27, rootView, args);
        }
        // The player is released after both a normal end and an error.
        releaseResources();
    }

    public void releaseResources() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** A tap on the lead singers asks for the list of who sang the song (event 15). */
    public static class LeaderClickListener implements View.OnClickListener {
        private final SoloOperationPanelDelegate mDelegate;

        public LeaderClickListener(SoloOperationPanelDelegate delegate) {
            mDelegate = delegate;
        }

        @Override
        public void onClick(View v) {
            // Does nothing until the delegate has a handler and a result.
            if (mDelegate.uiEventHandler == null || mDelegate.resultInfo == null) {
                return;
            }
            Bundle args = new Bundle();
            // segmentId is the id of resultInfo.singerInfo; currentSinger is the first lead
            // singer's user id, or null when there are no avatar views or no first singer.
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
            // Made visible as the animation starts, so the entrance itself can be seen.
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
