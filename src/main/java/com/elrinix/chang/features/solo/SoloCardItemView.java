/*
 * Shows one song card and keeps its play, wait, recording and result display in step with calls
 * from outside, while turning its own taps into numbered UI events for uiHandler. bindData fills
 * the card for a song and resets it. The owner then drives it through onPlayStateChanged,
 * onUpdateAcceptWaitProgress, onWaitAccept, the recording callbacks and showResult. onViewPause
 * and onViewResume stop and restart the wait countdown along with the screen. Like and favourite
 * change the shown song at once; favourite also asks the server and redraws on the answer if the
 * card still shows that song.
 */
package com.elrinix.chang.features.solo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.features.solo.accompaniment.AccompanimentViewDelegate;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;
import com.elrinix.chang.features.solo.card.view.SoloCardResultView;
import com.elrinix.chang.features.solo.record.SoloRecorder;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;

import java.io.File;
import java.util.List;

/**
 * A song card: the song, its lead singer and lyric, the clip's progress and then the wait for the user to sing,
 * and its buttons, whose taps go to uiHandler as the solo UI events (1 sheet picker, 2 share the sheet, 3 play or
 * pause, 4 pause (a tap on the card), 5 share the lyric, 15 the singers, 16 like, 17 favourite, 24 the search
 * guide once selected).
 */
public class SoloCardItemView extends FrameLayout implements View.OnClickListener {

    /**
     * The adapter sets it on every bind; while it is null, taps produce no events.
     */
    public ISoloUiEventHandler uiHandler;
    private final TextView mSheetTv;
    private final TextView mSongNameTv;
    private final TextView mSingerNameTv;
    private final TextView mLyricTv;
    private final TextView mComboTv;
    private final TextView mStatusTv;
    private final TextView mPlayTv;
    private final TextView mLikeTv;
    private final TextView mFavoriteTv;
    private final ProgressBar mProgressBar;
    /**
     * While this is true, a tap on the card body means pause; otherwise such a tap does nothing.
     */
    private boolean mPlaying;
    /**
     * True from onWaitAccept until stopWait; tells onViewResume whether to restart the countdown.
     */
    private boolean mWaiting;
    /**
     * Milliseconds of the wait still left, counted down 100 per tick from
     * SoloPresenter.WAIT_ACCEPT_MS.
     */
    private long mWaitLeft;
    /** Runs the bar down while the card waits for the user to sing. */
    private final Runnable mWaitTicker = new Runnable() {
        @Override
        public void run() {
            // Clamped at zero so the last tick lands exactly on an empty bar and the loop stops.
            mWaitLeft = Math.max(0, mWaitLeft - 100);
            // The bar shows the share of the wait still left: with a max of 1000 and a quarter
            // left, progress is 250. The multiply is done in long before the divide, so the share
            // is not truncated to zero.
            mProgressBar.setProgress((int) (mProgressBar.getMax() * mWaitLeft / SoloPresenter.WAIT_ACCEPT_MS));
            // Reposts itself every 100 ms until the wait runs out; only stopWait or onViewPause
            // removing it ends the loop early.
            if (mWaitLeft > 0) {
                postDelayed(this, 100);
            }
        }
    };
    private SongInfo mSongInfo;
    private SongSheetEntity mAlbumInfo;

    public SoloCardItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.solo_card_item_view, this, true);
        mSheetTv = (TextView) findViewById(R.id.solo_card_sheet);
        mSongNameTv = (TextView) findViewById(R.id.solo_card_song_name);
        mSingerNameTv = (TextView) findViewById(R.id.solo_card_singer_name);
        mLyricTv = (TextView) findViewById(R.id.solo_card_lyric);
        mComboTv = (TextView) findViewById(R.id.solo_card_combo);
        mStatusTv = (TextView) findViewById(R.id.solo_card_status);
        mPlayTv = (TextView) findViewById(R.id.solo_card_play);
        mLikeTv = (TextView) findViewById(R.id.solo_card_like);
        mFavoriteTv = (TextView) findViewById(R.id.solo_card_favorite);
        mProgressBar = (ProgressBar) findViewById(R.id.solo_card_progress);
        // Each of these routes to onClick below, which tells them apart by id; the card itself
        // gets the same listener, so taps elsewhere fall to the last branch. The sing button is
        // wired separately in initSinging.
        int[] buttons = {R.id.solo_card_sheet, R.id.solo_card_singer_name, R.id.solo_card_play, R.id.solo_card_like,
                R.id.solo_card_favorite, R.id.solo_card_share_sheet, R.id.solo_card_share_lyric};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        setOnClickListener(this);
        initSinging();
    }

    public void bindData(SongInfo songInfo, SongSheetEntity albumInfo) {
        mSongInfo = songInfo;
        mAlbumInfo = albumInfo;
        // A null sheet, or a song without lead singers, leaves the text empty instead of failing.
        mSheetTv.setText(albumInfo != null ? albumInfo.albumName : null);
        mSongNameTv.setText(songInfo.getName());
        List<LeadingSingerInfo> singers = songInfo.getLeadingSingerInfo();
        mSingerNameTv.setText(singers != null && !singers.isEmpty() ? singers.get(0).nickname : null);
        mLyricTv.setText(songInfo.lyric);
        // Hidden on every bind and shown again only by onSelected, so a recycled card never keeps
        // another song's combo.
        mComboTv.setVisibility(GONE);
        showLike();
        showFavorite();
        // Clears any wait, play state, status text and result left by the song this recycled view
        // showed before.
        reset();
    }

    @Override
    public void onClick(View v) {
        // A card not yet bound or without a handler ignores taps, which also keeps the like and
        // favourite branches from touching a null song.
        if (uiHandler == null || mSongInfo == null) {
            return;
        }
        // One Bundle is made for each tap, but only events 15, 16 and 17 carry it; the others pass
        // null.
        Bundle args = new Bundle();
        int id = v.getId();
        if (id == R.id.solo_card_sheet) {
            uiHandler.onUiEvent(1, this, null);
        } else if (id == R.id.solo_card_share_sheet) {
            uiHandler.onUiEvent(2, this, null);
        } else if (id == R.id.solo_card_play) {
            uiHandler.onUiEvent(3, this, null);
        } else if (id == R.id.solo_card_share_lyric) {
            uiHandler.onUiEvent(5, this, null);
        } else if (id == R.id.solo_card_singer_name) {
            List<LeadingSingerInfo> singers = mSongInfo.getLeadingSingerInfo();
            args.putString("segmentId", mSongInfo.getId());
            args.putString("currentSinger", singers != null && !singers.isEmpty() ? singers.get(0).userId : null);
            uiHandler.onUiEvent(15, this, args);
        } else if (id == R.id.solo_card_like) {
            // op is the new state: tapping a liked song sends 0, any other song 1.
            int op = mSongInfo.likeStatus == 1 ? 0 : 1;
            args.putInt("op", op);
            uiHandler.onUiEvent(16, this, args);
            // Applied locally right after the event: a song with 5 likes becomes liked with 6, and
            // unliking at 0 stays at 0 through the clamp.
            mSongInfo.likeStatus = op;
            mSongInfo.likeCount = Math.max(0, mSongInfo.likeCount + (op == 1 ? 1 : -1));
            showLike();
        } else if (id == R.id.solo_card_favorite) {
            // action true: the song leaves the favourites
            args.putBoolean("action", mSongInfo.favorite);
            // The request asks for the opposite of the current flag, and the event is sent right
            // after it, before the server has answered.
            toggleFavorite(mSongInfo);
            uiHandler.onUiEvent(17, this, args);
        } else if (mPlaying) {
            uiHandler.onUiEvent(4, this, null);
        }
    }

    private void showLike() {
        // The count is formatted into the liked or the unliked wording.
        mLikeTv.setText(getContext().getString(mSongInfo.likeStatus == 1 ? R.string.solo_card_liked : R.string.solo_card_like,
                mSongInfo.likeCount));
    }

    private void showFavorite() {
        mFavoriteTv.setText(mSongInfo.favorite ? R.string.solo_card_favorited : R.string.solo_card_favorite);
    }

    private void toggleFavorite(final SongInfo song) {
        ApiCall.post(ApiPath.SONG_FAVORITE, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, com.alibaba.fastjson.JSONObject data) {
                // Only a success answer changes the flag; on failure the card still redraws with
                // the state unchanged.
                if (status == 200000) {
                    song.favorite = data.getBooleanValue("favorite");
                }
                // The view may have been rebound to another song while the request was out; then
                // only the song object changes and the card is left alone.
                if (song == mSongInfo) {
                    showFavorite();
                }
            }
        }, "songId", song.getId(), "favorite", !song.favorite);
    }

    public SongInfo getSongInfo() {
        return mSongInfo;
    }

    public SongSheetEntity getAlbumInfo() {
        return mAlbumInfo;
    }

    public String getSongId() {
        return mSongInfo != null ? mSongInfo.getId() : null;
    }

    /** The card became the current one; a combo aimed at its song shows. */
    public void onSelected(int realTimeComboCount, String comboTargetSongId) {
        // The combo shows only for a positive count aimed at this card's song; e.g. a count of 3
        // aimed at another song keeps it hidden, though the text is still set.
        boolean combo = realTimeComboCount > 0 && getSongId() != null && getSongId().equals(comboTargetSongId);
        mComboTv.setVisibility(combo ? VISIBLE : GONE);
        mComboTv.setText(getContext().getString(R.string.solo_card_combo, realTimeComboCount));
        if (uiHandler != null) {
            // Every selection sends event 24, whether or not a combo shows.
            uiHandler.onUiEvent(24, this, null);
        }
    }

    public void reset() {
        // stopWait clears mWaiting too, so a later onViewResume does not restart a countdown.
        stopWait();
        mPlaying = false;
        mPlayTv.setText(R.string.solo_card_play);
        mProgressBar.setProgress(0);
        mStatusTv.setText(null);
        hideResultView();
    }

    public void onViewPause() {
        // Only the ticker stops; mWaiting stays set, so onViewResume continues from the mWaitLeft
        // reached so far.
        removeCallbacks(mWaitTicker);
    }

    public void onViewResume() {
        if (mWaiting) {
            // Removed first so a resume without a pause before it cannot run two tickers at once,
            // which would drain the bar twice as fast.
            removeCallbacks(mWaitTicker);
            postDelayed(mWaitTicker, 100);
        }
    }

    public void onPlayStateChanged(boolean playing) {
        mPlaying = playing;
        mPlayTv.setText(playing ? R.string.solo_card_pause : R.string.solo_card_play);
        if (playing) {
            // Playing ends any wait still counting down.
            stopWait();
            mStatusTv.setText(null);
        }
    }

    public void onUpdateAcceptWaitProgress(String songId, int progress, int duration, boolean complete) {
        // Max is at least 1, so a zero or negative duration still gives the bar a range; songId
        // and complete are not used here.
        mProgressBar.setMax(Math.max(1, duration));
        mProgressBar.setProgress(progress);
    }

    /** The clip is over: the bar runs down while the card waits for the user to sing. */
    public void onWaitAccept() {
        // Stopping first makes a second call restart the countdown from the full wait.
        stopWait();
        mStatusTv.setText(R.string.solo_card_wait);
        mWaiting = true;
        mWaitLeft = SoloPresenter.WAIT_ACCEPT_MS;
        postDelayed(mWaitTicker, 100);
    }

    private void stopWait() {
        mWaiting = false;
        removeCallbacks(mWaitTicker);
    }

    public void hideGuideView() {
    }

    public void onRecordingStart(long startTime) {
        mStatusTv.setText(R.string.solo_card_recording);
    }

    public void onRecordingEnd() {
        mStatusTv.setText(null);
    }

    public void onRecognizing() {
        mStatusTv.setText(R.string.solo_card_recognizing);
    }

    /** Shows the judged take over the card: scoreText is the share of the song sung in voice (percent). */
    public void showResult(boolean success, int combo, String resultText, String scoreText, boolean highLight,
                           String comboTargetSongId, String from) {
        // The result view is made on the first result, then kept and only shown or hidden
        // afterwards.
        if (mResultView == null) {
            mResultView = new SoloCardResultView(getContext());
            addView(mResultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mResultView.setSoloUiEventHandler(uiHandler);
        // scoreText counts only when it is all digits: "85" gives 85, while "85%", empty or null
        // give 0, which also marks the take as having no voice.
        mScore = scoreText != null && scoreText.matches("\\d+") ? Integer.parseInt(scoreText) : 0;
        ISoloResultViewDelegate.ResultInfo info = new ISoloResultViewDelegate.ResultInfo();
        info.songInfo = mSongInfo;
        // The song object serves as both the song and the singer info.
        info.singerInfo = mSongInfo;
        info.albumInfo = mAlbumInfo;
        info.success = success;
        info.won = success;
        info.combo = combo;
        info.hasVoice = mScore > 0;
        File take = SoloRecorder.takeFile(getSongId());
        // The recorded take is passed only when its file exists; the accompaniment path is passed
        // without such a check.
        info.audioPath = take.exists() ? take.getPath() : null;
        info.accompanyPath = AccompanimentViewDelegate.accompanyFile(getSongId()).getPath();
        mStatusTv.setText(null);
        mResultView.setVisibility(VISIBLE);
        // The result text is set after showResult, so it is what that text view holds whatever
        // showResult wrote there.
        mResultView.showResult(info);
        ((TextView) mResultView.findViewById(R.id.solo_result_text)).setText(resultText);
    }

    public void hideResultView() {
        if (mResultView != null) {
            mResultView.setVisibility(GONE);
        }
    }

    public void onPostSucceeded(Activity activity, String songId, String audioId, String ossId, int ugcStatus,
                               String postFilePath) {
        // Applied only when the card still shows that song and has a result view; otherwise the
        // post is dropped without a toast.
        if (mResultView != null && songId != null && songId.equals(getSongId())) {
            // The score kept from showResult goes with the post.
            mResultView.updateInfoAfterPost(audioId, postFilePath, mScore);
            // A ugcStatus of 1 gets the published message; any other value gets the in-review
            // message.
            ToastUtil.show(activity.getString(ugcStatus == 1 ? R.string.solo_post_published : R.string.solo_post_review));
        }
    }

    /**
     * Null until showResult first runs; hideResultView and onPostSucceeded check for that.
     */
    private SoloCardResultView mResultView;
    private int mScore;

    private void initSinging() {
        findViewById(R.id.solo_card_sing).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiHandler != null) {
                    // The sing button sends event 6, with the button rather than the card as its
                    // view.
                    uiHandler.onUiEvent(6, v, null);
                }
            }
        });
    }
}
