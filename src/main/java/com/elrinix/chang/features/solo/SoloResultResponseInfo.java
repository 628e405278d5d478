/*
 * Solo result: chord accuracy text, chord percentage score and a prompt text, kept from shrinking.
 */
package com.elrinix.chang.features.solo;

import android.support.annotation.Keep;

@Keep
public class SoloResultResponseInfo {

    /**
     * 弹唱是否准确
     */
    public String chordLevelText;

    /**
     * 和弦百分比
     */
    public int chordScore;

    /**
     * 弹唱提示
     */
    public String chordPromptText;
}
