package com.elrinix.chang.features.solo.accompaniment.record;

import java.util.ArrayList;
import java.util.List;

/**
 * The instrument records the user made to play along with the current song.
 */
public class RecordManager {

    private static final RecordManager sInstance = new RecordManager();

    public final List<Object> records = new ArrayList<>();

    public static RecordManager getInstance() {
        return sInstance;
    }
}
