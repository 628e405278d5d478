package com.elrinix.chang.invitation.bean;

/**
 * The answer to an invitation, from the invited user.
 */
public class InvitationAckInfo {

    private final UserInfo sender;

    public InvitationAckInfo(UserInfo sender) {
        this.sender = sender;
    }

    public UserInfo getSender() {
        return sender;
    }
}
