package com.elrinix.chang.room;

import android.app.Activity;

import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.route.RocketsRouter;
import com.uc.common.util.net.URLUtil;

/**
 * Enters rooms and runs the room actions of the home screen (RoomHandler$3 one-key singing, RoomHandler$4
 * creating a room). It holds no anonymous classes: javac would name them RoomHandler$1, $2, ..., and $3 and $4
 * are those top-level actions.
 */
public class RoomHandler {

    private static final RoomHandler sInstance = new RoomHandler();

    public static RoomHandler getInstance() {
        return sInstance;
    }

    /** source: where the entry came from ("recovery", "copy", "num_clk", ...). */
    public void enterRoom(Activity activity, String roomId, String source) {
        RocketsRouter.open(URLUtil.buildUrl(URLUtil.buildUrl("room", "room_id", roomId), "from", source));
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
