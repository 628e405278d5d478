package com.elrinix.chang.invitation.store;

/**
 * Records of the invitations sent, each keeping its invitee from another invitation for a while.
 */
public class InviteRecordStore {

    public static class InviteRecord {
        /** When the record stops holding the invitee back, in wall-clock milliseconds. */
        public long expireTime;

        public long getRemainingTime() {
            return expireTime - System.currentTimeMillis();
        }
    }
}
