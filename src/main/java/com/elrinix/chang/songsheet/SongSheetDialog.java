package com.elrinix.chang.songsheet;

import android.app.Activity;
import android.app.Dialog;

import com.elrinix.chang.room.engine.scene.render.bean.IScoreTable;

/**
 * Shares a song sheet with the user's scores in it.
 */
public class SongSheetDialog extends Dialog {

    public static class SongSheetShareParams {
        public final IScoreTable scoreTable;

        public SongSheetShareParams(IScoreTable scoreTable) {
            this.scoreTable = scoreTable;
        }
    }

    public SongSheetDialog(Activity activity) {
        super(activity);
    }

    public void setShareData(SongSheetEntity songSheet, SongSheetShareParams params) {
    }
}
