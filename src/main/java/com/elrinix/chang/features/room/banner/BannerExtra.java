package com.elrinix.chang.features.room.banner;

/**
 * A room banner's room and the time left until the room starts.
 */
public class BannerExtra {
    public String roomId;
    /** Milliseconds until the room starts; 0 once it has. */
    public long countDownTime;

    public String getRoomId() {
        return roomId;
    }

    public long getCountDownTime() {
        return countDownTime;
    }
}
