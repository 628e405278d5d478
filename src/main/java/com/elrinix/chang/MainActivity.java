/*
 * Hosts the home screen, routed as "main". It switches between a solo game panel and a sing-room
 * panel, and keeps a message badge on the top bar up to date. onCreate sets up the views, account
 * listeners, a screen wake lock, saved routes and three LiveData observers. Each onResume
 * re-registers the room-restore listener and the unread and upgrade observers and checks the
 * clipboard for share codes; onPause undoes the per-resume parts. mIsSoloMode records which panel
 * is in front, and showRoomPanel and hideRoomPanel run paired animator sets that are built once
 * and then reused. Room entry, room creation and one-key singing all go through the shared
 * RoomHandler, and creation spans a name dialog, a song-sheet activity started for request code
 * 200, and onActivityResult.
 */
package com.elrinix.chang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.elrinix.chang.agora.AgoraServiceManager;
import com.elrinix.chang.base.ApplicationLifecycleListener;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.base.DebugConfig;
import com.elrinix.chang.base.StorageChecker;
import com.elrinix.chang.base.page.PageState;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.login.base.IAccount;
import com.elrinix.chang.base.login.db.AccountEntity;
import com.elrinix.chang.base.route.PendingRouteStore;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.share.InviteEnterRoomDialog;
import com.elrinix.chang.base.share.ShareCodeHelper;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.base.utils.collection.FastClickChecker;
import com.elrinix.chang.base.utils.collection.Predicate;
import com.elrinix.chang.base.widgets.ContentConfirmDialog;
import com.elrinix.chang.base.widgets.status.MultiState;
import com.elrinix.chang.base.widgets.status.MultiStateLayout;
import com.elrinix.chang.common.onlinestatus.OnlineStatusMonitor;
import com.elrinix.chang.common.widget.BaseInputDialog;
import com.elrinix.chang.features.messagebox.MessageBoxManager;
import com.elrinix.chang.features.onlineuser.RoomBannerEntity;
import com.elrinix.chang.features.room.CreateRoomDialog;
import com.elrinix.chang.features.room.banner.BannerExtra;
import com.elrinix.chang.features.room.banner.BannerIntroduceDialog;
import com.elrinix.chang.features.solo.MainSoloView;
import com.elrinix.chang.features.solo.SoloRecordScreenManager;
import com.elrinix.chang.features.solo.common.SoloCommonHelper;
import com.elrinix.chang.features.solo.interact.ClipOpManager;
import com.elrinix.chang.invitation.InvitationClient;
import com.elrinix.chang.invitation.InvitationNotificationMgr;
import com.elrinix.chang.invitation.bean.InvitationInfo;
import com.elrinix.chang.invitation.bean.UserInfo;
import com.elrinix.chang.room.RoomHandler;
import com.elrinix.chang.room.OneKeySingingAction;
import com.elrinix.chang.room.CreateRoomAction;
import com.elrinix.chang.room.service.room_manager.RoomManager;
import com.elrinix.chang.songsheet.SongSheetActivity;
import com.elrinix.chang.topic.detail.TopicDetailActivity;
import com.elrinix.chang.upgrade.UpgradeChecker;
import com.elrinix.xlib.json.JsonUtil;
import com.elrinix.xlib.log.AppLogger;
import com.elrinix.xlib.widget.dialog.CommonNoticeDialog;
import com.uc.base.router.annotation.RouteHostNode;
import com.uc.common.util.text.StringUtil;
import com.uc.common.util.display.DensityUtil;
import com.uc.common.util.encode.UrlCodec;
import com.uc.common.util.thread.TaskScheduler;
import com.uc.common.util.lang.AssertUtil;
import com.uc.common.util.net.NetworkUtil;
import com.uc.common.util.net.URLUtil;
import com.uc.common.util.os.ToastHelper;
import com.uc.sdk.cms.CMSService;
import com.uc.sdk.cms.model.bean.CMSDataItemDetail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@RouteHostNode(host = "main")
public class MainActivity extends BaseActivity implements IAccount.IAccountInfoChangeListener, IAccount.IAccountLoginStateChangeListener {

    private static final String TAG = "MainActivity";
    /**
     * Back button shown in place of the room entry button while the room panel is open;
     * onBackPressed passes it to onBtnClick to reuse the back-click path.
     */
    private View mRoomPanelHideButton;
    private View mRoomPanelBtnParentView;
    /**
     * Width of the room entry button, read when showRoomPanel first builds its animator set; the
     * hide animation widens the button back to this value.
     */
    private int mBtnRoomPanelOriginWidth;

    private ImageView mAvatarIv;
    private View mViewMask;
    /**
     * True while the solo panel is in front. It starts true, so the first onResume resumes the
     * solo view and back presses go to the solo view until the room panel opens.
     */
    private boolean mIsSoloMode = true;
    /**
     * Both sets are built on first use and then restarted; the sizes they animate between are read
     * once, at build time.
     */
    private AnimatorSet mAnimationRoomPanelShow;
    private AnimatorSet mAnimationRoomPanelHide;
    private MainRoomView mRoomView;
    private MainSoloView mSoloGameView;
    private MultiStateLayout mSoloPanelStateLayout;
    private View mIvSearch;
    private ImageView mIvNewMessageTips;
    private TextView mTvNewMsgUnreadTips;
    private LottieAnimationView mLottieAnimationMessageLike;
    /**
     * Observers are kept as fields so the same instance can be added on each resume and removed in
     * onPause.
     */
    private Observer mMessageObserver;
    private Observer mFollowFeedMessageObserver;
    /**
     * Set when the upgrade observer lights the red dot; a later avatar click then clears the
     * upgrade message in MessageBoxManager.
     */
    private boolean mShowUpgradeMsg = false;
    private Observer mUpgradeMessageObserver;
    /**
     * Room name and privacy from the create-room dialog, held until the song sheet returns with
     * request code 200, when the chosen album ids are added and the room is created.
     */
    private RoomManager.CreateRoomParams mCreateRoomParams;
    private ApplicationLifecycleListener.ILifecycleListener mILifecycleListener;
    private CreateRoomDialog mCreateRoomDialog;
    /**
     * Created by a background task in initScreenWakeLock; stays null until that task has run, and
     * if creating it throws.
     */
    private PowerManager.WakeLock mWakelock;
    /**
     * Volume-key stream this activity had at creation, restored in onPause after onResume switched
     * it to music.
     */
    private int mVolumeControlStreamType;
    private CommonNoticeDialog mRestoreNoticeDialog;
    private RoomHandler mRoomHandler;
    /**
     * Given to RoomManager only between onResume and onPause, so a restore prompt can appear only
     * while this screen is in front.
     */
    private RoomManager.OnRestoreRoomListener mOnRestoreRoomListener = new RoomManager.OnRestoreRoomListener() {
        @Override
        public void onRestoreRoom(final String roomId, final RoomManager.RestoreEventHandler handler) {
            // Requests are ignored while the activity is finishing or a restore prompt is already
            // open, so at most one prompt shows.
            if (isFinishing()) {
                return;
            }
            if (mRestoreNoticeDialog != null && mRestoreNoticeDialog.isShowing()) {
                return;
            }

            // Set on confirm so the dismiss listener below calls abandonRestore only when the
            // prompt closes without a confirm.
            final AtomicBoolean confirmed = new AtomicBoolean(false);
            mRestoreNoticeDialog = showNoticeDialog(
                    getResources().getString(R.string.restore_latest_room),
                    new CommonNoticeDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {
                            confirmed.set(true);
                            mRoomHandler.enterRoom(MainActivity.this, roomId, "recovery");
                        }
                    });
            mRestoreNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!confirmed.get()) {
                        handler.abandonRestore();
                    }
                }
            });
        }
    };
    /**
     * Time of the newest message the badge has been lit for; -1 until a message is seen. It is
     * saved on avatar clicks and reloaded in onCreate, so an already seen message does not relight
     * the badge after a restart.
     */
    private long mNewestMessageTime = -1;
    /**
     * Room ids that already got a banner start notice from this activity instance;
     * checkAndShowBannerTips skips any id in this set.
     */
    private Set<String> mOpRoomIdHasNotifiedTips = new HashSet<>();
    /**
     * Follow-feed value current at the last avatar click, passed to hasNewFollowFeed as the
     * reference value for deciding whether a new feed exists.
     */
    private String mLastNewFollowFeedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppContextHolder.onActivityCreated(this);
        TopicDetailActivity.clearJoinTopic();

        UpgradeChecker.init();

        StatTracker.track("home", "yaya.home");

        boolean isLogin = AccountManager.getInstance().isLogined();
        // With too little storage a notice offering the storage settings is shown, and isLogin is
        // forced false so initView skips loading the solo panel.
        if (!StorageChecker.isStorageEnough()) {
            showNoticeDialog(getResources().getString(R.string.common_tips_storage_not_enough), false, new CommonNoticeDialog.OnClickListener() {
                @Override
                public void onConfirmClick() {
                    AppContextHolder.openStorageSettings();
                }
            },false);
            isLogin = false;
        }
        // Must be set before initView, which hands this handler to the room view.
        mRoomHandler = RoomHandler.getInstance();
        initView(isLogin);
        //初始化唤醒锁
        initScreenWakeLock();

        AgoraServiceManager.init();
        RoomManager.getInstance().recycleOldRoomEngine();

        // Routes saved earlier are copied, the store is cleared so they cannot run twice, and the
        // copy is replayed after a 150 ms delay.
        PendingRouteStore.load();
        if (PendingRouteStore.getPendingRoutes().size() > 0) {
            ArrayList routes = new ArrayList<>(PendingRouteStore.getPendingRoutes());
            PendingRouteStore.getPendingRoutes().clear();
            TaskScheduler.postDelayed(2, new PendingRouteStore.PendingRouteRunnable(routes), 150);
        }

        OnlineStatusMonitor.start();


        // Handles the intent that started the activity; onNewIntent covers intents that arrive
        // later.
        handleIntent(getIntent());
        // Receives the unread count. A positive count lights the badge only when the newest
        // message time passes the stored one: with 1000 stored and 1500 newest the tips show and
        // 1500 is kept, and a second 1500 does nothing. A zero or null count hides the badge
        // unless a new follow feed or an upgrade message still needs the red dot.
        mMessageObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object unreadCount) {
                if (unreadCount != null && ((Integer) unreadCount) > 0) {
                    long newestMessageTime = MessageBoxManager.getInstance().newestMessageTime;
                    if (newestMessageTime > mNewestMessageTime) {
                        mNewestMessageTime = newestMessageTime;
                        showNewMessageTips();
                    }
                } else if (!MessageBoxManager.getInstance().hasNewFollowFeed(mLastNewFollowFeedId)
                        && !MessageBoxManager.getInstance().hasUpgradeMessage()) {
                    hideNewMessageTips();
                }
            }
        };

        // Shows the plain red dot when MessageBoxManager reports a follow feed newer than the
        // value saved at the last avatar click.
        mFollowFeedMessageObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (MessageBoxManager.getInstance().hasNewFollowFeed(mLastNewFollowFeedId)) {
                    showNewMessageOnlyRedDot();
                }
            }
        };

        // Needs both a true value and an upgrade message still held by MessageBoxManager before
        // lighting the red dot.
        mUpgradeMessageObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (o != null && ((boolean) o) && MessageBoxManager.getInstance().hasUpgradeMessage()) {
                    mShowUpgradeMsg = true;
                    showNewMessageOnlyRedDot();
                }

            }
        };

        // Reloads the badge reference values saved on the last avatar click, so the observers
        // above compare against them from the start.
        mNewestMessageTime = SharedPreferenceHelper.getInstance(this).getLong("CLICK_SHOW_NEW_MSG_RED_DOT", -1L);
        mLastNewFollowFeedId = SharedPreferenceHelper.getInstance(this).getString("CLICK_SHOW_LAST_NEW_FOLLOW_FEED_ID", "");
        // Registered once with this activity as lifecycle owner, while the unread and upgrade
        // observers are registered on each resume.
        MessageBoxManager.getInstance().followFeedLiveData.observe(this, mFollowFeedMessageObserver);
        // When the app returns to the foreground, online users and the unread count are refreshed;
        // the listener is removed in onDestroy.
        mILifecycleListener = new ApplicationLifecycleListener.SimpleLifecycleListener() {
            @Override
            public void onApp2Foreground(Activity currentActivity) {
                mRoomView.refreshOnlineUsers();
                refreshUnreadMessageCount();
            }
        };
        AppContextHolder.addLifecycleListener(mILifecycleListener);

        autoCheckUpgrade();
        //记录音量键的流
        mVolumeControlStreamType = getVolumeControlStream();

        SoloRecordScreenManager.init();
        // Reporting the startup time is wrapped so an exception there does not abort onCreate.
        try {
            AppContextHolder.reportStartupTime(SystemClock.uptimeMillis(), "main");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reads the router extras bundle; when it carries an invitation notify task as JSON, the task
     * is parsed and passed to InvitationClient. IntentHelper.afterIntentHandled runs whether or
     * not a task was found.
     */
    private void handleIntent(Intent intent) {
        Bundle args = intent.getBundleExtra("router_extra");
        if (args != null && args.containsKey("INVITATION_NOTIFY_TASK")) {
            String json = args.getString("INVITATION_NOTIFY_TASK");
            InvitationNotificationMgr.NotifyTask task = JsonUtil.parseObject(json, InvitationNotificationMgr.NotifyTask.class);
            InvitationClient.getInstance().handleNotifyTask(task);
        }
        IntentHelper.afterIntentHandled();
    }

    /**
     * The lock keeps the screen bright and wakes it on acquire. Reference counting is turned off,
     * so one release in onStop frees it however many times onStart acquired it.
     */
    private void initScreenWakeLock() {
        TaskScheduler.post(3, new Runnable() {
            @Override
            public void run() {
                try {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "chang:target");
                    mWakelock.setReferenceCounted(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (mWakelock != null) {
                // Acquired with a 600000 ms (ten minute) timeout, so the lock lapses by itself
                // even if no release follows.
                mWakelock.acquire(600000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mWakelock != null) {
                mWakelock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds every view field, so it must run before anything that reads them. Account info and
     * login state listeners are registered here and removed in onDestroy, and when logged in the
     * solo panel shows its loading state and starts loading data.
     */
    private void initView(boolean isLogin) {
        mSoloPanelStateLayout = (MultiStateLayout) findViewById(R.id.solo_panel_state_layout);
        mViewMask = findViewById(R.id.view_mask);
        mAvatarIv = (ImageView) findViewById(R.id.civ_avatar);
        mRoomPanelBtnParentView = findViewById(R.id.online_person_countview);
        mRoomPanelHideButton = findViewById(R.id.btn_sing_room_back);
        mSoloGameView = (MainSoloView) findViewById(R.id.solo_game_panel);
        mRoomView = (MainRoomView) findViewById(R.id.room_panel);
        mRoomView.setRoomHandler(mRoomHandler);
        mIvSearch = findViewById(R.id.iv_search);
        mIvNewMessageTips = (ImageView) findViewById(R.id.tv_message_unread_count);
        mTvNewMsgUnreadTips = (TextView) findViewById(R.id.tv_unread_count);
        mLottieAnimationMessageLike = findViewById(R.id.message_like_message);
        mSoloGameView.setActivity(this);
        // The empty click listener makes the mask clickable, so while showMaskView has it visible
        // it takes the taps meant for the views beneath it.
        mViewMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setAvatar();
        AccountManager.getInstance().registerAccountInfoChangeListener(this);
        AccountManager.getInstance().registerAccountStateChangeListener(this);
        if (isLogin) {
            getSoloPanelStateLayout().showState(MultiState.LOADING.ordinal());
            mSoloGameView.loadData();
        }

        checkNeedShowSearchRedDot();
    }

    /**
     * The search red dot stays until the search icon is clicked once; that click saves the flag
     * read here.
     */
    private void checkNeedShowSearchRedDot() {
        boolean hadShowRedDot = SharedPreferenceHelper.getInstance(this).getBoolean("HAD_SHOW_SEARCH_RED_DOT", false);
        if (hadShowRedDot) {
            return;
        }
        findViewById(R.id.search_red_dot_icon).setVisibility(View.VISIBLE);
    }

    /**
     * The flag is saved before the card is shown, so the card appears only on the first room-panel
     * opening, even if it is closed at once.
     */
    private void checkAndShowIntroduceCardView() {
        boolean hadShowIntroduceCard = SharedPreferenceHelper.getInstance(this).getBoolean("had_show_race_introduce_card", false);
        if (hadShowIntroduceCard) {
            return;
        }
        SharedPreferenceHelper.getInstance(this).putBoolean("had_show_race_introduce_card", true);
        showIntroduceCard();
    }

    /**
     * The one-key icon is hidden while the card is open, and its animation starts when the card is
     * dismissed.
     */
    private void showIntroduceCard() {
        mRoomView.hideOnekey();
        BannerIntroduceDialog introduceDialog = new BannerIntroduceDialog(this);
        introduceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animOnekeySingIcon();
            }
        });
        introduceDialog.show();
    }

    public MultiStateLayout getSoloPanelStateLayout() {
        return mSoloPanelStateLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the null set in onPause so room restore prompts attach only to the visible
        // screen.
        RoomManager.getInstance().setOnRestoreRoomListener(mOnRestoreRoomListener);
        // The clipboard is checked on every resume, so a share code copied in another app is
        // picked up when the user comes back.
        handleClipboard();

        PageState pageState = PageState.getInstance();
        // Any page saved in PageState as pending is dropped when this screen resumes.
        if (pageState.pendingPage != null) {
            pageState.pendingPage = null;
        }
        if (mIsSoloMode) {
            mSoloGameView.onViewResume();
            StatTracker.track("solo", "yaya.solo");
        } else {
            StatTracker.track("home", "yaya.rmentry");
        }
        refreshUnreadMessageCount();
        // Added here and removed in onPause, so unread counts drive the badge only while this
        // screen is in front.
        MessageBoxManager.getInstance().observeUnreadCount(this, mMessageObserver);
        MessageBoxManager.getInstance().refresh();
        MessageBoxManager.getInstance().observeUpgrade(this, mUpgradeMessageObserver);
        // An upgrade already found by UpgradeChecker is posted as true so the upgrade observer
        // lights the red dot.
        if (UpgradeChecker.hasNewVersion()) {
            MessageBoxManager.getInstance().upgradeLiveData.postValue(true);
        }
        //设置音量键的流
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Shows an upgrade found by the background check while another screen was on top.
        showUpgradeDialog();
        getTestCMSData();
    }

    /**
     * Runs only when the CMS test switch is on; a background task reads every effective CMS item
     * and converts each to a JSON string.
     */
    private void getTestCMSData() {
        if (DebugConfig.isCmsTestEnabled()) {
            TaskScheduler.post(3, new Runnable() {
                @Override
                public void run() {
                    List<CMSDataItemDetail> allEffectiveCMSData = CMSService.getInstance().getAllEffectiveCMSData();
                    if (allEffectiveCMSData != null) {
                        for (CMSDataItemDetail cmsDataItemDetail : allEffectiveCMSData) {
                            JSON.toJSONString(cmsDataItemDetail);
                        }
                    }
                }
            });

        }
    }

    /**
     * Posts a local invitation-style notice that a banner room has started. Rooms already notified
     * and banners whose count-down is still above zero are skipped. The sender id is
     * "banner_room&" plus the room id, e.g. "banner_room&123" for room 123, which
     * mOnInvitationClickListener splits to find the room again.
     */
    private void checkAndShowBannerTips(@NonNull BannerExtra extra) {
        String roomId = extra.getRoomId();
        if (mOpRoomIdHasNotifiedTips.contains(roomId)) {
            return;
        }
        if (extra.getCountDownTime() > 0L) {
            return;
        }
        UserInfo sender = new UserInfo();

        sender.setUserId("banner_room&" + roomId);
        sender.setUserName(getResources().getString(R.string.banner_room_start_tips_title));
        sender.setUserAvatarDw(getResources().getDrawable(R.drawable.ic_launcher));
        InvitationClient client = InvitationClient.getInstance();
        String desc = getResources().getString(R.string.banner_room_start_tips_desc);
        // Without a notification manager only an error is logged, yet the room id below is still
        // recorded as notified.
        if (client.notificationMgr == null) {
            AppLogger.error("Invitation_Client", "enqueueLocalInvitation, context is null!");
        } else {
            AppLogger.info("Invitation_Client", "enqueueLocalInvitation, sender:" + sender);
            // Stored as a WeakReference under the sender id; the strong reference is this
            // activity's listener field.
            client.listenerMap.put(sender.getUserId(), new WeakReference<>(mOnInvitationClickListener));
            InvitationInfo invitationInfo = new InvitationInfo();
            invitationInfo.setFrom(InvitationInfo.From.LOCAL);
            invitationInfo.setSender(sender);
            invitationInfo.setReceiver(client.selfInfo);
            client.notificationMgr.showLocalInvitation(invitationInfo, desc);
        }
        mOpRoomIdHasNotifiedTips.add(roomId);
    }

    private void refreshUnreadMessageCount() {
        MessageBoxManager.getInstance().refreshUnreadCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so RoomManager does not prompt through a paused activity.
        RoomManager.getInstance().setOnRestoreRoomListener(null);
        mSoloGameView.onViewPause();

        // Stops unread updates and cancels any pending MessageBoxManager refresh task while
        // paused.
        MessageBoxManager.getInstance().unreadLiveData.removeObserver(mMessageObserver);
        MessageBoxManager messageBoxManager = MessageBoxManager.getInstance();
        if (messageBoxManager.refreshTask != null) {
            TaskScheduler.removeCallbacks(messageBoxManager.refreshTask);
        }
        // A running like animation is cancelled and moved to its last frame, so the badge shows
        // its finished state rather than a frozen mid-frame.
        if (mLottieAnimationMessageLike != null && mLottieAnimationMessageLike.isAnimating()) {
            mLottieAnimationMessageLike.cancelAnimation();
            mLottieAnimationMessageLike.setProgress(1);
        }

        //还原音量键流
        setVolumeControlStream(mVolumeControlStreamType);
        // The room view is paused as well, whichever panel is in front.
        mRoomView.onPause();
    }


    /**
     * Checks the first clipboard item for two kinds of share text: a room share, found by either
     * of two marker substrings, and an id-card share, found by ShareCodeHelper.isIdCardShare. Any
     * exception while reading the clipboard is caught and printed so resume continues.
     */
    private void handleClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        try {
            ClipData data = clipboardManager.getPrimaryClip();
            if (data == null) {
                return;
            }
            ClipData.Item item = data.getItemAt(0);
            if (TextUtils.isEmpty(item.getText())) {
                return;
            }

            String shareCode = item.getText().toString();
            if (shareCode.contains("\u623f\u53f7") || shareCode.contains("\u6b4c\u623f")) {
                String roomId = ShareCodeHelper.extractRoomId(shareCode);
                String inviter = ShareCodeHelper.extractInviterName(shareCode);
                // A room code shared by the current account itself, matched by inviter name, is
                // ignored and left in the clipboard.
                if (AccountManager.getInstance().getCurrentAccount() != null && AccountManager.getInstance().getCurrentAccount().name.equals(inviter)) {
                    return;
                }
                if (!StringUtil.isEmpty(roomId)) {
                    // The clipboard is cleared before the invite is shown, so the same code does
                    // not prompt again on the next resume; codes without a room id are left in
                    // place.
                    clipboardManager.setText(null);
                    // Accepting enters the room with source "copy"; both choices are tracked with
                    // box type "invite".
                    ShareCodeHelper.showInvite(this, inviter, roomId, new InviteEnterRoomDialog.InviteHandleCallback() {
                        @Override
                        public void enter(String roomId) {
                            StatTracker.trackEvent("home", "yaya.rmentry.box.join", CollectionUtil.mapOf("box_type", "invite"));
                            mRoomHandler.enterRoom(MainActivity.this, roomId, "copy");
                        }

                        @Override
                        public void cancel() {
                            StatTracker.trackEvent("home", "yaya.rmentry.box.reject", CollectionUtil.mapOf("box_type", "invite"));
                        }
                    });
                }
            } else if (ShareCodeHelper.isIdCardShare(shareCode)) {
                try {
                    String userName = ShareCodeHelper.extractCardName(shareCode);
                    final String userId = ShareCodeHelper.extractCardId(shareCode);
                    // Both a name and an id must be found; otherwise the text is left in the
                    // clipboard and nothing is shown.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
                        // Cleared as for a room share, so the same card does not prompt again.
                        clipboardManager.setText(null);
                        ShareCodeHelper.setPendingShareCode("");
                        HashMap<String, String> par = new HashMap<>();
                        par.put("spm", "yaya.me.id_card.show");
                        StatTracker.trackClick("me", "19999", par);
                        ContentConfirmDialog dialog = new ContentConfirmDialog(this, new ContentConfirmDialog.IDialogCallback() {
                            @Override
                            public void onConfirm() {
                                // Confirm opens the profile page of the shared user by its id.
                                RocketsRouter.open(URLUtil.buildUrl("me_detail", "query_id", userId));

                                HashMap<String, String> par = new HashMap<>();
                                par.put("spm", "yaya.me.id_card.see");
                                StatTracker.trackClick("me", "19999", par);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        dialog.show();
                        String tips = getResources().getString(R.string.open_share_card_content, userName);
                        SpannableString ss = new SpannableString(tips);
                        // Colours only the user name inside the message; a three-character name
                        // starting at index 5 gets a span from 5 to 8.
                        int index = tips.indexOf(userName);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5363B5")), index, index + userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        dialog.setContent(ss);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 返回点击
     */
    private void handleBackClick() {
        // The panel is hidden first. Solo mode and the solo view then resume, matching the reverse
        // order in handleClickSingRoom.
        hideRoomPanel();
        mIsSoloMode = true;
        mSoloGameView.onViewResume();

    }

    /**
     * 点击了加入房间按钮
     */
    private void handleClickSingRoom() {
        // The introduce card check and the solo pause come before the panel animation, and
        // mIsSoloMode turns false so back presses go to the room panel.
        checkAndShowIntroduceCardView();
        mSoloGameView.onViewPause();
        showRoomPanel();
        mIsSoloMode = false;
        StatTracker.trackClick("solo", "yaya.solo.top.joinrm", null);
        // The room list refresh waits 600 ms, past the 250 ms panel animation, so it begins once
        // the slide has ended.
        TaskScheduler.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                mRoomView.refresh();
            }
        }, 600);

    }

    /**
     * One click handler for the top bar and room entry buttons, dispatched by view id. Clicks that
     * FastClickChecker flags as too quick are dropped, and this also applies to the back presses
     * routed here.
     */
    public void onBtnClick(View v) {
        if (FastClickChecker.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.online_person_countview:
                handleClickSingRoom();
                break;
            case R.id.btn_join_room:
                // Without network, the app is told and a toast shows, and no dialog opens.
                if (!NetworkUtil.isNetworkAvailable()) {
                    AppContextHolder.onNetworkUnavailable();
                    ToastUtil.show(getString(R.string.base_network_error));
                    return;
                }
                StatTracker.trackEvent("home", "yaya.rmentry.room.join", null);
                final BaseInputDialog baseInputDialog = new BaseInputDialog(this);
                baseInputDialog.titleView.setText(getString(R.string.dialog_input_room_number));

                baseInputDialog.confirmView.setText(getString(R.string.dialog_input_room_number_confirm));
                baseInputDialog.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

                baseInputDialog.show();
                // The listener is set after show; confirm passes the typed digits to enterRoom as
                // the room id with source "num_clk".
                baseInputDialog.inputActionListener = new BaseInputDialog.IInputActionListener() {
                    @Override
                    public void onEnsureDialog(String content) {
                        StatTracker.trackEvent("home", "yaya.rmentry.box.confirm", CollectionUtil.mapOf("box_type", "join"));
                        mRoomHandler.enterRoom(MainActivity.this, content, "num_clk");
                    }
                };
                baseInputDialog.inputView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The confirm button follows the text: disabled whenever the field becomes
                        // empty, enabled otherwise.
                        if (s.toString().isEmpty()) {
                            baseInputDialog.setConfirmEnabled(false);
                        } else {
                            baseInputDialog.setConfirmEnabled(true);
                        }
                    }
                });
                break;
            case R.id.btn_create_room:
                clickToCreateRoom();
                break;
            case R.id.btn_sing_room_back:
                handleBackClick();
                break;
            // Opens the profile page and treats the click as reading the badge: the current follow
            // feed value becomes the reference, the tips hide, an upgrade message that lit the dot
            // is cleared, and both reference values are saved so they survive a restart.
            case R.id.civ_avatar:
                RocketsRouter.open("me");
                if (mIsSoloMode) {
                    StatTracker.trackClick("solo", "yaya.solo.top.avatar", null);
                } else {
                    StatTracker.trackEvent("home", "yaya.rmentry.top.avatar", null);
                }
                mLastNewFollowFeedId = MessageBoxManager.getInstance().followFeedLiveData.getValue();
                hideNewMessageTips();
                if (mShowUpgradeMsg) {
                    MessageBoxManager.getInstance().clearUpgradeMessage();
                }
                SharedPreferenceHelper.getInstance(this).putLong("CLICK_SHOW_NEW_MSG_RED_DOT", mNewestMessageTime);
                SharedPreferenceHelper.getInstance(this).putString("CLICK_SHOW_LAST_NEW_FOLLOW_FEED_ID", mLastNewFollowFeedId);

                break;
            case R.id.icon_onekey_sing:
                // One-key singing goes through RoomHandler like room entry and creation.
                mRoomHandler.runRoomAction(this, new OneKeySingingAction(mRoomHandler, this));
                StatTracker.trackEvent("room", "yaya.room.invite_broadcast.click", null);
                break;
            case R.id.iv_search:
                // The search red dot is dismissed for good on the first search click.
                SharedPreferenceHelper.getInstance(this).putBoolean("HAD_SHOW_SEARCH_RED_DOT", true);
                findViewById(R.id.search_red_dot_icon).setVisibility(View.GONE);

                AccountEntity currentAccount = AccountManager.getInstance().getCurrentAccount();
                if (null != currentAccount) {
                    // Appends userId, userName, nav_bar=0 and nav_color=ffffffff to the search
                    // page URL in that order, URL-encodes the result and opens it in the webview
                    // route under router_refer_url. Without a signed-in account the login page
                    // opens instead.
                    RocketsRouter.open(URLUtil.buildUrl("webview", "router_refer_url", UrlCodec.encode(
                            URLUtil.buildUrl(
                                    URLUtil.buildUrl(URLUtil.buildUrl(URLUtil.buildUrl(
                                            ApiPath.SEARCH_PAGE_URL,
                                            "userId", currentAccount.accountId),
                                            "userName", currentAccount.name),
                                            "nav_bar", "0"),
                                    "nav_color", "ffffffff"))));
                } else {
                    RocketsRouter.open("login");
                }
                StatTracker.trackClick("home", "yaya.home.top.search", null);
                break;

            default:
                break;
        }
    }

    /**
     * Hides all three badge forms: count text, red dot and like animation.
     */
    private void hideNewMessageTips() {
        mTvNewMsgUnreadTips.setVisibility(View.GONE);
        mIvNewMessageTips.setVisibility(View.GONE);
        if (mLottieAnimationMessageLike.isAnimating()) {
            mLottieAnimationMessageLike.cancelAnimation();
        }
        mLottieAnimationMessageLike.setVisibility(View.GONE);
    }

    private void showNewMessageOnlyRedDot() {
        //有一种可能，就是有unreadcount的tips是一直显示的。这种情况下新关注显示出来的tips不能影响消息tips的展示
        if (mIvNewMessageTips.getVisibility() == View.VISIBLE || mTvNewMsgUnreadTips.getVisibility() == View.VISIBLE
                || mLottieAnimationMessageLike.getVisibility() == View.VISIBLE) {
            return;
        }
        mIvNewMessageTips.setVisibility(View.VISIBLE);

    }

    /**
     * Shows exactly one badge form, after hiding any current one. A positive unread count shows
     * the number; otherwise a positive getUnreadCount(1), or getUnreadCount(4) when that is not
     * positive, plays the like animation; otherwise a plain red dot shows.
     */
    private void showNewMessageTips() {
        hideNewMessageTips();

        int followCount = MessageBoxManager.getInstance().getUnreadCount(1);
        if (followCount <= 0) {
            followCount = MessageBoxManager.getInstance().getUnreadCount(4);
        }
        Integer value = MessageBoxManager.getInstance().unreadLiveData.getValue();
        int unreadCount = 0;
        if (value != null) {
            unreadCount = value;
        }
        if (unreadCount > 0) {
            String fontStr;
            // Above 99 the text is "99+", and the font shrinks as digits grow: 7 shows at 11sp, 42
            // at 10sp, and 150 shows "99+" at 8sp.
            if (unreadCount <= 99) {
                fontStr = String.valueOf(unreadCount);
            } else {
                fontStr = "99+";
            }

            int textSize;
            if (unreadCount < 10) {
                textSize = 11;
            } else if (unreadCount < 100) {
                textSize = 10;
            } else {
                textSize = 8;
            }
            mTvNewMsgUnreadTips.setVisibility(View.VISIBLE);
            mTvNewMsgUnreadTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            mTvNewMsgUnreadTips.setText(fontStr);
        } else if (followCount > 0) {
            mLottieAnimationMessageLike.setVisibility(View.VISIBLE);
            if (!mLottieAnimationMessageLike.isAnimating()) {
                mLottieAnimationMessageLike.playAnimation();
            }
        } else {
            mIvNewMessageTips.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void accountInfoChanged() {
        setAvatar();
    }

    /**
     * Uses the default avatar when there is no account or its avatar URL is empty; otherwise the
     * image loads at 36dp with the default avatar as placeholder.
     */
    private void setAvatar() {
        AccountEntity account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || !StringUtil.isNotEmpty(account.getAvatarUrl())) {
            mAvatarIv.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoadBuilder
                    .load(account.getAvatarUrl(), DensityUtil.dpToPx(36))
                    .placeholder(getResources().getDrawable(R.drawable.avatar_default))
                    .with(this)
                    .into(mAvatarIv, null);
        }
    }

    /**
     * Codes 100 and 101 are forwarded to the solo view, and 200 is the song-sheet result for room
     * creation. Every result, whatever its code, also goes to SoloCommonHelper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainSoloView viewPlugin = null;
        switch (requestCode) {
            case 100:
            case 101:
                viewPlugin = mSoloGameView;
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the create dialog, still open since submit, is dismissed and
                    // dropped so a new one can be made next time.
                    if (mCreateRoomDialog != null) {
                        mCreateRoomDialog.dismiss();
                        mCreateRoomDialog = null;
                    }

                    ArrayList<String> albumIdList = data.getStringArrayListExtra("album_list");
                    // Needs both the saved params and a non-empty album list; otherwise an
                    // assertion records both values and no room is created.
                    if (mCreateRoomParams != null && !CollectionUtil.isEmpty(albumIdList)) {
                        mCreateRoomParams.albumList = albumIdList;
                        if (!NetworkUtil.isNetworkAvailable()) {
                            // ToastHelper is initialised before its context is used to load the
                            // error text.
                            ToastHelper.init();
                            ToastUtil.show(ToastHelper.getContext().getString(R.string.base_network_error));
                        } else {
                            mRoomHandler.runRoomAction(this, new CreateRoomAction(mRoomHandler, this, mCreateRoomParams));
                        }
                    } else {
                        AssertUtil.assertTrue(false, "REQUEST_CODE_CREATE_ROOM_SELETE_ALBUM, mCreateRoomParams:" + mCreateRoomParams + ", albumIdList:" + albumIdList);
                    }

                }
                break;
            default:
                break;
        }
        if (null != viewPlugin) {
            viewPlugin.onActivityResult(requestCode, resultCode, data);
        }
        SoloCommonHelper.onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().unRegisterAccountStateChangeListener(this);
        mSoloGameView.onDestroy();
        AccountManager.getInstance().unRegisterAccountInfoChangeListener(this);
        // Pending ClipOpManager operations are dropped along with the activity.
        ClipOpManager.getInstance().clipOps.clear();
        if (mILifecycleListener != null) {
            AppContextHolder.removeLifecycleListener(mILifecycleListener);
        }
    }

    /**
     * Hiding the search icon hides its red dot too; showing it re-checks the saved flag so the dot
     * returns only if search was never clicked.
     */
    private void changeSearchIconVisible(boolean visible) {
        if (visible) {

            mIvSearch.setVisibility(View.VISIBLE);
            checkNeedShowSearchRedDot();
        } else {
            mIvSearch.setVisibility(View.GONE);
            findViewById(R.id.search_red_dot_icon).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // In room mode back goes through onBtnClick with the back button, taking the same
        // handleBackClick path. In solo mode the solo view may consume the key, and if it does
        // not, AppContextHolder.exitApp runs.
        if (!mIsSoloMode) {
            onBtnClick(mRoomPanelHideButton);
        } else {
            boolean isConsume = mSoloGameView.handleBackKeyEvent();
            if (!isConsume) {
                AppContextHolder.exitApp();
            }
        }
    }

    /**
     * Three animations play together: the solo panel moves down 100dp and fades out over 250 ms,
     * the room panel slides up from its own height to 0 over 250 ms, and the entry button shrinks
     * to the back button's width over 100 ms, then swaps for it.
     */
    private void showRoomPanel() {
        changeSearchIconVisible(false);
        if (mAnimationRoomPanelShow == null) {
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0f, DensityUtil.dpToPx(100));
            PropertyValuesHolder valuesHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            ObjectAnimator ani1 = ObjectAnimator.ofPropertyValuesHolder(mSoloGameView, pvhY, valuesHolderAlpha);
            ani1.setDuration(250);

            // Whether the fade ends or is cancelled, the solo panel's current state view becomes
            // INVISIBLE; hideRoomPanel makes it visible again before its own fade.
            ani1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (mSoloPanelStateLayout != null) {
                        mSoloPanelStateLayout.getCurStatView().setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mSoloPanelStateLayout != null) {
                        mSoloPanelStateLayout.getCurStatView().setVisibility(View.INVISIBLE);
                    }
                }
            });

            // The room panel height is read only when the set is first built; later height changes
            // do not reach the reused set.
            ObjectAnimator ani2 = ObjectAnimator.ofFloat(mRoomView, "translationY", mRoomView.getHeight(), 0);
            ani2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The room view becomes visible as the slide starts, so it is never shown at
                    // its final position before moving.
                    if (mRoomView != null) {
                        mRoomView.setVisibility(View.VISIBLE);
                    }
                }

            });
            ani2.setDuration(250);


            // Saved for hideRoomPanel, which widens the button back to this width.
            mBtnRoomPanelOriginWidth = mRoomPanelBtnParentView.getWidth();
            ValueAnimator ani3 = ValueAnimator.ofInt(mBtnRoomPanelOriginWidth, mRoomPanelHideButton.getWidth());
            ani3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mRoomPanelBtnParentView != null) {
                        int w = (int) animation.getAnimatedValue();
                        // Each frame writes the animated width into the layout params and asks for
                        // a new layout.
                        mRoomPanelBtnParentView.getLayoutParams().width = w;
                        mRoomPanelBtnParentView.requestLayout();
                    }
                }
            });
            ani3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mRoomPanelBtnParentView != null) {
                        mRoomPanelBtnParentView.setVisibility(View.INVISIBLE);
                        mRoomPanelHideButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            ani3.setDuration(100);

            mAnimationRoomPanelShow = new AnimatorSet();
            mAnimationRoomPanelShow.playTogether(ani1, ani2, ani3);
        }
        mAnimationRoomPanelShow.start();
        StatTracker.track("home", "yaya.rmentry");
    }


    /**
     * Mirrors showRoomPanel with reversed values after pausing the room view. When the slide ends
     * or is cancelled, the room view goes GONE and the search icon returns.
     */
    private void hideRoomPanel() {
        mRoomView.onPause();
        if (mAnimationRoomPanelHide == null) {
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dpToPx(100), 0f);
            PropertyValuesHolder valuesHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator ani1 = ObjectAnimator.ofPropertyValuesHolder(mSoloGameView, pvhY, valuesHolderAlpha);
            ani1.setDuration(250);

            ObjectAnimator ani2 = ObjectAnimator.ofFloat(mRoomView, "translationY", 0, mRoomView.getHeight());
            ani2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    changeSearchIconVisible(true);
                    if (mRoomView != null)
                        mRoomView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    changeSearchIconVisible(true);
                    if (mRoomView != null) {
                        mRoomView.setVisibility(View.GONE);
                    }
                }
            });
            ani2.setDuration(250);

            // Widens the button from the back button's width to the width saved by showRoomPanel;
            // the swap back to the entry button happens as this starts.
            ValueAnimator ani3 = ValueAnimator.ofInt(mRoomPanelHideButton.getWidth(), mBtnRoomPanelOriginWidth);
            ani3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mRoomPanelBtnParentView != null) {
                        int w = (int) animation.getAnimatedValue();
                        mRoomPanelBtnParentView.getLayoutParams().width = w;
                        mRoomPanelBtnParentView.requestLayout();
                    }
                }
            });
            ani3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mRoomPanelBtnParentView != null) {
                        mRoomPanelHideButton.setVisibility(View.INVISIBLE);
                        mRoomPanelBtnParentView.setVisibility(View.VISIBLE);
                    }
                }
            });
            ani3.setDuration(100);
            mAnimationRoomPanelHide = new AnimatorSet();
            mAnimationRoomPanelHide.playTogether(ani1, ani2, ani3);
        }
        // Makes the state view hidden by the show animation visible again so the fade-in has
        // something to show.
        mSoloPanelStateLayout.getCurStatView().setVisibility(View.VISIBLE);
        mAnimationRoomPanelHide.start();
    }


    /**
     * While visible, the mask takes taps through its empty click listener; hideMaskView checks for
     * a null view first.
     */
    public void showMaskView() {
        mViewMask.setVisibility(View.VISIBLE);
    }

    public void hideMaskView() {
        if (mViewMask != null)
            mViewMask.setVisibility(View.GONE);
    }

    @Override
    public void accountLoginStatusChanged(int code) {
        // Login state changes go only to the solo view; avatar updates come through
        // accountInfoChanged.
        if (mSoloGameView != null) {
            mSoloGameView.onAccountStateChanged();
        }
    }


    private void animOnekeySingIcon() {
        mRoomView.startAnimation();
    }

    /*---------------------------升级相关start-----------------------------------*/
    private void autoCheckUpgrade() {
        // Automatic checks run at most once per 24 hours. The check time is saved only when a
        // dialog is shown.
        if (System.currentTimeMillis() - UpgradeChecker.getLastCheckTime() < DateUtils.DAY_IN_MILLIS) {
            return;
        }
        UpgradeChecker.checkUpgrade(false, new UpgradeChecker.IUpgradeResult() {
            @Override
            public void onUpgrade(String version, String updateInfo, String downloadUrl) {
                // The download URL is kept on AppContextHolder. The dialog shows at once only when
                // this screen is on top; otherwise the next onResume shows it through
                // showUpgradeDialog.
                AppContextHolder.pendingUpgradeUrl = downloadUrl;
                Activity currentActivity = AppContextHolder.getTopActivity();
                if (currentActivity instanceof MainActivity) {
                    showUpgradeDialog();
                }
            }

            @Override
            public void onNoUpgrade() {
            }
        });

    }

    /**
     * Shows a pending upgrade once: the check time is saved, which starts the gap autoCheckUpgrade
     * checks, and the URL is cleared so later resumes skip it.
     */
    private void showUpgradeDialog() {
        if (AppContextHolder.pendingUpgradeUrl != null) {
            UpgradeChecker.saveLastCheckTime(System.currentTimeMillis());
            UpgradeChecker.showUpgrade(AppContextHolder.pendingUpgradeUrl, "auto_upgrade");
            AppContextHolder.pendingUpgradeUrl = null;
        }
    }

    /*---------------------------升级相关end-----------------------------------*/

    /**
     * 创建房间
     */
    private void clickToCreateRoom() {
        // Ignored while the dialog is already showing. Submit stores the name and privacy (0
        // public, 1 private) and starts the song sheet for request code 200; onActivityResult
        // dismisses the dialog on RESULT_OK.
        if (mCreateRoomDialog != null && mCreateRoomDialog.isShowing()) {
            return;
        }
        mCreateRoomDialog = new CreateRoomDialog(getString(R.string.create_room_title), this, new CreateRoomDialog.ISubmitCallback() {
            @Override
            public void submit(Dialog dialog, String roomName, boolean isPublic) {
                RoomManager.CreateRoomParams params = new RoomManager.CreateRoomParams();
                params.roomName = roomName;
                params.privacyType = isPublic ? 0 : 1;
                mCreateRoomParams = params;
                SongSheetActivity.startActivityBeforeCreateRoom(MainActivity.this, 200);
                StatTracker.trackEvent("home", "yaya.rmentry.room.create", null);
            }
        }, true);
        mCreateRoomDialog.show();
    }

    public View getSearchButton() {
        return mIvSearch;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The solo view sees every key first, but its result is ignored and the default key
        // handling always follows.
        if (mSoloGameView != null) {
            mSoloGameView.onKeyDownEventHandle(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles clicks on the banner notices queued by checkAndShowBannerTips. onAccept finds the
     * room view's banner whose room id matches the one in the sender id and opens its content
     * page; nothing happens if no banner matches. Reject and navigation do nothing.
     */
    private InvitationClient.OnInvitationClickListener mOnInvitationClickListener = new InvitationClient.OnInvitationClickListener() {

        @Override
        public void onAccept(InvitationNotificationMgr.Style style, UserInfo sender) {
            // Splits at the first "&" only, so "banner_room&123" gives room id "123" and any later
            // "&" stays inside the id; with no "&" the room id is empty and no banner is expected
            // to match.
            String[] split = sender.getUserId().split("&", 2);
            String roomId = split.length > 1 ? split[1] : "";
            AssertUtil.assertNotNull(roomId);
            List<RoomBannerEntity> bannerEntityList = mRoomView.getBannerEntityList();
            RoomBannerEntity banner = CollectionUtil.find(bannerEntityList, new Predicate<RoomBannerEntity>() {
                @Override
                public boolean evaluate(RoomBannerEntity bannerEntity) {
                    return bannerEntity != null
                            && bannerEntity.getExtra() != null
                            && StringUtil.equals(bannerEntity.getExtra().getRoomId(), roomId);
                }
            });

            if (banner != null) {
                mRoomView.toBannerContentPage(banner);
            }
        }

        @Override
        public void onReject(InvitationNotificationMgr.Style style, UserInfo sender) {

        }

        @Override
        public void onNavigation(UserInfo sender) {

        }
    };
}
