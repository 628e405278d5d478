package com.elrinix.chang.songsheet;

import android.app.Activity;
import android.app.Dialog;

import com.elrinix.chang.room.scene.proto.extra.SongInfo;

/**
 * Shares a song (its lyric, or a take of it) of a sheet.
 */
public class SongShareDialog extends Dialog {

    /** The user whose take is shared. */
    public static class ShareUserInfo {
        public String userId;
        public String avatar;
    }

    private final String mFrom;

    public SongShareDialog(Activity activity, String from) {
        super(activity);
        mFrom = from;
    }

    public void setShareData(SongInfo song, SongSheetEntity songSheet, String ossId, long duration, String audioId,
                             ShareUserInfo userInfo) {
    }
}
