/*
 * Exercises the solo cards on the home screen from start to finish. It covers clip playback and
 * the accept wait, swiping and the saved page of the sheet, the sheet picker and the room picker,
 * shake-to-switch, sharing, like and favourite, and the singers dialog with the one-time guide.
 * open builds a fresh MainActivity for a user and waits for the sheet label. The text helpers read
 * the card that PagerSnapHelper reports as snapped. pass advances the virtual clock of the main
 * looper. The teardown after each test destroys the activity that open left behind.
 */
package com.elrinix.chang.features.solo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinix.chang.Idle;
import com.elrinix.chang.MainActivity;
import com.elrinix.chang.R;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.features.solo.interact.ClipOpManager;
import com.elrinix.chang.host.AppHost;
import com.elrinix.chang.host.SignIn;
import com.elrinix.chang.songsheet.SongSheetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoloCardsTest {

    /**
     * This preference key holds the saved page of sheet s1 as a decimal string. Tests seed it
     * before opening and read it back after swiping.
     */
    private static final String CURSOR = "solo_last_sheet_segment_cursor_s1";
    private static final String PAUSE = "Pause";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferenceHelper mPrefs = SharedPreferenceHelper.getInstance(mApp);
    private ActivityController<MainActivity> mHome;
    private MainSoloView mSolo;

    @After
    public void tearDown() {
        // This assumes that the test has called open, since mHome is null until then.
        mHome.pause().stop().destroy();
    }

    private void open(String user) throws Exception {
        // A test that opens twice destroys the first home screen before it builds the second one.
        if (mHome != null) {
            tearDown();
        }
        AppHost.playLocalAudio();
        if (user != null) {
            SignIn.signIn(user);
        }
        mHome = Robolectric.buildActivity(MainActivity.class).setup();
        mSolo = (MainSoloView) mHome.get().findViewById(R.id.solo_game_panel);
        // When signed in, the test waits for the sheet label and then 100 ms more, so the first
        // clip has started before any assertion runs. Signed out, there are no cards to wait for.
        if (user != null) {
            await(R.id.solo_card_sheet, "Evening Ballads");
            pass(100);
        }
    }

    private View card() {
        // The current card is the view that the snap helper would align. It is null while the list
        // has no children.
        return new PagerSnapHelper().findSnapView(mSolo.getLayoutManager());
    }

    private String text(int id) {
        // The helper returns null rather than throwing when no card is snapped, so await can poll
        // before the cards exist.
        return card() == null ? null : ((TextView) card().findViewById(id)).getText().toString();
    }

    private String play() {
        return text(R.id.solo_card_play);
    }

    private String song() {
        return text(R.id.solo_card_song_name);
    }

    private void tap(int id) {
        card().findViewById(id).performClick();
    }

    /**
     * This polls until the view with the given id on the current card shows exactly the given
     * text. A missing card counts as not yet.
     */
    private void await(final int id, final String text) throws Exception {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(id));
            }
        });
    }

    private static void pass(long ms) {
        // This advances the virtual clock of the main looper, running the delayed posts that fall
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static int logged(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatTracker")) {
            // Matching the event name followed by a space keeps one event from also counting
            // longer names that begin with it.
            count += item.msg.contains(event + " ") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theClipPlaysAndPausesThenTheNextSongFollowsOnceTheHomeScreenIsBack() throws Exception {
        open("5001");
        assertEquals(PAUSE, play());
        ProgressBar progress = (ProgressBar) card().findViewById(R.id.solo_card_progress);
        // The progress bar's maximum is 500, and the clip has already moved it forward by the time
        // of the first check.
        assertEquals(500, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        tap(R.id.solo_card_play);
        pass(1000);
        assertEquals("Play", play());
        tap(R.id.solo_card_play);
        assertEquals(PAUSE, play());
        // Pausing the activity pauses the clip, and the button label changes back to Play.
        mHome.pause();
        assertEquals("Play", play());
        mHome.resume();
        pass(500);
        // Once resumed and played through, the clip reaches the state in which it waits for the
        // user to sing.
        assertEquals("Your turn: sing it!", text(R.id.solo_card_status));
        // nobody sang while the home screen was away: the next song comes 1.5 s after it is back
        mHome.pause();
        // The whole accept wait passes while the screen is paused. Even so, the next song waits
        // 1.5 s after resume: 1400 ms later the card is unchanged, and at 2000 ms Paper Boats
        // plays.
        pass(SoloPresenter.WAIT_ACCEPT_MS);
        mHome.resume();
        pass(1400);
        assertEquals("Moonlit River", song());
        pass(600);
        assertEquals("Paper Boats", song());
        assertEquals(PAUSE, play());
    }

    @Test
    public void swipesCountTheirDirectionAndTheLastCardOffersToStartAgain() throws Exception {
        open("5001");
        // One forward swipe logs a right event, and scrolling back to position 0 logs a left
        // event, each exactly once.
        AppHost.swipe(mSolo);
        pass(500);
        assertEquals("Paper Boats", song());
        mSolo.smoothScrollToPosition(0);
        pass(500);
        assertEquals("Moonlit River", song());
        assertEquals(1, logged("yaya.solo.song.right"));
        assertEquals(1, logged("yaya.solo.song.left"));
        mSolo.smoothScrollToPosition(4);
        pass(500);
        // Reaching position 4 loads more cards until the adapter holds 6. Only then does position
        // 5 exist.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mSolo.getAdapter().getItemCount() == 6;
            }
        });
        mSolo.smoothScrollToPosition(5);
        pass(500);
        assertEquals("Autumn Letters", song());
        // Landing on the last card saves its index as "5" and offers the start-again dialog.
        // Confirming clears the cursor and returns to the first song.
        assertEquals("5", mPrefs.getString(CURSOR, null));
        assertEquals(mApp.getString(R.string.solo_tips_last_item), dialogText(R.id.common_confirm_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_btn).performClick();
        assertNull(mPrefs.getString(CURSOR, null));
        await(R.id.solo_card_song_name, "Moonlit River");
    }

    @Test
    public void aSheetResumesAtItsSavedPageAndStartsOverPastItsEnd() throws Exception {
        // A saved page of "5" opens the sheet at its sixth card. A page of "99" lies past the end,
        // so the sheet starts at its first card and the stale cursor is removed.
        mPrefs.putString(CURSOR, "5");
        open("5001");
        assertEquals("Autumn Letters", song());
        mPrefs.putString(CURSOR, "99");
        open("5001");
        assertEquals("Moonlit River", song());
        assertNull(mPrefs.getString(CURSOR, null));
    }

    @Test
    public void signingInLoadsTheCardsAndThePickerChangesTheSheetOrPicksARoomsSheets() throws Exception {
        // The test opens signed out and then signs in. Signing in on an open screen loads the
        // cards without a new activity.
        open(null);
        SignIn.signIn("5001");
        await(R.id.solo_card_song_name, "Moonlit River");
        tap(R.id.solo_card_sheet);
        ShadowActivity.IntentForResult picker = shadowOf(mHome.get()).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        assertEquals("solo_song_sheet?albumId=s1", picker.intent.getDataString());
        // Taking row 1 from the picker and delivering its result to the home screen switches the
        // sheet to Morning Pop with Sunny Street first.
        SongSheetActivity sheets = pickFrom(picker.intent, 1);
        shadowOf(mHome.get()).receiveResult(picker.intent, shadowOf(sheets).getResultCode(), shadowOf(sheets).getResultIntent());
        await(R.id.solo_card_song_name, "Sunny Street");
        assertEquals("Morning Pop", text(R.id.solo_card_sheet));

        SongSheetActivity.startActivityBeforeCreateRoom(mHome.get(), 200);
        // The room picker gets the taps 1, 0, 1. The confirmed result lists only s1, so the second
        // tap on row 1 takes it back out.
        SongSheetActivity room = pickFrom(shadowOf(mHome.get()).getNextStartedActivityForResult().intent, 1, 0, 1);
        room.findViewById(R.id.song_sheet_confirm).performClick();
        assertEquals(Collections.singletonList("s1"), shadowOf(room).getResultIntent().getStringArrayListExtra("album_list"));
    }

    /**
     * This builds a SongSheetActivity from the intent it was given and waits until its list shows
     * two rows. It then clicks the given rows in order and returns the activity, whose result the
     * caller reads.
     */
    private static SongSheetActivity pickFrom(Intent intent, int... rows) throws Exception {
        SongSheetActivity sheets = Robolectric.buildActivity(SongSheetActivity.class, intent).setup().get();
        final ViewGroup list = (ViewGroup) sheets.findViewById(R.id.song_sheet_list);
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        for (int row : rows) {
            list.getChildAt(row).performClick();
        }
        return sheets;
    }

    @Test
    public void fourReversalsWithin600msSwitchTheSheet() throws Exception {
        open("5001");
        // Reversals 250 ms apart span 750 ms across the four events, and nothing happens. At 150
        // ms apart they span 450 ms, which is inside 600 ms. That shake shows the toast, vibrates
        // for 300 ms and switches the sheet.
        shake(2000, 250);
        assertNull(ShadowToast.getTextOfLatestToast());
        shake(3000, 150);
        assertEquals("  摇一摇，切换新歌单  ", ShadowToast.getTextOfLatestToast());
        assertEquals(300, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        await(R.id.solo_card_sheet, "Morning Pop");
    }

    /**
     * This sends four accelerometer events whose x value alternates between +20 and -20 with
     * gravity on z. The timestamps are in nanoseconds: startMs 3000 with stepMs 150 gives 3000,
     * 3150, 3300 and 3450 ms, each times 1000000.
     */
    private void shake(long startMs, long stepMs) {
        for (int i = 0; i < 4; i++) {
            shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                            .setValues(new float[] {i % 2 == 0 ? 20 : -20, 0, SensorManager.GRAVITY_EARTH})
                            .setTimestamp((startMs + i * stepMs) * 1000000L).build());
        }
    }

    @Test
    public void sharingHandsTheTextToTheShareSheetWhileTheClipWaits() throws Exception {
        open("5001");
        tap(R.id.solo_card_share_sheet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shared = "Sing “Evening Ballads” with me on Chang!";
        assertEquals(shared, dialogText(R.id.share_content));
        // The share dialog holds the clip, so its button reads Play while the dialog is open.
        assertEquals("Play", play());
        // Choosing the share target closes the dialog, starts a system chooser that wraps the text
        // and lets the clip play on.
        dialog.findViewById(R.id.share_wechat).performClick();
        pass(10);
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
        assertEquals(PAUSE, play());
        // Sharing the lyric builds a longer text from the lyric line, the song, the singer and the
        // sheet.
        tap(R.id.solo_card_share_lyric);
        assertEquals("“The river keeps the moon until the morning comes” — Moonlit River, sung by Lin Yue, "
                + "from “Evening Ballads” on Chang", dialogText(R.id.share_content));
    }

    @Test
    public void theLikeAndTheFavouriteReachTheBackend() throws Exception {
        open("5002");
        tap(R.id.solo_card_like);
        tap(R.id.solo_card_favorite);
        // The like count updates at once. The favourite label only changes after a round trip, so
        // the test polls for it.
        assertEquals("♥ 1", text(R.id.solo_card_like));
        await(R.id.solo_card_favorite, "★ Favourite");
        assertEquals(1, logged("yaya.solo.opt.fav"));
        // This waits until ClipOpManager records the like for clip a_song11, so that reopening
        // reads the stored state.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ClipOpManager.getInstance().clipOps.get("a_song11").likeStatus == 1;
            }
        });
        // A fresh home screen for the same user shows the same like count and favourite label.
        open("5002");
        assertEquals("♥ 1", text(R.id.solo_card_like));
        assertEquals("★ Favourite", text(R.id.solo_card_favorite));
    }

    @Test
    public void theSingersListClosesOnBackAndTheSearchGuideShowsOnce() throws Exception {
        open("5001");
        tap(R.id.solo_card_singer_name);
        pass(10);
        final Dialog singers = ShadowDialog.getLatestDialog();
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The singers list fills in asynchronously and settles at four children. The
                // asserted rows are the third and the fourth.
                return ((ViewGroup) singers.findViewById(R.id.had_sung_list)).getChildCount() == 4;
            }
        });
        ViewGroup list = (ViewGroup) singers.findViewById(R.id.had_sung_list);
        assertEquals("Lin Yue (this clip)", ((TextView) list.getChildAt(2)).getText());
        assertEquals("Chen Mo", ((TextView) list.getChildAt(3)).getText());
        // Back closes the singers dialog and leaves the activity running.
        mHome.get().onBackPressed();
        pass(10);
        assertFalse(singers.isShowing());
        assertFalse(mHome.get().isFinishing());

        AppHost.swipe(mSolo);
        pass(500);
        // The guide mask appears after a swipe. Tapping it removes it, and a later swipe does not
        // bring it back.
        mHome.get().findViewById(R.id.solo_guide_mask).performClick();
        assertNull(mHome.get().findViewById(R.id.solo_guide_mask));
        AppHost.swipe(mSolo);
        pass(500);
        assertEquals("Slow Lanterns", song());
        assertNull(mHome.get().findViewById(R.id.solo_guide_mask));
    }
}
