package com.elrinix.chang.room;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.toast.ToastUtil;
import com.uc.common.util.net.URLUtil;

/**
 * Enters rooms and runs the room actions of the home screen (OneKeySingingAction one-key singing, CreateRoomAction
 * creating a room).
 */
public class RoomHandler {

    private static final RoomHandler sInstance = new RoomHandler();

    public static RoomHandler getInstance() {
        return sInstance;
    }

    /**
     * The server checks that the room exists and the user may enter it; then the room opens, else a toast says why.
     * source: where the entry came from ("recovery", "copy", "num_clk", ...).
     */
    public void enterRoom(Activity activity, final String roomId, final String source) {
        ApiCall.post(ApiPath.ROOM_ENTER, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status != 200000) {
                    ToastUtil.show(message);
                    return;
                }
                RocketsRouter.open(URLUtil.buildUrl(URLUtil.buildUrl("room", "room_id", data.getString("roomId")), "from", source));
            }
        }, "roomId", roomId, "from", source);
    }

    /** Runs a room action for a signed-in user; otherwise the login page opens. */
    public void runRoomAction(Activity activity, Runnable action) {
        if (!AccountManager.getInstance().isLogined()) {
            RocketsRouter.open("login");
            return;
        }
        action.run();
    }
}
