/*
 * Drives AudioFiltersView by clicking its filter items. It records every FilterType the listener
 * reports. It then checks which single item is selected, how a second tap in quick succession is
 * handled, and what reset does to the selection and to the listener.
 */
package com.elrinix.chang.features.solo;

import android.os.SystemClock;
import android.view.View;

import com.elrinix.chang.R;
import com.elrinix.chang.base.player.audiotrack.mixed_effect.FilterMixedAudioEffect.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioFiltersViewTest {

    @Test
    public void aTapSelectsOneFilterAndTellsTheListenerDroppingAQuickRepeat() {
        AudioFiltersView view = new AudioFiltersView(RuntimeEnvironment.getApplication());
        final List<FilterType> heard = new ArrayList<>();
        view.setOnFilterItemClickListener(new OnFilterItemClickListener() {
            @Override
            public void onFilterSelected(FilterType filterType) {
                heard.add(filterType);
            }
        });
        View source = view.findViewById(R.id.filter_source);
        View ktv = view.findViewById(R.id.filter_ktv);
        // Before any tap, the source filter is the one selected.
        assertTrue(source.isSelected());

        ktv.performClick();
        // The second tap comes at once and is dropped, so the listener has heard KTV only once.
        ktv.performClick();
        assertTrue(ktv.isSelected());
        assertFalse(source.isSelected());
        assertEquals(Arrays.asList(FilterType.KTV), heard);

        // Waiting 600 ms is long enough that the same item's tap is reported again, even though
        // KTV is already selected.
        SystemClock.sleep(600);
        ktv.performClick();
        assertEquals(Arrays.asList(FilterType.KTV, FilterType.KTV), heard);

        // reset moves the selection back to source without a callback, so the list still holds two
        // entries.
        view.reset();
        assertTrue(source.isSelected());
        assertFalse(ktv.isSelected());
        assertEquals(2, heard.size());
    }
}
