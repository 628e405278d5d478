package com.elrinix.chang.features.solo.config;

import com.elrinix.chang.features.solo.config.pojo.ChordPlayInfo;

/**
 * The solo game's configuration: the chord accompaniment the user plays with (null until one is chosen).
 */
public class SoloConfigManager {

    private static final SoloConfigManager sInstance = new SoloConfigManager();

    private ChordPlayInfo mChordPlayInfo;

    public static SoloConfigManager getInstance() {
        return sInstance;
    }

    public ChordPlayInfo getChordPlayInfo() {
        return mChordPlayInfo;
    }

    public void setChordPlayInfo(ChordPlayInfo chordPlayInfo) {
        mChordPlayInfo = chordPlayInfo;
    }
}
