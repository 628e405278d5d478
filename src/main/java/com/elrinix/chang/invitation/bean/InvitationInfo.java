package com.elrinix.chang.invitation.bean;

/**
 * An invitation from a sender to a receiver.
 */
public class InvitationInfo {

    public enum From {
        /** Made by the app itself, not received from the server. */
        LOCAL
    }

    private From from;
    private UserInfo sender;
    private UserInfo receiver;

    public void setFrom(From from) {
        this.from = from;
    }

    public void setSender(UserInfo sender) {
        this.sender = sender;
    }

    public void setReceiver(UserInfo receiver) {
        this.receiver = receiver;
    }
}
