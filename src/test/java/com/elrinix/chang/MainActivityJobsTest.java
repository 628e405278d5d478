/*
 * Robolectric tests of MainActivity's startup jobs, run against fixture accounts signed in by id.
 * Each test builds the activity with start, drives it with taps and controller lifecycle calls,
 * and reads the results through shadows: routes from the router's log, dialogs from ShadowDialog,
 * and started activities from the shadow application. Background work is awaited with Idle.until
 * polling a condition, while settle waits a fixed time where the test expects nothing new. The
 * tests rely on sign-in, clipboard and saved state carrying over from one start to the next.
 */
package com.elrinix.chang;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.chang.base.AppSettings;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.share.ShareCodeHelper;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.base.utils.collection.FastClickChecker;
import com.elrinix.chang.host.SignIn;
import com.elrinix.chang.upgrade.UpgradeChecker;
import com.elrinix.chang.wallet.WalletMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    /**
     * A null user skips SignIn, so the start reuses whatever account state earlier steps left.
     * setup takes the activity through create, start and resume.
     */
    private static ActivityController<MainActivity> start(String user) throws Exception {
        if (user != null) {
            SignIn.signIn(user);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // Each tap here is a tap of its own: the double-tap guard forgets the last (of an earlier test's clock too).
    private static void tap(MainActivity activity, int id) throws Exception {
        // The field is private and static, so reflection with a null target sets it.
        // Long.MIN_VALUE / 2 lies far in the past, yet a current time of about 1.7e12 minus it is
        // about 4.6e18, still inside long range; subtracting Long.MIN_VALUE itself would overflow.
        Field last = FastClickChecker.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        activity.findViewById(id).performClick();
    }

    /**
     * Takes the last message logged under the router's tag and strips the no-page prefix, leaving
     * the route. With nothing logged, get throws IndexOutOfBoundsException.
     */
    private static String lastRoute() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RocketsRouter");
        return logs.get(logs.size() - 1).msg.replace("no page for route ", "");
    }

    private static Callable<Boolean> shown(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * True once exactly count dialogs have been shown so far and the newest one is still open.
     * dialogs(2) therefore waits for a second dialog, not for two open at once.
     */
    private static Callable<Boolean> dialogs(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() == count && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    /**
     * Fixed half-second real-time wait for background threads, then one pass of the main looper.
     * It is used where the expected result is that nothing changes, so there is no condition to
     * poll.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The returned manager lets a test check afterwards whether the app cleared the clip.
     */
    private static ClipboardManager copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        return clipboard;
    }

    @Test
    public void theAvatarShowsTheAccountAndItsTapAcknowledgesTheMessagesAcrossStarts() throws Exception {
        MainActivity activity = start("3001").get();
        TextView count = activity.findViewById(R.id.tv_unread_count);
        Idle.until(shown(count));
        assertEquals("7", count.getText().toString());

        tap(activity, R.id.civ_avatar);
        assertEquals("me", lastRoute());
        assertEquals(View.GONE, count.getVisibility());
        MainActivity again = start(null).get();
        assertEquals(View.GONE, again.findViewById(R.id.tv_unread_count).getVisibility());

        // Waits for the account picture to load as a bitmap; signing out with onLogin(null) must
        // then restore the default avatar resource.
        final ImageView avatar = again.findViewById(R.id.civ_avatar);
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable;
            }
        });
        AccountManager.getInstance().onLogin(null);
        assertEquals(R.drawable.avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onlyFollowMessagesPlayTheLikeAnimationAndANewFollowFeedShowsTheRedDot() throws Exception {
        MainActivity activity = start("3002").get();
        Idle.until(shown(activity.findViewById(R.id.message_like_message)));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_unread_count).getVisibility());

        activity = start("3003").get();
        Idle.until(shown(activity.findViewById(R.id.tv_message_unread_count)));
    }

    @Test
    public void searchOpensTheSearchPageSignedInAndTheLoginSignedOutItsDotShownOnce() throws Exception {
        // The search dot shows on the signed-in start and is gone after the tap. The route is a
        // webview whose encoded target holds the search page with the user's id, name and nav-bar
        // flags.
        MainActivity activity = start("3001").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_red_dot_icon).getVisibility());
        tap(activity, R.id.iv_search);
        assertEquals("webview?router_refer_url=%2Fpage%2Fsearch%3FuserId%3D3001%26userName%3DXu+Ning%26nav_bar%3D0"
                + "%26nav_color%3Dffffffff", lastRoute());
        assertEquals(View.GONE, activity.findViewById(R.id.search_red_dot_icon).getVisibility());

        // Signed out, a new start shows no dot, and the same tap routes to login instead.
        AccountManager.getInstance().onLogin(null);
        activity = start(null).get();
        assertEquals(View.GONE, activity.findViewById(R.id.search_red_dot_icon).getVisibility());
        tap(activity, R.id.iv_search);
        assertEquals("login", lastRoute());
    }

    @Test
    public void aNewerVersionIsOfferedAtMostOnceADay() throws Exception {
        // Account 3006's check offers version 1.1.0. Confirming starts an activity whose data is
        // the server URL plus the APK path.
        MainActivity activity = start("3006").get();
        Idle.until(dialogs(1));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("New version 1.1.0", text(upgrade, R.id.common_confirm_title));
        upgrade.findViewById(R.id.common_confirm_btn).performClick();
        assertEquals(AppSettings.get("server_url") + "/media/apk/chang-1.1.0.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A second start on the same day adds nothing: there is still one dialog after settle.
        start(null);
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Backdating the last check by 25 hours, 90,000,000 ms, puts it more than a day ago, so
        // the next start offers the upgrade again.
        UpgradeChecker.saveLastCheckTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        start(null);
        Idle.until(dialogs(2));
    }

    @Test
    public void copiedShareCodesOfferTheRoomOrTheIdCard() throws Exception {
        // A code already on the clipboard before this start is expected to produce no dialog at
        // start.
        copy("Qin Yu邀请你进入歌房，房号：8802");
        ActivityController<MainActivity> controller = start("3005");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Copying a room code and returning through pause and resume offers the invite with the
        // room and inviter. Afterwards the clipboard item's text is gone.
        ClipboardManager clipboard = copy("Lin Yue邀请你进入歌房，房号：8801，复制这段话打开唱即可加入");
        controller.pause().resume();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("Lin Yue invites you to room 8801. Join?", text(invite, R.id.notice_content));
        assertNull(clipboard.getPrimaryClip().getItemAt(0).getText());
        invite.findViewById(R.id.notice_cancel).performClick();

        // An ID card code gives a notice whose first colour span covers the card's name.
        // Confirming opens that user's detail route.
        copy("Lin Yue的唱名片，ID：1001");
        controller.pause().resume();
        Dialog card = ShadowDialog.getLatestDialog();
        Spanned content = (Spanned) ((TextView) card.findViewById(R.id.notice_content)).getText();
        ForegroundColorSpan name = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        assertEquals("Lin Yue", content.subSequence(content.getSpanStart(name), content.getSpanEnd(name)).toString());
        card.findViewById(R.id.notice_confirm).performClick();
        assertEquals("me_detail?query_id=1001", lastRoute());
        // the card's code was taken off the clipboard: coming back does not offer it again
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theRoomLeftUnfinishedIsOfferedOnceAtATimeAndDismissingAbandonsIt() throws Exception {
        // Account 3004 leaves a room to restore. Pausing and resuming while the notice is open
        // does not stack a second one.
        ActivityController<MainActivity> controller = start("3004");
        Idle.until(dialogs(1));
        Dialog restore = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.restore_latest_room), text(restore, R.id.notice_content));
        controller.pause().resume();
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // After cancelling, coming back still shows no new dialog, so dismissing abandons the
        // room.
        restore.findViewById(R.id.notice_cancel).performClick();
        settle();
        controller.pause().resume();
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pendingRoutesOpenOnce150MsAfterStart() throws Exception {
        // Routes saved as a JSON array under pending_routes open 150 ms after start, not during
        // it. The second start finds none left, so each route runs once.
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString("pending_routes", "[\"wallet_main\"]");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        start(null);
        assertNull(app.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(WalletMainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        start(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void theScreenStaysOnTenMinutesMusicHasTheVolumeKeysAndBackExits() throws Exception {
        // While resumed, the volume keys drive the music stream. The test waits for a wake lock
        // that is not reference counted.
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
                return lock != null && !shadowOf(lock).isReferenceCounted();
            }
        });
        // Stopping drops the music stream and releases the lock, and restart takes the lock again.
        // After 601 seconds, one past ten minutes, the lock is released even while the activity is
        // started.
        controller.pause().stop();
        assertNotEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        controller.restart();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.stop();
        assertFalse(lock.isHeld());
        controller.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertFalse(lock.isHeld());

        // Back on the resumed activity finishes it.
        controller.resume();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRoomCodeGivesItsRoomAndInviterAnIdCardItsNameAndIdOtherTextNothing() {
        // Parsing only, with no activity. A room code gives its number and inviter, a card gives
        // its name and id, and text matching neither pattern yields null and false.
        String room = "Lin Yue邀请你进入歌房，房号：8801，快来";
        assertEquals("8801", ShareCodeHelper.extractRoomId(room));
        assertEquals("Lin Yue", ShareCodeHelper.extractInviterName(room));
        assertFalse(ShareCodeHelper.isIdCardShare(room));

        String card = "Chen Mo的唱名片，ID：1002";
        assertTrue(ShareCodeHelper.isIdCardShare(card));
        assertEquals("Chen Mo", ShareCodeHelper.extractCardName(card));
        assertEquals("1002", ShareCodeHelper.extractCardId(card));

        String other = "去歌房吗？房号晚点发";
        assertNull(ShareCodeHelper.extractRoomId(other));
        assertFalse(ShareCodeHelper.isIdCardShare(other));
    }
}
