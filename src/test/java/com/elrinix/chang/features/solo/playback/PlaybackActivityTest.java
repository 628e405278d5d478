/*
 * Drives PlaybackActivity through the app's router. open sends a playback route, then builds the
 * activity from the intent that the router started. The tests cover the chord and beat replays and
 * the back key between them, the checks that close the screen, the beat replay offer, the handoff
 * to the singing route and its permissions, and the removal of the fetched recording on destroy.
 * Log helpers read StatTracker and RocketsRouter messages with a prefix cut off.
 */
package com.elrinix.chang.features.solo.playback;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrinix.chang.Idle;
import com.elrinix.chang.R;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.features.solo.playback.presenter.StoragePathManager;
import com.elrinix.chang.host.AppHost;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.wallet.WithdrawActivity;
import com.elrinix.xlib.json.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test plays audio locally before any activity is built.
        AppHost.playLocalAudio();
    }

    private ActivityController<PlaybackActivity> open(String audioId, String entrance) throws Exception {
        RocketsRouter.open(AppHost.playbackRoute(audioId, entrance));
        // The router starts the activity instead of building it, so the test takes that started
        // intent and sets it up itself.
        return Robolectric.buildActivity(PlaybackActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
    }

    private static void untilPlaying(final PlaybackActivity activity) throws Exception {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player has started once the play button shows the pause label.
                return activity.getString(R.string.playback_pause).equals(text(activity, R.id.play));
            }
        });
    }

    private static String text(PlaybackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The messages logged under a tag that start with a prefix, the prefix cut off. */
    private static List<String> logged(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    @Test
    public void opensTheChordReplayPlaysTheSongAndSwitchesToBeatsAndBack() throws Exception {
        PlaybackActivity activity = open("a2001", "entrance_type_song_works").get();
        assertEquals("Moonlit River", text(activity, R.id.song_name));
        assertEquals("Lin Yue", text(activity, R.id.nickname));
        untilPlaying(activity);
        activity.findViewById(R.id.play).performClick();
        assertEquals(activity.getString(R.string.playback_play), text(activity, R.id.play));

        // Choosing the beat replay hides its own entry. Choosing the chord replay from there hides
        // the chord entry, so each entry is only offered while the other mode plays.
        activity.findViewById(R.id.beat_replay).performClick();
        assertNull(activity.findViewById(R.id.beat_replay));
        untilPlaying(activity);
        activity.findViewById(R.id.chord_replay).performClick();
        assertNull(activity.findViewById(R.id.chord_replay));
        activity.findViewById(R.id.beat_replay).performClick();
        // The first back press leaves beats for the chord replay and keeps the activity open. The
        // log then holds five replay events, with beats second and chord third. The second back
        // press finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beat_replay).getVisibility());
        assertFalse(activity.isFinishing());
        List<String> events = logged("StatTracker", "event solo yaya.replay ");
        assertEquals(5, events.size());
        assertTrue(events.get(1).contains("type=beats") && events.get(2).contains("type=chord"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The replay keeps the screen on and uses its own status bar colour. A WithdrawActivity in
        // the same run has neither, so these window settings belong to this screen only.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int statusBar = activity.getColor(R.color.status_bar);
        assertNotEquals(statusBar, activity.getWindow().getStatusBarColor());
        WithdrawActivity other = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        assertEquals(0, other.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(statusBar, other.getWindow().getStatusBarColor());
    }

    @Test
    public void withoutASongTheReplayCloses() {
        // The activity finishes when it has no extras at all, and also when song_info does not
        // parse as JSON.
        assertTrue(Robolectric.buildActivity(PlaybackActivity.class).setup().get().isFinishing());
        Bundle extra = new Bundle();
        extra.putString("song_info", "not json");
        Intent intent = new Intent(mApp, PlaybackActivity.class).putExtra("router_extra", extra);
        assertTrue(Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void theBeatReplayIsOfferedOnlyForABeatRecordOfTwoEntriesOrMore() throws Exception {
        // Recording a2001 has a beat record with two or more entries, so the beat replay shows.
        // a2002 does not, so it is gone. The logs record the outcome as beats_replay_show=1 and
        // then 0.
        assertEquals(View.VISIBLE, open("a2001", "").get().findViewById(R.id.beat_replay).getVisibility());
        assertEquals(View.GONE, open("a2002", "").get().findViewById(R.id.beat_replay).getVisibility());
        List<String> events = logged("StatTracker", "event solo yaya.replay ");
        assertTrue(events.get(0).contains("beats_replay_show=1") && events.get(1).contains("beats_replay_show=0"));
    }

    @Test
    public void singingWithThePermissionsOpensTheSingPageWithTheSong() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlaybackActivity activity = open("a2001", "entrance_type_play_chord").get();
        activity.findViewById(R.id.sing).performClick();

        // The singing route has no registered page, so the router logs it. Adding a scheme lets
        // Uri parse the host and the query of that logged route.
        Uri route = Uri.parse("chang://" + logged("RocketsRouter", "no page for route ").get(0));
        assertEquals("audio_play", route.getHost());
        assertEquals("audio s301 replay a2001 1", route.getQueryParameter("type") + " " + route.getQueryParameter("clip_id")
                + " " + route.getQueryParameter("spm_url") + " " + route.getQueryParameter("audio_id")
                + " " + route.getQueryParameter("panel_state"));
        // The song passed on is the replayed recording: its URL ends in a2001.wav, its lead singer
        // is 1001, and its durations are 30000 and 1500, with a beat that includes a snare.
        SongInfo song = JsonUtil.parseObject(route.getQueryParameter("song_info"), SongInfo.class);
        assertEquals("Moonlit River", song.getName());
        assertTrue(song.url.endsWith("/media/recordings/a2001.wav"));
        assertEquals("1001", song.getLeadingSingerInfo().get(0).userId);
        assertEquals("30000 1500", song.segmentDuration + " " + song.playDuration);
        assertTrue(song.beat.contains("snare"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singingWithAPermissionDeniedOpensNothing() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlaybackActivity activity = open("a2001", "entrance_type_play_chord").get();
        activity.findViewById(R.id.sing).performClick();

        // With audio already granted, the activity asks only for the one missing permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestedPermissions.length);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Refusing it routes nowhere and leaves the replay open.
        assertTrue(logged("RocketsRouter", "no page for route ").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFetchedRecordingIsDeletedWhenTheScreenCloses() throws Exception {
        ActivityController<PlaybackActivity> controller = open("a2002", "");
        untilPlaying(controller.get());
        // The recording is written to the path that StoragePathManager reports. It exists while
        // the recording plays and is gone after pause, stop and destroy.
        File file = new File(StoragePathManager.getFilePath());
        assertTrue(file.exists());

        controller.pause().stop().destroy();
        assertFalse(file.exists());
    }
}
