package com.elrinix.chang.features.messagebox;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.util.SparseIntArray;

/**
 * The signed-in user's message box: unread counts by message type, the newest follow feed and whether an app
 * upgrade waits, as live values the home screen's badges observe.
 */
public class MessageBoxManager {

    private static final MessageBoxManager sInstance = new MessageBoxManager();

    public final MutableLiveData<Integer> unreadLiveData = new MutableLiveData<>();
    /** The id of the newest follow feed. */
    public final MutableLiveData<String> followFeedLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> upgradeLiveData = new MutableLiveData<>();
    /** The time of the newest unread message. */
    public long newestMessageTime;
    /** The pending refresh, if one is scheduled. */
    public Runnable refreshTask;
    private final SparseIntArray mUnreadCounts = new SparseIntArray();

    public static MessageBoxManager getInstance() {
        return sInstance;
    }

    public void observeUnreadCount(LifecycleOwner owner, Observer<Integer> observer) {
        unreadLiveData.observe(owner, observer);
    }

    public void observeUpgrade(LifecycleOwner owner, Observer<Boolean> observer) {
        upgradeLiveData.observe(owner, observer);
    }

    public void refresh() {
    }

    public void refreshUnreadCount() {
    }

    public int getUnreadCount(int type) {
        return mUnreadCounts.get(type);
    }

    /** Whether the newest follow feed is another than the one last seen. */
    public boolean hasNewFollowFeed(String lastSeenId) {
        String newest = followFeedLiveData.getValue();
        return newest != null && !newest.isEmpty() && !newest.equals(lastSeenId);
    }

    public boolean hasUpgradeMessage() {
        return Boolean.TRUE.equals(upgradeLiveData.getValue());
    }

    public void clearUpgradeMessage() {
        upgradeLiveData.setValue(false);
    }
}
