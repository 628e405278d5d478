/*
 * Takes a card's song from the home screen through the singing page and the result panel. The
 * microphone is fed a tone or silence through Microphone.feed. open fixes the tone, grants or
 * withholds the audio permissions, signs in and waits for the sing button. until polls while
 * advancing the main looper 20 ms per pass, so posted work runs, and tap waits for a view before
 * it clicks. sleep instead waits for wall-clock time, because the take runs for real time while
 * the looper runs in steps.
 */
package com.elrinix.chang.features.solo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.Idle;
import com.elrinix.chang.MainActivity;
import com.elrinix.chang.R;
import com.elrinix.chang.host.AppHost;
import com.elrinix.chang.host.Microphone;
import com.elrinix.chang.host.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Singing a card's song from the home screen against the backend stand-in; the host's microphone gives a tone or silence. */
@RunWith(RobolectricTestRunner.class)
public class SoloSingingTest {

    /**
     * These two permissions are granted together in setup and refused together in the denial test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    private void open(String user, boolean tone, boolean granted) throws Exception {
        // The tone must be chosen before the activity exists, so the first take hears it. A test
        // can switch it later for the next take.
        Microphone.feed(tone);
        AppHost.playLocalAudio();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        SignIn.signIn(user);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        until(R.id.solo_card_sing);
    }

    private void until(final int shownId) throws Exception {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                View view = mActivity.findViewById(shownId);
                // A view counts as ready only if it exists, is shown and is enabled. A disabled
                // button is waited on rather than clicked.
                return view != null && view.isShown() && view.isEnabled();
            }
        });
    }

    private void tap(int id) throws Exception {
        until(id);
        mActivity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private static void sleep(final long ms) throws Exception {
        // The deadline is taken from the system clock, so Idle.until keeps polling until that much
        // real time has passed.
        final long end = System.currentTimeMillis() + ms;
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Sings for about 0.8 s of the 1.2 s song, whose end finishes the take, outlasting the wait for a singer: returns the combo shown. */
    private String sing() throws Exception {
        tap(R.id.accompany_start);
        sleep(800);
        // After the real 0.8 s, the accept wait passes on the looper's clock, so the take's end
        // and the card's wait both fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SoloPresenter.WAIT_ACCEPT_MS));
        until(R.id.solo_combo_text);
        // When the combo is on screen, the singing page has closed, because its start button is
        // gone.
        assertNull(mActivity.findViewById(R.id.accompany_start));
        return text(R.id.solo_combo_text);
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatTracker")) {
            // Unlike the counting helper in the cards test, this matches the event anywhere in a
            // message and only reports whether one exists.
            if (item.msg.contains(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoRightTakesGrowTheComboAndASilentOneEndsIt() throws Exception {
        open("6001", true, true);
        // the clip ends: the card waits for a singer, and singing outlasts that wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(R.id.solo_card_sing);
        assertEquals("The river keeps the moon until the morning comes", text(R.id.accompany_lyric));
        // Two voiced takes give combos of 1 and then 2. A silent take drops the combo to 0, with a
        // result text that reports 0% of the song.
        assertEquals("1连击", sing());
        assertTrue(text(R.id.solo_result_text).startsWith("Well sung!"));
        tap(R.id.solo_result_resing);
        assertEquals("2连击", sing());
        Microphone.feed(false);
        tap(R.id.solo_result_resing);
        assertEquals("0连击", sing());
        assertEquals("Not enough voice: 0% of the song. Sing louder!", text(R.id.solo_result_text));
        assertTrue(logged("yaya.solo.song.result") && logged("is_true=0"));
    }

    @Test
    public void theTakeIsPlayedBackAndPosted() throws Exception {
        open("6002", true, true);
        tap(R.id.solo_card_sing);
        sing();
        // Playback logs its start with is_suc=1. After two seconds on the looper it logs its end
        // with is_caton=0.
        tap(R.id.solo_result_play);
        assertTrue(logged("play_start") && logged("is_suc=1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logged("play_end") && logged("is_caton=0"));
        tap(R.id.solo_result_post);
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Posted".equals(text(R.id.solo_result_post));
            }
        });
        assertEquals("Your take is published.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing the result panel hides the combo text.
        tap(R.id.iv_result_close);
        assertTrue(!mActivity.findViewById(R.id.solo_combo_text).isShown());
    }

    @Test
    public void deniedTheMicrophoneTheCardToastsAndRecordsTheClick() throws Exception {
        open("6003", true, false);
        tap(R.id.solo_card_sing);
        // The test answers the request the activity actually made, using that request code, with
        // both permissions denied.
        int code = shadowOf((Activity) mActivity).getLastRequestedPermission().requestCode;
        mActivity.onRequestPermissionsResult(code, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("当前无权限，不能进行声音录制，请到系统设置里开启权限", ShadowToast.getTextOfLatestToast());
        // The singing page never opens, and the sing click is still logged.
        assertNull(mActivity.findViewById(R.id.accompany_start));
        assertTrue(logged("sing_click"));
    }

    @Test
    public void thePageKeysPauseAndBack() throws Exception {
        open("6004", true, true);
        tap(R.id.solo_card_sing);
        until(R.id.accompany_start);
        // The headset hook key starts the take, which shows the finish button.
        mActivity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(0, KeyEvent.KEYCODE_HEADSETHOOK));
        until(R.id.accompany_finish);
        // Pausing the activity interrupts the take and shows the retry status.
        mController.pause();
        assertEquals("The take was interrupted. Tap Start to sing again.", text(R.id.accompany_status));
        mController.resume();
        tap(R.id.accompany_start);
        until(R.id.accompany_finish);
        // Back from a take in progress leaves the singing page. After 300 ms the card status is
        // empty, and no result panel is shown.
        mActivity.onBackPressed();
        sleep(300);
        assertNull(mActivity.findViewById(R.id.accompany_status));
        assertEquals("", text(R.id.solo_card_status));
        assertNull(mActivity.findViewById(R.id.solo_combo_text));
    }
}
