/*
 * Runs one take at a time from the singing actions. start asks SoloRecorder for a take of the
 * current song and sets the presenter's recording flag. The recorder's end callback clears that
 * flag, then either sends the WAV to the server or just closes the recording view. A take is
 * judged only when it finished and was neither dropped nor released. The answer is handled on the
 * main thread, where it updates the combo and hands the view the result.
 */
package com.elrinix.chang.features.solo.record;

import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.features.solo.SoloPresenter;
import com.elrinix.chang.features.solo.accompaniment.record.RecordManager;
import com.elrinix.chang.room.engine.scene.action.ManualAction;
import com.elrinix.chang.room.engine.scene.render.bean.IScoreTable;
import com.elrinix.chang.room.engine.service.RoomService;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.xlib.json.JsonUtil;
import com.uc.common.util.thread.TaskScheduler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * The presenter's takes of the current song: recorded from the microphone on START_ANSWER, ended and judged by
 * the server on stopRecord, dropped on ABSTAIN_ANSWER or when singing is called off. Tells the view through
 * commands 4 (recording from a time), 5 (recognizing), 7 (recording over) and 8 (the result). Its combo is the
 * user's streak of right takes as the server keeps it.
 */
public class SoloSinging implements IScoreTable {

    private final SoloPresenter mPresenter;
    private int mCombo;
    /**
     * Set by drop so that the take's end skips judging; start clears it again.
     */
    private boolean mDropped;
    /**
     * Once set, a finished take is not judged and any judge answer still pending is ignored.
     */
    private boolean mReleased;

    public SoloSinging(SoloPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public int getRealTimeComboCount() {
        return mCombo;
    }

    /** True when the action is one of singing's. */
    public boolean onAction(ManualAction action) {
        if (action == ManualAction.START_ANSWER) {
            start();
        } else if (action == ManualAction.ABSTAIN_ANSWER) {
            drop();
        } else {
            return false;
        }
        return true;
    }

    private void start() {
        final SongInfo song = mPresenter.getCurrentSong();
        // Nothing starts when there is no song or a take is already running.
        if (song == null || mPresenter.recording) {
            return;
        }
        mDropped = false;
        // SoloRecorder.start refuses while its own take runs or when the microphone cannot open;
        // then a toast shows and the recording flag stays false.
        if (!SoloRecorder.getInstance().start(SoloRecorder.takeFile(song.getId()), new SoloRecorder.Listener() {
            @Override
            public void onEnd(File take, boolean finished) {
                // An end that arrives while the flag is already clear is ignored, so each take
                // closes the recording view only once.
                if (!mPresenter.recording) {
                    return;
                }
                mPresenter.recording = false;
                if (finished && !mDropped && !mReleased) {
                    judge(song, take);
                } else {
                    command(7);
                }
            }
        })) {
            ToastUtil.show(AppContextHolder.getContext().getString(R.string.solo_record_fail));
            return;
        }
        mPresenter.recording = true;
        mPresenter.isSwitching = false;
        // The view gets the take's start time in ms.
        command(4, System.currentTimeMillis());
    }

    public void stop() {
        if (mPresenter.recording) {
            // Stopping writes the take out, so its end arrives with finished true and goes to
            // judge.
            SoloRecorder.getInstance().stop();
            command(5);
        }
    }

    public void setReadyToSing(boolean ready) {
        mPresenter.isSwitching = false;
        if (!ready) {
            drop();
        }
    }

    private void drop() {
        if (mPresenter.recording) {
            mDropped = true;
            // Pausing makes the recorder drop the take and end it as not finished, which leads to
            // command 7.
            SoloRecorder.getInstance().pause();
        }
    }

    public void release() {
        // The running take is dropped before the release mark is set, and the mark then blocks any
        // later judging or result.
        drop();
        mReleased = true;
    }

    private void judge(final SongInfo song, final File take) {
        JSONObject body = new JSONObject();
        try {
            // The whole WAV file is sent Base64-encoded; a file that cannot be read ends as a
            // failed judgement.
            body.put("data", new JSONObject().put("userId", AccountManager.getInstance().getAccountId())
                    .put("songId", song.getId()).put("albumId", RoomService.singingRoomId)
                    .put("audio", SoloRecorder.base64(take.getPath())));
        } catch (Exception e) {
            onJudged(song, null);
            return;
        }
        HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.SOLO_JUDGE, body).build()).build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object responseText) {
                com.alibaba.fastjson.JSONObject answer = JsonUtil.parseObject((String) responseText, com.alibaba.fastjson.JSONObject.class);
                // Only the status the code treats as success yields the result object; any other
                // status, like a network failure, gives null and the judge-fail toast.
                onJudged(song, answer.getIntValue("status") == 200000 ? answer.getJSONObject("data") : null);
            }

            @Override
            public void onFailure(int statusCode, String errorDesc, IOException e) {
                onJudged(song, null);
            }
        });
    }

    private void onJudged(final SongInfo song, final com.alibaba.fastjson.JSONObject result) {
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                // Command 7 comes first, so the recording view closes whether or not a result
                // follows.
                command(7);
                if (result == null) {
                    ToastUtil.show(AppContextHolder.getContext().getString(R.string.solo_judge_fail));
                    return;
                }
                boolean success = result.getBooleanValue("success");
                // The combo comes from the server and is not counted here.
                mCombo = result.getIntValue("combo");
                int score = result.getIntValue("score");
                SongInfo target = mPresenter.dataManager.getSongInfoProvider().getComboTargetSong();
                SoloPresenter.ResultCallBack callBack = new SoloPresenter.ResultCallBack() {
                    @Override
                    public void onResult(boolean highLight) {
                        // the instrument records belonged to the take just shown
                        RecordManager.getInstance().records.clear();
                    }
                };
                // Command 8 carries, in order, right or wrong, the combo, the score as text, the
                // callback, the combo target's song id or null, and the result text with the
                // score.
                command(8, success, mCombo, String.valueOf(score), callBack, target != null ? target.getId() : null,
                        AppContextHolder.getContext().getString(success ? R.string.solo_result_right : R.string.solo_result_wrong, score));
            }
        });
    }

    private void command(int command, Object... args) {
        if (mPresenter.uiEventHandler != null) {
            mPresenter.uiEventHandler.onCommand(command, args);
        }
    }
}
