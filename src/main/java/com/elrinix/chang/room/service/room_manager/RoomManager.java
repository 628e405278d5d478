package com.elrinix.chang.room.service.room_manager;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.login.AccountManager;

import java.util.List;

/**
 * The rooms the signed-in user takes part in: the room engine, creating rooms and restoring a room left
 * unfinished.
 */
public class RoomManager {

    public interface OnGrantPermissionCallback {
        void onFinish(boolean granted);
    }

    public interface RestoreEventHandler {
        void abandonRestore();
    }

    public interface OnRestoreRoomListener {
        void onRestoreRoom(String roomId, RestoreEventHandler handler);
    }

    public static class CreateRoomParams {
        public String roomName;
        /** 0 public, 1 private. */
        public int privacyType;
        /** The song sheets the room sings. */
        public List<String> albumList;

        @Override
        public String toString() {
            return "CreateRoomParams{roomName=" + roomName + ", privacyType=" + privacyType + ", albumList=" + albumList + "}";
        }
    }

    private static final RoomManager sInstance = new RoomManager();

    private OnRestoreRoomListener mOnRestoreRoomListener;

    public static RoomManager getInstance() {
        return sInstance;
    }

    /** Releases the engine of a room an earlier session left behind. */
    public void recycleOldRoomEngine() {
    }

    /**
     * The listener asked whether to restore a room left unfinished; null while nobody can ask the user. Setting one
     * asks the server for the signed-in user's unfinished room, offered to the listener still set when it answers.
     */
    public void setOnRestoreRoomListener(OnRestoreRoomListener listener) {
        mOnRestoreRoomListener = listener;
        final String userId = AccountManager.getInstance().getAccountId();
        if (listener == null || userId == null) {
            return;
        }
        ApiCall.post(ApiPath.ROOM_RESTORE, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                final String roomId = status == 200000 ? data.getString("roomId") : null;
                if (mOnRestoreRoomListener == null || roomId == null || roomId.isEmpty()) {
                    return;
                }
                mOnRestoreRoomListener.onRestoreRoom(roomId, new RestoreEventHandler() {
                    @Override
                    public void abandonRestore() {
                        ApiCall.post(ApiPath.ROOM_RESTORE_ABANDON, new ApiCall.Callback() {
                            @Override
                            public void onAnswer(int status, String message, JSONObject data) {
                            }
                        }, "roomId", roomId);
                    }
                });
            }
        });
    }
}
