/*
 * Creates a room on the server and enters it. run() posts the params' name, privacy type and sheet
 * list, and a 200000 answer hands the returned roomId to RoomHandler.enterRoom with source
 * "create", so the new room goes through the same entry check as any other. Nothing is sent until
 * run() is called, as RoomHandler.runRoomAction does once the user is signed in.
 */
package com.elrinix.chang.room;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.room.service.room_manager.RoomManager;

/**
 * The create-room action: creates the room on the server with its name, privacy and song sheets, then enters it.
 */
public class CreateRoomAction implements Runnable {

    private final RoomHandler mHandler;
    private final Activity mActivity;
    private final RoomManager.CreateRoomParams mParams;

    public CreateRoomAction(RoomHandler handler, Activity activity, RoomManager.CreateRoomParams params) {
        mHandler = handler;
        mActivity = activity;
        mParams = params;
    }

    @Override
    public void run() {
        ApiCall.post(ApiPath.ROOM_CREATE, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                // Any other status only shows the server's message, and no room is entered.
                if (status != 200000) {
                    ToastUtil.show(message);
                    return;
                }
                mHandler.enterRoom(mActivity, data.getString("roomId"), "create");
            }
        }, "roomName", mParams.roomName, "privacyType", mParams.privacyType, "albumList", mParams.albumList);
    }
}
