package com.elrinix.chang.features.onlineuser;

import com.elrinix.chang.features.room.banner.BannerExtra;

/**
 * A banner of the room panel, announcing a room.
 */
public class RoomBannerEntity {
    public String title;
    public BannerExtra extra;

    public BannerExtra getExtra() {
        return extra;
    }
}
