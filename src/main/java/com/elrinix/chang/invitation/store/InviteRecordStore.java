package com.elrinix.chang.invitation.store;

/**
 * Records of the invitations sent, each keeping its invitee from another invitation for a while.
 */
public class InviteRecordStore {

    /** How long a sent invitation keeps its invitee from another one, in milliseconds. */
    public static final long COOL_DOWN = 60000;

    public static class InviteRecord {
        public String invitationId;
        /** When the record stops holding the invitee back, in wall-clock milliseconds. */
        public long expireTime;

        public long getRemainingTime() {
            return expireTime - System.currentTimeMillis();
        }
    }
}
