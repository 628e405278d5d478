/*
 * Builds SoloCardResultView on its own and feeds it a ResultInfo. It checks the combo label and
 * the caption drawn from that combo's tier, and it checks the event that the resing button sends
 * to the ISoloUiEventHandler.
 */
package com.elrinix.chang.features.solo.card.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.features.solo.ISoloUiEventHandler;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoloCardResultViewTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * This makes a fresh view for each call and shows the result at once, so no state carries over
     * between cases.
     */
    private SoloCardResultView show(boolean won, int combo) {
        SoloCardResultView view = new SoloCardResultView(mContext);
        ISoloResultViewDelegate.ResultInfo info = new ISoloResultViewDelegate.ResultInfo();
        info.won = won;
        info.combo = combo;
        view.showResult(info);
        return view;
    }

    /** Each tier's first and last combo shows one of that tier's captions. */
    @Test
    public void theComboTiersChangeAtTheirEdges() {
        // The values come in pairs that mark each tier's edges: -1 and 4 fall in tier 1, 5 and 9
        // in tier 2, and so on in steps of ten up to 59 in tier 7. Anything from 60 up falls in
        // the last tier, so 19 is tier 3 and 20 is tier 4.
        int[] combos = {-1, 4, 5, 9, 10, 19, 20, 29, 30, 39, 40, 49, 50, 59, 60, 999};
        String[] tiers = {"1", "1", "2", "2", "3", "3", "4", "4", "5", "5", "6", "6", "7", "7", "last", "last"};
        for (int i = 0; i < combos.length; i++) {
            SoloCardResultView view = show(true, combos[i]);
            assertEquals(combos[i] + "连击", ((TextView) view.findViewById(R.id.solo_combo_text)).getText().toString());
            String caption = ((TextView) view.findViewById(R.id.solo_result_combo_text)).getText().toString();
            List<String> captions = new ArrayList<>();
            // This gathers the tier's captions from string resources numbered 1 to 12.
            // getIdentifier returns 0 for a name that does not exist, and those names are skipped.
            for (int k = 1; k <= 12; k++) {
                int id = mContext.getResources().getIdentifier("solo_result_combo_" + tiers[i] + "_" + k, "string", mContext.getPackageName());
                if (id != 0) {
                    captions.add(mContext.getString(id));
                }
            }
            // The caption may be any one of its tier's strings, so the test checks that it belongs
            // to the tier rather than asking for a fixed string.
            assertTrue(combos[i] + ": " + caption, captions.contains(caption));
        }
    }

    /** The panel's events reach the handler with result 1 for a won take, 0 for a lost one. */
    @Test
    public void thePanelsEventsCarryTheResult() {
        final List<String> heard = new ArrayList<>();
        // The test runs one won take and one lost take into a shared list. Resing sends event 10
        // both times, with result 1 and then 0. The -1 default would show up if the key were
        // missing.
        for (boolean won : new boolean[]{true, false}) {
            SoloCardResultView view = show(won, 1);
            view.setSoloUiEventHandler(new ISoloUiEventHandler() {
                @Override
                public void onUiEvent(int what, View v, Bundle args) {
                    heard.add(what + ":" + args.getInt("result", -1));
                }
            });
            view.findViewById(R.id.solo_result_resing).performClick();
        }
        assertEquals("[10:1, 10:0]", heard.toString());
    }
}
