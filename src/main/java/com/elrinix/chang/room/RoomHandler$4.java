package com.elrinix.chang.room;

import android.app.Activity;

import com.elrinix.chang.room.service.room_manager.RoomManager;

/**
 * The create-room action: creates the room with its name, privacy and song sheets, then enters it.
 */
public class RoomHandler$4 implements Runnable {

    private final RoomHandler mHandler;
    private final Activity mActivity;
    private final RoomManager.CreateRoomParams mParams;

    public RoomHandler$4(RoomHandler handler, Activity activity, RoomManager.CreateRoomParams params) {
        mHandler = handler;
        mActivity = activity;
        mParams = params;
    }

    @Override
    public void run() {
    }
}
