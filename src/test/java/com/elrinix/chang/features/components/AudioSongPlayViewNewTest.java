/*
 * Checks AudioSongPlayViewNew under Robolectric: a click reports to its OnPlayListener the
 * opposite of the last reported play status, the play icon changes only when onPlayStatusChanged
 * is called, and the duration label shows milliseconds rounded to whole seconds with a trailing
 * quote mark.
 */
package com.elrinix.chang.features.components;

import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.chang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioSongPlayViewNewTest {

    private final AudioSongPlayViewNew mView = new AudioSongPlayViewNew(RuntimeEnvironment.getApplication());

    @Test
    public void aClickAsksForTheOppositeOfTheReportedStatusAndTheIconFollowsIt() {
        final List<Boolean> asked = new ArrayList<>();
        mView.setOnPlayListener(new AudioSongPlayViewNew.OnPlayListener() {
            @Override
            public void onPlayClick(boolean needPlay) {
                asked.add(needPlay);
            }
        });
        ImageView icon = (ImageView) mView.findViewById(R.id.iv_button_play);

        // The view starts out not playing, so the first click asks for play with true.
        mView.performClick();
        // The icon follows the reported status, not the click, so the status must be set before
        // the icon is checked.
        mView.onPlayStatusChanged(true);
        assertEquals(R.drawable.ic_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        mView.performClick();
        mView.onPlayStatusChanged(false);
        assertEquals(R.drawable.ic_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Each click asks once, so two clicks give exactly two requests, in order.
        assertEquals(Arrays.asList(true, false), asked);
    }

    @Test
    public void theDurationIsRoundedToWholeSeconds() {
        TextView duration = (TextView) mView.findViewById(R.id.tv_song_duration);
        // Before any duration is set, the label reads zero seconds.
        assertEquals("0\"", duration.getText().toString());
        mView.setSongDuration(1499);
        assertEquals("1\"", duration.getText().toString());
        // Halves round up: 1499 ms shows 1 second, and 1500 ms shows 2.
        mView.setSongDuration(1500);
        assertEquals("2\"", duration.getText().toString());
    }
}
