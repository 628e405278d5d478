package com.elrinix.chang.base.share;

import android.app.Activity;

/**
 * Share codes: the texts the app puts on the clipboard to invite to a room or to show a user's id card.
 */
public class ShareCodeHelper {

    private static String sPendingShareCode;

    public static String extractRoomId(String shareCode) {
        return null;
    }

    public static String extractInviterName(String shareCode) {
        return null;
    }

    public static boolean isIdCardShare(String shareCode) {
        return false;
    }

    public static String extractCardName(String shareCode) {
        return null;
    }

    public static String extractCardId(String shareCode) {
        return null;
    }

    /** A share code still to be handled; "" when there is none. */
    public static void setPendingShareCode(String shareCode) {
        sPendingShareCode = shareCode;
    }

    public static void showInvite(Activity activity, String inviter, String roomId, InviteEnterRoomDialog.InviteHandleCallback callback) {
        new InviteEnterRoomDialog(activity, inviter, roomId, callback).show();
    }
}
