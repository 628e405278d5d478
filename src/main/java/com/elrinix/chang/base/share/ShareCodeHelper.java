package com.elrinix.chang.base.share;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Share codes: the texts the app puts on the clipboard to invite to a room or to show a user's id card, one plain
 * format each (anything may follow):
 * a room, "Lin Yue邀请你进入歌房，房号：8801"; an id card, "Lin Yue的唱名片，ID：1001".
 */
public class ShareCodeHelper {

    private static final Pattern ROOM = Pattern.compile("^\\s*(.+?)邀请你进入歌房，房号：(\\d+)");
    private static final Pattern ID_CARD = Pattern.compile("^\\s*(.+?)的唱名片，ID：(\\w+)");

    private static String sPendingShareCode;

    public static String extractRoomId(String shareCode) {
        return group(ROOM, shareCode, 2);
    }

    public static String extractInviterName(String shareCode) {
        return group(ROOM, shareCode, 1);
    }

    public static boolean isIdCardShare(String shareCode) {
        return ID_CARD.matcher(shareCode).find();
    }

    public static String extractCardName(String shareCode) {
        return group(ID_CARD, shareCode, 1);
    }

    public static String extractCardId(String shareCode) {
        return group(ID_CARD, shareCode, 2);
    }

    private static String group(Pattern pattern, String shareCode, int group) {
        Matcher matcher = pattern.matcher(shareCode);
        return matcher.find() ? matcher.group(group) : null;
    }

    /** A share code still to be handled; "" when there is none. */
    public static void setPendingShareCode(String shareCode) {
        sPendingShareCode = shareCode;
    }

    public static void showInvite(Activity activity, String inviter, String roomId, InviteEnterRoomDialog.InviteHandleCallback callback) {
        new InviteEnterRoomDialog(activity, inviter, roomId, callback).show();
    }
}
