/*
 * Holds a user's id, name and avatar URL for invitations, plus an optional avatar drawable made
 * locally.
 */
package com.elrinix.chang.invitation.bean;

import android.graphics.drawable.Drawable;

/**
 * A sender or receiver of an invitation.
 */
public class UserInfo {

    private String userId;
    private String userName;
    private String userAvatar;
    /**
     * Transient, so Java serialization leaves it out and it is not carried with the other fields.
     */
    private transient Drawable userAvatarDw;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /** An avatar drawn locally, for invitations the app makes itself. */
    public void setUserAvatarDw(Drawable userAvatarDw) {
        this.userAvatarDw = userAvatarDw;
    }

    @Override
    public String toString() {
        // The drawable is left out of the text.
        return "UserInfo{userId=" + userId + ", userName=" + userName + ", userAvatar=" + userAvatar + "}";
    }
}
