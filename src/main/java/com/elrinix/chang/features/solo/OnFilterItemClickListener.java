/*
 * Receives the filter type chosen when a tagged filter button is tapped.
 */
package com.elrinix.chang.features.solo;

import com.elrinix.chang.base.player.audiotrack.mixed_effect.FilterMixedAudioEffect;

public interface OnFilterItemClickListener {
    void onFilterSelected(FilterMixedAudioEffect.FilterType filterType);
}
