package com.elrinix.chang.features.onlineuser;

import java.util.List;

/**
 * A user online now, with the clips they sang; two entries are the same user when their user ids are equal.
 */
public class OnlineUserEntity {

    public static class OnlineUserInfo {
        public String userId;
        public String userName;
        public String userAvatar;
        /** "male" or another gender. */
        public String gender;
        /** 1 online, 2 singing. */
        public int userStatus;
    }

    public static class UgcClips {
        public String audioId;
        public String audioUrl;
        public String audioDesc;
        public List<String> topic_info;
        public String artist;
        public String songName;
        /** 1 liked by the signed-in user, 0 not. */
        public int likeStatus;
        public int likeCount;
    }

    public OnlineUserInfo userInfo;
    public List<UgcClips> ugcClips;

    public OnlineUserInfo getUserInfo() {
        return userInfo;
    }

    public List<UgcClips> getUgcClips() {
        return ugcClips;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OnlineUserEntity)) {
            return false;
        }
        OnlineUserInfo other = ((OnlineUserEntity) o).userInfo;
        return userInfo != null && other != null && userInfo.userId != null && userInfo.userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        return userInfo != null && userInfo.userId != null ? userInfo.userId.hashCode() : 0;
    }
}
