/*
 * Drives the main screen's room panel under Robolectric against the server named by the server_url
 * setting, which the tests also call straight through post to seed invitations and online states
 * and to read results. openPanel signs a user in, builds the activity, confirms the introduce card
 * and waits for the online user list to fill; it must run before tap(int), position and card,
 * which read the mActivity and mAdapter it sets. Waiting goes through until, which moves the main
 * looper's clock before each check. Outcomes are read from views, from the latest toast, or from
 * the router's log when a route has no page.
 */
package com.elrinix.chang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.AppSettings;
import com.elrinix.chang.base.utils.collection.FastClickChecker;
import com.elrinix.chang.features.onlineuser.OnlineUserAdapter;
import com.elrinix.chang.features.onlineuser.OnlineUserEntity;
import com.elrinix.chang.host.AppHost;
import com.elrinix.chang.host.SignIn;
import com.elrinix.chang.invitation.InvitationClient;
import com.elrinix.chang.invitation.store.InviteRecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainRoomViewTest {

    private MainActivity mActivity;
    private OnlineUserAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        AppHost.playLocalAudio();
        // The click guard's time is static; the device's clock starts afresh for each test.
        Field last = FastClickChecker.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // Without this reset, a click time left by an earlier test could sit close to this test's
        // fresh clock and make its first tap count as a fast repeat.
        last.setLong(null, -1000);
    }

    /** Opens the room panel of a user who never opened it: its introduce card shows first. */
    private void openPanel(String userId) throws Exception {
        SignIn.signIn(userId);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R.id.online_person_countview);
        // The introduce card is expected to be the latest dialog, which holds only for a user
        // signing in for the first time.
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_confirm).performClick();
        final RecyclerView list = mActivity.findViewById(R.id.online_user_list);
        // A child in the list means the first page of users has been loaded and laid out, so the
        // adapter read next already holds users.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        mAdapter = (OnlineUserAdapter) list.getAdapter();
    }

    private static void until(final Callable<Boolean> condition) throws Exception {
        Idle.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each check first moves the main looper's clock on by 100 ms, so delayed posts,
                // timers and animations get to run between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    /** Until the view shows the text or image; without a view, until it is toasted or a route starting so opens. */
    private static void untilShown(final View view, final int id, final Object shown) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                View v = view != null ? view.findViewById(id) : null;
                // With no view, shown must be a String, matched against the latest toast text or
                // used as a route prefix. With a view, a TextView child compares its text, and any
                // other child is cast to ImageView and compares the drawable's resource id, so
                // shown is then a boxed int, e.g. R.drawable.ic_userlist_pause.
                return view == null ? shown.equals(ShadowToast.getTextOfLatestToast()) || routed((String) shown) != null
                        : shown.equals(v instanceof TextView ? ((TextView) v).getText().toString()
                        : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
            }
        });
    }

    private void tap(int id) {
        tap(mActivity.findViewById(id));
    }

    private static void tap(View view) {
        // Moving the clock 600 ms before every click spaces consecutive taps apart for the click
        // guard and lets pending main-thread work finish first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /**
     * Linear search by user id over the adapter's list. It returns -1 when the user is absent,
     * which a test relies on to see a user leave the list.
     */
    private int position(String userId) {
        for (int i = 0; i < mAdapter.userList.size(); i++) {
            if (mAdapter.userList.get(i).userInfo.userId.equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    private View card(String userId) throws Exception {
        final int position = position(userId);
        final RecyclerView.LayoutManager layout = ((RecyclerView) mActivity.findViewById(R.id.online_user_list)).getLayoutManager();
        // A card at a far position has no view until the list scrolls there and lays it out, so
        // the wait follows the scroll.
        layout.scrollToPosition(position);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return layout.findViewByPosition(position) != null;
            }
        });
        return layout.findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The route opened (logged: no page here has it) that starts with the prefix, or null. */
    private static String routed(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RocketsRouter")) {
            if (item.msg.startsWith("no page for route " + prefix)) {
                // "no page for route " is 18 characters, so the substring is the route itself,
                // e.g. "me_detail?query_id=1002".
                return item.msg.substring(18);
            }
        }
        return null;
    }

    private static JSONObject post(String path, String data) throws Exception {
        // The path is appended to server_url as is, so it must start with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.get("server_url") + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST; the body wraps the caller's JSON as
        // {"data": ...}.
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"data\": " + data + "}").getBytes("UTF-8"));
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one string.
        return JSON.parseObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void theRoomsButtonShowsThePanelAndBackHidesIt() throws Exception {
        openPanel("4002");
        final View panel = mActivity.findViewById(R.id.room_panel);
        final ViewGroup banners = mActivity.findViewById(R.id.room_banner_list);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The list is checked for exactly two banners, the only two the assertions below
                // read.
                return banners.getChildCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_sing_room_back).getVisibility());
        assertEquals("Evening Ballads Night · on now", ((TextView) banners.getChildAt(0)).getText().toString());
        assertTrue(((TextView) banners.getChildAt(1)).getText().toString().startsWith("Morning Pop Party · starts in "));
        // the home screen reported its user online
        assertTrue(post("/api/online/users", "{\"size\": 99}").toString().contains("\"userId\":\"4002\""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        mActivity.onBackPressed();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return panel.getVisibility() == View.GONE;
            }
        });
        // the introduce card shows the first time only
        tap(R.id.online_person_countview);
        // The latest dialog is still the card confirmed in openPanel, so its not showing means no
        // new introduce card appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagingOntoTheFooterLoadsMoreUsers() throws Exception {
        openPanel("4002");
        RecyclerView list = mActivity.findViewById(R.id.online_user_list);
        // Each step smooth-scrolls one position further and lets a second pass, so paging runs
        // over positions 1 to 4 one at a time.
        for (int page = 1; page <= 4; page++) {
            list.smoothScrollToPosition(page);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // a move from one user's card to the next asks for no more
            assertFalse(page < mAdapter.userList.size() && mAdapter.isRefreshing);
        }
        until(new Callable<Boolean>() {
            public Boolean call() {
                // position above 0 means user 2005 arrived from a later page, and the refresh flag
                // being cleared shows that load has finished.
                return position("2005") > 0 && !mAdapter.isRefreshing;
            }
        });
    }

    @Test
    public void eachCardShowsTheUserAndPlaysAndLikesTheFirstClip() throws Exception {
        // frames keep to the clock, so that the looping play animation does not run it on
        ShadowChoreographer.setPaused(true);
        openPanel("4003");
        assertEquals(3, mAdapter.getItemViewType(position("1002")));
        assertEquals(1, mAdapter.getItemViewType(position("1003")));
        // The position just past the last user has its own view type, distinct from both kinds of
        // user card.
        assertEquals(2, mAdapter.getItemViewType(mAdapter.userList.size()));

        View singing = card("1003");
        assertEquals("Singing", text(singing, R.id.user_status_view));
        assertEquals("Join", text(singing, R.id.invite_user_btn));

        View card = card("1002");
        assertEquals("Sang it by the #river tonight", text(card, R.id.shuoshuo_tv));

        tap(card.findViewById(R.id.view_audio_song_play));
        // The icon turns to pause once playback starts; the next wait needs it back at play, which
        // happens only when the clip ends.
        untilShown(card, R.id.iv_button_play, R.drawable.ic_userlist_pause);
        // the clip, two seconds long, plays to its end
        untilShown(card, R.id.iv_button_play, R.drawable.ic_userlist_play);
        tap(card.findViewById(R.id.like_icon));
        untilShown(card, R.id.like_icon, R.drawable.ic_solo_card_liked);

        tap(card.findViewById(R.id.user_avatar));
        tap(card.findViewById(R.id.shuoshuo_tv));
        // Neither route has a page here, so both are read from the router's log rather than from a
        // started activity.
        assertEquals("me_detail?query_id=1002", routed("me_detail"));
        assertEquals("audio_detail?audio_id=c1002&spm_url=feeduser", routed("audio_detail"));
    }

    @Test
    public void aCardWhoseUserInfoIsMissingShowsOnline() throws Exception {
        openPanel("4006");
        // The bare entity is added straight to the adapter's list, and notifyItemInserted makes
        // the list bind it.
        mAdapter.userList.add(new OnlineUserEntity());
        final int last = mAdapter.userList.size() - 1;
        mAdapter.notifyItemInserted(last);
        final RecyclerView.LayoutManager layout = ((RecyclerView) mActivity.findViewById(R.id.online_user_list)).getLayoutManager();
        layout.scrollToPosition(last);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return layout.findViewByPosition(last) != null;
            }
        });
        assertEquals("Online", text(layout.findViewByPosition(last), R.id.user_status_view));
    }

    @Test
    public void anInvitationCoolsDownUntilItsAnswerComes() throws Exception {
        openPanel("4004");
        InviteRecordStore.InviteRecord record = new InviteRecordStore.InviteRecord();
        // 45500 ms ahead of now gives the record just over 45 seconds left when the card binds.
        record.expireTime = System.currentTimeMillis() + 45500;
        // The record goes straight into the client's cache, so notifyItemChanged is needed to
        // rebind the card with it.
        InvitationClient.getInstance().inviteContext.outputRecordCache.put("1002", record);
        mAdapter.notifyItemChanged(position("1002"));
        View card = card("1002");
        // a recorded invitation has 45 of its 60 seconds left, and the first tick has passed
        assertEquals(16, ((ProgressBar) card.findViewById(R.id.progress_tv)).getProgress());
        assertEquals("Wait", text(card, R.id.invite_user_btn));

        card = card("1004");
        tap(card.findViewById(R.id.invite_user_btn));
        untilShown(card, R.id.invite_user_btn, "Wait");
        // The invitation id is read from the record the client stored when the button was tapped,
        // and used to answer it as the invitee would.
        String id = InvitationClient.getInstance().inviteContext.outputRecordCache.get("1004").invitationId;
        post("/api/invitation/answer", "{\"userId\": \"1004\", \"invitationId\": \"" + id + "\", \"answer\": \"reject\"}");
        // card is called again because the reject answer may have rebound the list and replaced
        // the earlier view.
        untilShown(card("1004"), R.id.invite_user_btn, "Invite");
    }

    @Test
    public void aRefusedInvitationRestoresTheButtonAndAGoneUserLeavesTheList() throws Exception {
        openPanel("4005");
        // invited a moment ago, from another device
        post("/api/invitation/invite", "{\"userId\": \"4005\", \"inviteeId\": \"1004\"}");
        final View button = card("1004").findViewById(R.id.invite_user_btn);
        tap(button);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The button is disabled while the invitation is pending, so its coming back
                // enabled marks the end of the refused attempt.
                return button.isEnabled();
            }
        });
        assertEquals("Invite", ((TextView) button).getText().toString());

        // Status 0 is reported for 4009 on the server before its invite button is tapped; the wait
        // then expects the user to leave the list.
        post("/api/online/report", "{\"userId\": \"4009\", \"status\": 0}");
        tap(card("4009").findViewById(R.id.invite_user_btn));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return position("4009") < 0;
            }
        });
    }

    @Test
    public void theInviteeAnswersFromItsNotification() throws Exception {
        SignIn.signIn("4011");
        // The invitee is reported online with status 1 before another user invites it.
        post("/api/online/report", "{\"userId\": \"4011\", \"status\": 1}");
        String id = post("/api/invitation/invite", "{\"userId\": \"4006\", \"inviteeId\": \"4011\"}").getJSONObject("data").getString("invitationId");
        Bundle extra = new Bundle();
        // The notification's task travels as a JSON string under INVITATION_NOTIFY_TASK, inside
        // the router_extra bundle that the activity reads from its intent.
        extra.putString("INVITATION_NOTIFY_TASK", "{\"invitationId\": \"" + id + "\", \"action\": \"accept\"}");
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("router_extra", extra)).setup();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each check posts to the server again, so the wait lasts until the inviter's
                // answers contain the accept.
                return post("/api/invitation/answers", "{\"userId\": \"4006\"}").toString().contains("\"answer\":\"accept\"");
            }
        });
    }

    private void join(String number) {
        tap(R.id.btn_join_room);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_edit)).setText(number);
        dialog.findViewById(R.id.input_confirm).performClick();
    }

    @Test
    public void joiningByNumberEntersARoomThatExistsAndAdmitsTheUser() throws Exception {
        openPanel("4007");
        join("99999");
        // A room that does not exist and a private room each end in a toast, while 10086 opens a
        // room route tagged from=num_clk.
        untilShown(null, 0, "Room 99999 does not exist.");
        join("10010");
        untilShown(null, 0, "Room 10010 is private.");
        join("10086");
        untilShown(null, 0, "room?room_id=10086&from=num_clk");
    }

    @Test
    public void aRoomIsCreatedWithItsNameAndSheetsAndEntered() throws Exception {
        openPanel("4008");
        tap(R.id.btn_create_room);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.create_room_name)).setText("Night Owls");
        dialog.findViewById(R.id.create_room_public).performClick();
        dialog.findViewById(R.id.create_room_submit).performClick();
        // the song sheets picked, as SongSheetActivity returns them
        mActivity.onActivityResult(200, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_list", new ArrayList<>(Arrays.asList("s1", "s2"))));
        assertFalse(dialog.isShowing());
        untilShown(null, 0, "room?room_id=");
        // The room id is not known in advance, so only the route's prefix and its from=create
        // suffix are checked.
        assertTrue(routed("room").endsWith("&from=create"));
    }

    @Test
    public void oneKeySingingEntersThePublicRoomWithTheMostSingers() throws Exception {
        openPanel("4010");
        tap(R.id.icon_onekey_sing);
        // The expected route names room 10086 and tags it from=onekey.
        untilShown(null, 0, "room?room_id=10086&from=onekey");
    }
}
