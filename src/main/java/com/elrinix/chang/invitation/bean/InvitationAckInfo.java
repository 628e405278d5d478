package com.elrinix.chang.invitation.bean;

/**
 * The answer to an invitation, from the invited user.
 */
public class InvitationAckInfo {

    private UserInfo sender;

    public UserInfo getSender() {
        return sender;
    }
}
