package com.elrinix.chang.base.player.audiotrack.mixed_effect;

/**
 * The sound filter applied to a sung take.
 */
public class FilterMixedAudioEffect {

    public enum FilterType {
        NORMAL, SWEET, FULL, BATH, KTV, LOCALE
    }
}
