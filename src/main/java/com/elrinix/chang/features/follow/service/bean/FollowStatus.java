/*
 * Maps the two follow states to the string codes "0" and "1", read through status().
 */
package com.elrinix.chang.features.follow.service.bean;

public enum FollowStatus {
    UN_FOLLOWED("0"), FOLLOWED("1");
    private String mStatus;

    FollowStatus(String status) {
        mStatus = status;
    }

    public final String status() {
        return mStatus;
    }
}
