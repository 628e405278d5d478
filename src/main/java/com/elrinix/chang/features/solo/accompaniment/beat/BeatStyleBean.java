/*
 * Beat style entry: name, id, difficulty level, an onset-detection flag and timed spectrum notes.
 */
package com.elrinix.chang.features.solo.accompaniment.beat;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class BeatStyleBean {
    public String name;
    public String id;
    // 难度
    public int level;
    public boolean needDetectDiffOnset;
    public List<SpectrumInfo> spectrum;
}
