package com.elrinix.chang.room.engine.service;

import com.elrinix.chang.songsheet.SongSheetEntity;

/**
 * The room engine's service: tells the engine what the user does in a room.
 */
public class RoomService {

    /** The user starts singing a song of the sheet in the room. */
    public static void onSingStart(SongSheetEntity songSheet, String roomId) {
    }
}
