/*
 * Timed spectrum entry: note strings paired with a float time.
 */
package com.elrinix.chang.features.solo.accompaniment.beat;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SpectrumInfo {
    public List<String> notes;
    public float time;
}
