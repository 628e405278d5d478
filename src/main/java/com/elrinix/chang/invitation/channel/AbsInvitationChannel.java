package com.elrinix.chang.invitation.channel;

import com.elrinix.chang.invitation.bean.InvitationInfo;

/**
 * A way invitations travel between users.
 */
public abstract class AbsInvitationChannel {

    public interface InvitationSentCallback {
        /** resultCode: 200000 sent; 400035 the invitee is gone; others failed. */
        void onInvitationSentResult(InvitationInfo info, int resultCode);
    }
}
