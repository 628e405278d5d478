/*
 * Replays one recorded song segment, described by a JSON record in the router bundle, by swapping
 * a chord fragment and a beat fragment in a single container. onCreate parses the record once in
 * initData, builds both fragments around it, and shows the chord view first. The fragments call
 * back through the listener methods to switch views, leave, or go on to sing. Each switch replaces
 * the current fragment and logs a replay event. Going on to sing first asks for microphone and
 * storage permissions, then rebuilds a SongInfo from the record and opens the audio play route.
 */
package com.elrinix.chang.features.solo.playback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.BaseFragment;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.utils.ViewDetacher;
import com.elrinix.chang.features.solo.LeadingSingerInfo;
import com.elrinix.chang.features.solo.SoloBaseActivity;
import com.elrinix.chang.features.solo.accompaniment.label.ChordRecordInfo;
import com.elrinix.chang.features.solo.playback.model.PlayBackSongInfo;
import com.elrinix.chang.features.solo.playback.presenter.StoragePathManager;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.room.service.room_manager.RoomManager;
import com.elrinix.xlib.json.JsonUtil;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.check.PermissionChecker;
import com.uc.base.router.annotation.RouteHostNode;
import com.uc.common.util.encode.UrlCodec;
import com.uc.common.util.net.URLUtil;
import com.uc.common.util.url.UrlFormatter;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RouteHostNode(host = "playback_chord")
public class PlaybackActivity extends SoloBaseActivity implements PlaybackBeatFragment.PlaybackActionListener, PlaybackChordFragment.PlaybackActionListener {
    private FrameLayout mFragmentContainer;
    /**
     * The fragment last passed to addOrShowFragment; it is the one removed on the next switch and
     * the one asked to handle back presses.
     */
    private BaseFragment mCurrentFragment;
    private PlaybackBeatFragment mPlaybackBeatFragment;
    private PlaybackChordFragment mPlaybackChordFragment;
    /**
     * Parsed record shared by both fragments, the tracking code and the sing launch; it stays null
     * when the bundle has no usable song_info.
     */
    private PlayBackSongInfo mSongInfo;
    /**
     * Entrance tag from the router bundle; it picks the tracking spm-url and decides whether going
     * on to sing also finishes this screen.
     */
    private String mEntranceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        mFragmentContainer = findViewById(R.id.fragment_container);
        initData();
        // initData must run first, because it creates both fragments. If router_extra or song_info
        // is absent or cannot be parsed, they stay null and there is nothing to replay.
        if (mPlaybackChordFragment == null) {
            finish();
            return;
        }
        addOrShowFragment(mPlaybackChordFragment);

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null || intent.getBundleExtra("router_extra") == null) {
            return;
        }
        Bundle extras = getIntent().getBundleExtra("router_extra");
        mEntranceType = extras.getString("entrance");
        String songInfoJson = extras.getString("song_info");
        if (songInfoJson != null) {
            PlayBackSongInfo songInfo = JsonUtil.parseObject(songInfoJson, PlayBackSongInfo.class);
            if (songInfo == null) {
                return;
            }
            try {
                // The URL arrives encoded and is decoded once here; any exception leaves the field
                // as it was parsed.
                songInfo.audioUrl = URLDecoder.decode(songInfo.audioUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSongInfo = songInfo;
            // Each fragment is created only once, with this activity as its listener, so the same
            // instances are reused for every later switch.
            if (mPlaybackChordFragment == null) {
                mPlaybackChordFragment = PlaybackChordFragment.newInstance(mSongInfo);
                mPlaybackChordFragment.setPlaybackActionListener(this);
            }

            if (mPlaybackBeatFragment == null) {
                mPlaybackBeatFragment = PlaybackBeatFragment.newInstance(mSongInfo);
                mPlaybackBeatFragment.setPlaybackActionListener(this);
            }
        }
    }

    protected void addOrShowFragment(@NonNull BaseFragment fragment) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            // With no attached current fragment (the first call from onCreate), the new fragment
            // is simply added; otherwise the old one is removed in the same transaction so the
            // container holds one fragment.
            if (mCurrentFragment == null || !mCurrentFragment.isAdded()) {
                fragmentTransaction.add(R.id.fragment_container, fragment).commitNowAllowingStateLoss();
            } else {
                fragmentTransaction
                    .remove(mCurrentFragment).add(R.id.fragment_container, fragment).commitNowAllowingStateLoss();
            }
        } else {
            // A fragment that is already added is only shown, and the current one is removed.
            fragmentTransaction.remove(mCurrentFragment)
                .show(fragment).commitNowAllowingStateLoss();
        }
        // Set before tracking so the "type" property reflects the view just switched to.
        mCurrentFragment = fragment;


        Map<String, String> trackProperties = new HashMap<String, String>();

        if (mSongInfo != null) {
            trackProperties.put("prd_id", mSongInfo.audioId);
            trackProperties.put("song_id", mSongInfo.segmentId);
        }
        if (mCurrentFragment instanceof PlaybackChordFragment) {
            trackProperties.put("type", "chord");
        } else if (mCurrentFragment instanceof PlaybackBeatFragment) {
            trackProperties.put("type", "beats");
        }
        // An unrecognised or null entrance adds no spm-url property.
        if (TextUtils.equals(mEntranceType, "entrance_type_solo_card")) {
            trackProperties.put("spm-url", "solo");
        } else if (TextUtils.equals(mEntranceType, "entrance_type_lead_song")) {
            trackProperties.put("spm-url", "lead_singer");

        } else if (TextUtils.equals(mEntranceType, "entrance_type_play_chord")) {
            trackProperties.put("spm-url", "solo_sing");
        } else if (TextUtils.equals(mEntranceType, "entrance_type_song_works")) {
            trackProperties.put("spm-url", "ugc");
        } else if (TextUtils.equals(mEntranceType, "entrance_type_online_user")) {
            trackProperties.put("spm-url", "feeduser");
        }
        ChordRecordInfo chordDataInfo = null;
        // In this class, fragments exist only after mSongInfo has been set, so dereferencing it
        // here does not reach a null record.
        if (TextUtils.isEmpty(mSongInfo.beat)) {
            chordDataInfo = null;
        } else {
            chordDataInfo = JsonUtil.parseObject(mSongInfo.beat, ChordRecordInfo.class);
        }
        // Beat replay counts as present only with at least two beat records: one record logs "0",
        // two log "1".
        if (chordDataInfo != null && chordDataInfo.recordData != null && chordDataInfo.recordData.size() > 1) {
            trackProperties.put("beats_replay_show", "1"); //是否显示打节奏0：不存在；1：存在
        } else {
            trackProperties.put("beats_replay_show", "0"); //是否显示打节奏0：不存在；1：存在
        }
        StatTracker.trackEvent("solo", "yaya.replay", trackProperties);
    }

    /**
     * Both this and onPlaybackChordClick return to the chord view.
     */
    @Override
    public void onBeatBackClick() {
        addOrShowFragment(mPlaybackChordFragment);
    }

    @Override
    public void onPlaybackChordClick() {
        addOrShowFragment(mPlaybackChordFragment);
    }

    @Override
    public void onBeatGoPlayChordPage() {
        launchSongPlayActivity();

    }


    private void launchSongPlayActivity() {
        requestPermissions(PlaybackActivity.this, new RoomManager.OnGrantPermissionCallback() {
            @Override
            public void onFinish(boolean grant) {
                if (grant) {
                    // The anonymous callback reads the activity's record; the fields below are
                    // copied into a SongInfo for the play route.
                    PlayBackSongInfo songInfo = mSongInfo;
                    List<LeadingSingerInfo> leadingSingerInfos = new ArrayList<>();
                    LeadingSingerInfo leadingSingerInfo = new LeadingSingerInfo();
                    leadingSingerInfo.userId = songInfo.userId;
                    leadingSingerInfo.avatar = songInfo.avatarUrl;
                    leadingSingerInfo.audioId = songInfo.audioId;
                    leadingSingerInfo.ossId = songInfo.ossId;
                    leadingSingerInfos.add(leadingSingerInfo);
                    SongInfo song = new SongInfo();
                    song.setId(songInfo.segmentId);
                    song.setAudioId(songInfo.audioId);
                    // An unset duration of 0 falls back to "30000"; any other value, such as
                    // 15000, is passed as its decimal string.
                    if (songInfo.segmentDuration == 0) {
                        song.setSegmentDuration("30000");
                    } else {
                        song.setSegmentDuration(String.valueOf(songInfo.segmentDuration));
                    }

                    song.setPlayDuration(String.valueOf(songInfo.audioDuration));
                    song.setLeadingSingerInfo(leadingSingerInfos);
                    song.setLyric(songInfo.lyric);
                    song.setLyricsTime("");
                    song.setName(songInfo.songName);
                    song.setUrl(UrlFormatter.format(songInfo.audioUrl));
                    song.setExtend_data(songInfo.extend_data);
                    song.chord = songInfo.chord;
                    song.beat = songInfo.beat;
                    // The SongInfo is serialised to JSON and URL-encoded below so it can travel as
                    // a single query parameter.
                    String songStr = JsonUtil.toJson(song);
                    // Each buildUrl wraps the previous result and adds one parameter, giving
                    // "audio_play" with type=audio, clip_id, spm_url=replay, audio_id, song_info
                    // and panel_state=1 in that order.
                    RocketsRouter.open(URLUtil.buildUrl(URLUtil.buildUrl(URLUtil.buildUrl(URLUtil.buildUrl(URLUtil.buildUrl(URLUtil.buildUrl("audio_play", "type", "audio"),
                        "clip_id", songInfo.segmentId), "spm_url", "replay"),
                        "audio_id", songInfo.audioId), "song_info", UrlCodec.encode(songStr)),
                        "panel_state", "1"));
                    // Only when replay was entered from the play-chord flow is this screen closed
                    // after opening the play route; for other entrances it stays open underneath.
                    if (TextUtils.equals(mEntranceType, "entrance_type_play_chord")) {
                        finish();
                    }

                    Map<String, String> properties = new HashMap<>();
                    if (mSongInfo != null) {
                        properties.put("song_id", mSongInfo.segmentId);
                    }
                    // The click is logged only on a grant, after the route has been opened.
                    StatTracker.trackClick("solo", "yaya.replay.opt.to_sing", properties);
                }
            }
        });

    }

    @Override
    public void onChordBackClick() {
        finish();
    }


    @Override
    public void onPlaybackBeatClick() {
        addOrShowFragment(mPlaybackBeatFragment);
    }

    @Override
    public void onChordGoPlayChordPage() {
        launchSongPlayActivity();
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the press first and the activity handles it only when the
        // fragment returns false; with no current fragment the press is ignored.
        if (mCurrentFragment != null) {
            if (!mCurrentFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected boolean isSetStatusBarColor() {
        return false;
    }

    @Override
    protected boolean needScreenOn() {
        return true;
    }

    /**
     * Queues one request per permission with a shared callback. The caller's callback runs only
     * when the manager reports done.
     */
    public void requestPermissions(final Activity activity, final RoomManager.OnGrantPermissionCallback callback) {
        final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionManager.IPermRequestCallBack requestCallback = new PermissionManager.IPermRequestCallBack() {
            public final void onRequestDone(String requestedPermission, boolean granted, boolean done) {
                if (done) {
                    // The result is recomputed from the actual grant state of both permissions and
                    // ANDed, so audio granted but storage denied yields false.
                    boolean grant = true;
                    for (String permission : permissions) {
                        grant &= PermissionChecker.check(AppContextHolder.getContext(), permission);
                    }
                    callback.onFinish(grant);
                }
            }
        };

        PermissionManager manager = PermissionManager.getInstance();
        for (String permission : permissions) {
            manager.addRequest(new PermissionManager.PermissionRequest(permission, requestCallback));
        }
        manager.request(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the root view on teardown.
        ViewDetacher.detach(findViewById(R.id.play_back_activity_root_view));
        // Any file at the storage manager's path is deleted when this screen is destroyed, if it
        // exists.
        String path = StoragePathManager.getFilePath();
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
