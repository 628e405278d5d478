package com.elrinix.chang.songsheet;

import android.app.Activity;

import com.elrinix.chang.R;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.login.db.AccountEntity;
import com.elrinix.chang.features.solo.LeadingSingerInfo;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;

/**
 * Shares a song (its lyric, or a take of it) of a sheet.
 */
public class SongShareDialog extends ShareDialog {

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

    /** The lyric and the song, with the name of the user whose take it is when known. */
    public void setShareData(SongInfo song, SongSheetEntity songSheet, String ossId, long duration, String audioId,
                             ShareUserInfo userInfo) {
        String singer = null;
        if (userInfo != null && userInfo.userId != null) {
            AccountEntity account = AccountManager.getInstance().getCurrentAccount();
            if (account != null && userInfo.userId.equals(account.accountId)) {
                singer = account.name;
            }
            if (song.getLeadingSingerInfo() != null) {
                for (LeadingSingerInfo info : song.getLeadingSingerInfo()) {
                    if (userInfo.userId.equals(info.userId)) {
                        singer = info.nickname;
                    }
                }
            }
        }
        String name = singer != null ? getContext().getString(R.string.share_song_singer, song.getName(), singer) : song.getName();
        setContent(R.string.share_song_title, getContext().getString(R.string.share_song_content, song.lyric, name,
                songSheet.albumName));
    }
}
