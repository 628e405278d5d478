package com.elrinix.chang.features.solo;

/**
 * Records the screen of a sung take, for sharing it as a video.
 */
public class SoloRecordScreenManager {

    public static void init() {
    }
}
