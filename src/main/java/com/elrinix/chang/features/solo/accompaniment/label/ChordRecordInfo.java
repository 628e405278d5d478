package com.elrinix.chang.features.solo.accompaniment.label;

import java.util.List;

/**
 * A record of what the singer played along a song (chords or beats), one entry per note played.
 */
public class ChordRecordInfo {
    public List<Object> recordData;
}
