/*
 * Asks the server for a room to sing in now and enters it. run() posts to the one-key path with no
 * parameters, and a 200000 answer passes the returned roomId to RoomHandler.enterRoom with source
 * "onekey", which checks entry again before opening the room; any other status shows the server's
 * message as a toast.
 */
package com.elrinix.chang.room;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.toast.ToastUtil;

/**
 * The one-key singing action: asks the server for a room to sing in now and enters it.
 */
public class OneKeySingingAction implements Runnable {

    private final RoomHandler mHandler;
    private final Activity mActivity;

    public OneKeySingingAction(RoomHandler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    @Override
    public void run() {
        ApiCall.post(ApiPath.ROOM_ONEKEY, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status != 200000) {
                    ToastUtil.show(message);
                    return;
                }
                mHandler.enterRoom(mActivity, data.getString("roomId"), "onekey");
            }
        });
    }
}
