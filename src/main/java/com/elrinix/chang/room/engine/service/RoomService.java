package com.elrinix.chang.room.engine.service;

import com.elrinix.chang.songsheet.SongSheetEntity;
import com.elrinix.xlib.log.AppLogger;

/**
 * The room engine's service: tells the engine what the user does in a room.
 */
public class RoomService {

    /** The room of the song the user sings now: a take is judged as sung there. */
    public static String singingRoomId;

    /** The user starts singing a song of the sheet in the room. */
    public static void onSingStart(SongSheetEntity songSheet, String roomId) {
        singingRoomId = roomId;
        AppLogger.info("RoomService", "sing start in room " + roomId);
    }
}
