package com.elrinix.chang.features.solo.playback.presenter;

/**
 * Holds the path of the playback's local file: the replayed recording, fetched from its URL.
 */
public class StoragePathManager {

    private static volatile String sFilePath;

    /** The path of the file, or null before any recording was fetched. */
    public static String getFilePath() {
        return sFilePath;
    }

    static void setFilePath(String path) {
        sFilePath = path;
    }
}
