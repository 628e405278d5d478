/*
 * Fills the share dialog for a song sheet. The content names the sheet, and when a score table
 * with a positive real-time combo count is given, that count is added through a second string; a
 * null params, a null table or a zero count shares just the sheet's name.
 */
package com.elrinix.chang.songsheet;

import android.app.Activity;

import com.elrinix.chang.R;
import com.elrinix.chang.room.engine.scene.render.bean.IScoreTable;

/**
 * Shares a song sheet with the user's scores in it.
 */
public class SongSheetDialog extends ShareDialog {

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
        String content = getContext().getString(R.string.share_sheet_content, songSheet.albumName);
        if (params != null && params.scoreTable != null && params.scoreTable.getRealTimeComboCount() > 0) {
            content = getContext().getString(R.string.share_sheet_combo, content, params.scoreTable.getRealTimeComboCount());
        }
        setContent(R.string.share_sheet_title, content);
    }
}
