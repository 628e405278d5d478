/*
 * Follows the solo panel on the home screen through its MultiStateLayout. Signed out, the panel
 * opens on the empty state, and its retry switches to loading and then to the card list. Signed
 * in, it goes from loading to the cards. The helpers read state views by the ordinal of the
 * MultiState and poll until the list view is the current state with at least one child, advancing
 * the main looper as they go.
 */
package com.elrinix.chang.features.solo;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.Idle;
import com.elrinix.chang.MainActivity;
import com.elrinix.chang.R;
import com.elrinix.chang.base.widgets.status.MultiState;
import com.elrinix.chang.base.widgets.status.MultiStateLayout;
import com.elrinix.chang.host.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainSoloViewTest {

    private static View stateView(MainActivity activity, MultiState state) {
        // The state view map is keyed by MultiState.ordinal(). It holds a view only once that
        // state has been shown, so the lookup can return null before then.
        return activity.getSoloPanelStateLayout().getStateViewMap().get(state.ordinal());
    }

    /** Waits until the solo panel shows its cards, then returns the first card. */
    private static SoloCardItemView firstCard(final MainActivity activity) throws Exception {
        final MultiStateLayout panel = activity.getSoloPanelStateLayout();
        final MainSoloView soloView = (MainSoloView) activity.findViewById(R.id.solo_game_panel);
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs 20 ms of queued main-thread work, so posted layout and load
                // callbacks can complete between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return panel.getCurStatView() == soloView && soloView.getChildCount() > 0;
            }
        });
        return (SoloCardItemView) soloView.getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutThePanelIsEmptyAndRetryLoadsTheCards() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View empty = stateView(activity, MultiState.EMPTY);
        assertSame(empty, activity.getSoloPanelStateLayout().getCurStatView());
        assertEquals(activity.getString(R.string.solo_state_empty), text(empty, R.id.solo_state_tips));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.solo_state_song_picker).getVisibility());

        // Retry works while signed out: it moves the panel to LOADING at once, and the cards
        // follow later.
        empty.findViewById(R.id.solo_state_retry).performClick();
        assertSame(stateView(activity, MultiState.LOADING), activity.getSoloPanelStateLayout().getCurStatView());
        assertEquals("Moonlit River", text(firstCard(activity), R.id.solo_card_song_name));
    }

    @Test
    public void signedInTheFirstCardShowsTheFirstSongOfTheFirstSheet() throws Exception {
        SignIn.signIn("1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the panel's state views are made when first shown
        assertNotNull(stateView(activity, MultiState.LOADING));
        SoloCardItemView card = firstCard(activity);
        assertEquals("Moonlit River", text(card, R.id.solo_card_song_name));
        assertEquals("Lin Yue", text(card, R.id.solo_card_singer_name));
    }

    @Test
    public void aCardTurnsSwipingOffAndSigningInAgainKeepsTheCards() throws Exception {
        SignIn.signIn("1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstCard(activity);
        MainSoloView soloView = (MainSoloView) activity.findViewById(R.id.solo_game_panel);
        Bundle args = new Bundle();
        args.putBoolean("can_scroll", false);
        // UI event 25 with can_scroll set to false turns off horizontal scrolling on the panel's
        // layout manager.
        soloView.onUiEvent(25, null, args);
        assertFalse(soloView.getLayoutManager().canScrollHorizontally());

        // Signing in as the same user while the cards are showing leaves the list as the current
        // state and does not drop back to loading.
        SignIn.signIn("1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(soloView, activity.getSoloPanelStateLayout().getCurStatView());
    }
}
