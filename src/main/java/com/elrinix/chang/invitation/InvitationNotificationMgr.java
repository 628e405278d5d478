package com.elrinix.chang.invitation;

import com.elrinix.chang.invitation.bean.InvitationInfo;

/**
 * Shows invitations to the user as notifications.
 */
public class InvitationNotificationMgr {

    /** How an invitation was shown to the user. */
    public enum Style {
        NOTIFICATION
    }

    /** An invitation notification the user acted on, handed to the app in its intent. */
    public static class NotifyTask {
        public String invitationId;
        /** "accept" or "reject". */
        public String action;
    }

    /** Shows an invitation the app made itself, with its text. */
    public void showLocalInvitation(InvitationInfo info, String desc) {
    }
}
