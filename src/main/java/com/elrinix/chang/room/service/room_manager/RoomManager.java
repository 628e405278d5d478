package com.elrinix.chang.room.service.room_manager;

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

    /** The listener asked whether to restore a room left unfinished; null while nobody can ask the user. */
    public void setOnRestoreRoomListener(OnRestoreRoomListener listener) {
        mOnRestoreRoomListener = listener;
    }
}
