/*
 * README example, run by the host (./run start --example Filters): the filter row of six buttons, tapped.
 */
package com.elrinix.chang.host.examples;

import android.os.SystemClock;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.player.audiotrack.mixed_effect.FilterMixedAudioEffect;
import com.elrinix.chang.features.solo.AudioFiltersView;
import com.elrinix.chang.features.solo.OnFilterItemClickListener;

import org.robolectric.RuntimeEnvironment;

public class Filters {

    private static final int[] IDS = {R.id.filter_source, R.id.filter_soft, R.id.filter_full, R.id.filter_bath,
            R.id.filter_ktv, R.id.filter_locale};

    public static void run() {
        AudioFiltersView view = new AudioFiltersView(RuntimeEnvironment.getApplication());
        view.setOnFilterItemClickListener(new OnFilterItemClickListener() {
            @Override
            public void onFilterSelected(FilterMixedAudioEffect.FilterType filterType) {
                System.out.println("listener hears " + filterType);
            }
        });
        print(view, "new row");
        tap(view, R.id.filter_bath, "tap Bathroom");
        tap(view, R.id.filter_bath, "tap Bathroom again at once (dropped)");
        tap(view, R.id.filter_ktv, "tap KTV");
        SystemClock.sleep(600);
        tap(view, R.id.filter_bath, "tap Bathroom 0.6 s later");
        view.reset();
        print(view, "reset()");
        view.showAnim();
        System.out.println("showAnim(): KTV button animating " + (view.findViewById(R.id.filter_ktv).getAnimation() != null));
    }

    private static void tap(AudioFiltersView view, int id, String step) {
        view.findViewById(id).performClick();
        print(view, step);
    }

    private static void print(AudioFiltersView view, String step) {
        StringBuilder row = new StringBuilder(step + ":");
        for (int id : IDS) {
            TextView button = (TextView) view.findViewById(id);
            row.append(button.isSelected() ? " [" + button.getText() + "]" : " " + button.getText());
        }
        System.out.println(row);
    }
}
