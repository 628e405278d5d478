package com.elrinix.chang.features.messagebox;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.upgrade.UpgradeChecker;
import com.uc.common.util.thread.TaskScheduler;


/**
 * The signed-in user's message box: unread counts by message type, the newest follow feed and whether an app
 * upgrade waits, as live values the home screen's badges observe. Types 1 and 4 are follows; the others (comments,
 * likes, ...) make the number on the badge.
 */
public class MessageBoxManager {

    private static final long REFRESH_INTERVAL = 60 * 1000L;
    private static final String KEY_UPGRADE_SEEN = "message_upgrade_seen_version";
    private static final MessageBoxManager sInstance = new MessageBoxManager();

    /** Unread messages other than follows. */
    public final MutableLiveData<Integer> unreadLiveData = new MutableLiveData<>();
    /** All unread messages, follows too: what observeUnreadCount reports. */
    final MutableLiveData<Integer> mAllUnreadLiveData = new MutableLiveData<>();
    /** The id of the newest follow feed. */
    public final MutableLiveData<String> followFeedLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> upgradeLiveData = new MutableLiveData<>();
    /** The time of the newest unread message. */
    public long newestMessageTime;
    /** The next refresh, scheduled by refresh(). */
    public Runnable refreshTask;
    private SparseIntArray mUnreadCounts = new SparseIntArray();
    /** The user the values belong to. */
    private String mUserId;

    public static MessageBoxManager getInstance() {
        return sInstance;
    }

    public void observeUnreadCount(LifecycleOwner owner, Observer<Integer> observer) {
        mAllUnreadLiveData.observe(owner, observer);
    }

    public void observeUpgrade(LifecycleOwner owner, Observer<Boolean> observer) {
        upgradeLiveData.observe(owner, observer);
    }

    /** Fetches the newest follow feed, and refreshes everything again every minute until refreshTask is removed. */
    public void refresh() {
        if (refreshTask != null) {
            TaskScheduler.removeCallbacks(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshUnreadCount();
                refresh();
            }
        };
        TaskScheduler.postDelayed(2, refreshTask, REFRESH_INTERVAL);
        String userId = currentUser();
        if (userId == null) {
            return;
        }
        ApiCall.post(ApiPath.FOLLOW_FEED, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status == 200000) {
                    followFeedLiveData.setValue(data.getString("feedId"));
                }
            }
        });
    }

    public void refreshUnreadCount() {
        String userId = currentUser();
        if (userId == null) {
            return;
        }
        ApiCall.post(ApiPath.MESSAGE_UNREAD, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status != 200000) {
                    return;
                }
                SparseIntArray counts = new SparseIntArray();
                JSONObject byType = data.getJSONObject("counts");
                for (String type : byType.keySet()) {
                    counts.put(Integer.parseInt(type), byType.getIntValue(type));
                }
                onUnread(counts, data.getLongValue("newestTime"));
            }
        });
    }

    /** The signed-in user; when another than before, the values of the one before are dropped first. */
    private String currentUser() {
        String userId = AccountManager.getInstance().getAccountId();
        if (userId == null ? mUserId != null : !userId.equals(mUserId)) {
            mUserId = userId;
            onUnread(new SparseIntArray(), 0);
            followFeedLiveData.setValue(null);
        }
        return userId;
    }

    void onUnread(SparseIntArray counts, long newestTime) {
        mUnreadCounts = counts;
        newestMessageTime = newestTime;
        int all = 0;
        for (int i = 0; i < counts.size(); i++) {
            all += counts.valueAt(i);
        }
        unreadLiveData.setValue(all - counts.get(1) - counts.get(4));
        mAllUnreadLiveData.setValue(all);
    }

    public int getUnreadCount(int type) {
        return mUnreadCounts.get(type);
    }

    /** Whether the newest follow feed is another than the one last seen. */
    public boolean hasNewFollowFeed(String lastSeenId) {
        String newest = followFeedLiveData.getValue();
        return newest != null && !newest.isEmpty() && !newest.equals(lastSeenId);
    }

    /** Whether a newer version of the app waits and its message has not been cleared. */
    public boolean hasUpgradeMessage() {
        return UpgradeChecker.hasNewVersion() && !UpgradeChecker.getNewestVersion().equals(
                SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).getString(KEY_UPGRADE_SEEN, null));
    }

    public void clearUpgradeMessage() {
        SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).putString(KEY_UPGRADE_SEEN, UpgradeChecker.getNewestVersion());
        upgradeLiveData.setValue(false);
    }
}
