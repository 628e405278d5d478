package com.elrinix.chang.room.service.room_manager;

/**
 * The singing room.
 */
public class RoomManager {

    public interface OnGrantPermissionCallback {
        /** grant: all the permissions asked for are held. */
        void onFinish(boolean grant);
    }
}
