package com.elrinix.chang.features.solo.accompaniment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.features.solo.ISoloUiEventHandler;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;

/**
 * The accompaniment page shown over the home screen while the user sings a song card's song.
 */
public class AccompanimentViewDelegate {

    public interface OnDismissListener {
        void onDismiss();
    }

    public OnDismissListener onDismissListener;
    public boolean recording;
    private final Context mContext;

    public AccompanimentViewDelegate(Context context) {
        mContext = context;
    }

    public void show(BaseActivity activity, SongInfo songInfo, String lsId, ISoloUiEventHandler handler, String from) {
    }

    public boolean isShowing() {
        return false;
    }

    public void onRecordingStart(long startTime) {
    }

    public void pauseRecording() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void handleBack() {
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
