package com.elrinix.chang.room;

import android.app.Activity;

/**
 * The one-key singing action: asks for a room to sing in now and enters it.
 */
public class RoomHandler$3 implements Runnable {

    private final RoomHandler mHandler;
    private final Activity mActivity;

    public RoomHandler$3(RoomHandler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    @Override
    public void run() {
    }
}
