/*
 * Drives the home screen's room panel from two server calls. ROOM_BANNERS fills mBannerEntityList,
 * which a one-second task counts down and redraws as rows of text. ONLINE_USERS fills a snapping
 * horizontal list PAGE_SIZE users at a time, and mUserCursor carries the paging position between
 * calls. The user adapter is built on the first user answer and needs the solo panel's card
 * adapter, so the view must sit in an Activity whose layout holds R.id.solo_game_panel. refresh()
 * starts both calls; onPause() stops the count-down until the next refresh.
 */
package com.elrinix.chang;

import android.app.Activity;
import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.features.onlineuser.OnlineUserAdapter;
import com.elrinix.chang.features.onlineuser.OnlineUserEntity;
import com.elrinix.chang.features.onlineuser.RoomBannerEntity;
import com.elrinix.chang.features.solo.MainSoloView;
import com.elrinix.chang.room.RoomHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's room panel: the banners of rooms starting (counting down to their start), the users online
 * now a page at a time, and joining, creating and one-key singing (its buttons go to MainActivity.onBtnClick).
 */
public class MainRoomView extends LinearLayout implements OnlineUserAdapter.IRefreshUserCallback {

    private static final int PAGE_SIZE = 4;

    private final List<RoomBannerEntity> mBannerEntityList = new ArrayList<>();
    private RoomHandler mRoomHandler;
    private LinearLayout mBannerLayout;
    private RecyclerView mUserListView;
    private OnlineUserAdapter mAdapter;
    /** Where the next page of online users starts; empty for the first page. */
    private String mUserCursor = "";

    /**
     * Each second this takes 1000 ms off every banner, never going below zero, rebuilds the rows
     * and reposts itself. It runs until refresh or onPause removes it.
     */
    private final Runnable mCountDownTask = new Runnable() {
        @Override
        public void run() {
            for (RoomBannerEntity banner : mBannerEntityList) {
                banner.getExtra().countDownTime = Math.max(0, banner.getExtra().countDownTime - 1000);
            }
            showBanners();
            postDelayed(this, 1000);
        }
    };

    public MainRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBannerLayout = findViewById(R.id.room_banner_list);
        mUserListView = findViewById(R.id.online_user_list);
        // Horizontal, so the PagerSnapHelper attached on the first answer moves through the users
        // one at a time.
        mUserListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setRoomHandler(RoomHandler roomHandler) {
        mRoomHandler = roomHandler;
    }

    /** Reloads the banners and the online users. */
    public void refresh() {
        ApiCall.post(ApiPath.ROOM_BANNERS, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                // Any other status, including -1 when the server could not be reached, leaves the
                // banners and their count-down as they were.
                if (status != 200000) {
                    return;
                }
                mBannerEntityList.clear();
                mBannerEntityList.addAll(data.getJSONArray("list").toJavaList(RoomBannerEntity.class));
                // Removing the task first keeps only one count-down queued, so repeated refreshes
                // don't make the clock tick several times a second.
                removeCallbacks(mCountDownTask);
                showBanners();
                postDelayed(mCountDownTask, 1000);
            }
        });
        refreshOnlineUsers();
    }

    /** Loads the first page of the online users. */
    public void refreshOnlineUsers() {
        loadOnlineUsers("");
    }

    /** The list was paged onto its footer: the next page joins the list. */
    @Override
    public void onRefresh() {
        loadOnlineUsers(mUserCursor);
    }

    private void loadOnlineUsers(final String cursor) {
        ApiCall.post(ApiPath.ONLINE_USERS, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                // Built on the first answer whatever its status, so the failure path below can
                // still show a list; later answers reuse it.
                if (mAdapter == null) {
                    PagerSnapHelper snapHelper = new PagerSnapHelper();
                    snapHelper.attachToRecyclerView(mUserListView);
                    MainSoloView soloView = ((Activity) getContext()).findViewById(R.id.solo_game_panel);
                    mAdapter = new OnlineUserAdapter(getContext(), MainRoomView.this, mUserListView,
                            soloView.getSoloCardAdapter(), snapHelper);
                    mUserListView.setAdapter(mAdapter);
                }
                List<OnlineUserEntity> users = new ArrayList<>();
                // The current users are kept when a later page is being appended or when the call
                // failed. A successful first-page load (empty cursor, 200000) starts from an empty
                // list and replaces them. On the very first answer userList is still null, so
                // nothing is copied.
                if ((!cursor.isEmpty() || status != 200000) && mAdapter.userList != null) {
                    users.addAll(mAdapter.userList);
                }
                if (status == 200000) {
                    for (OnlineUserEntity user : data.getJSONArray("list").toJavaList(OnlineUserEntity.class)) {
                        // Relies on OnlineUserEntity's equals, so a page that overlaps the one
                        // before it adds no duplicates.
                        if (!users.contains(user)) {
                            users.add(user);
                        }
                    }
                    // After the last page, paging on starts again from the first.
                    mUserCursor = data.getBooleanValue("hasMore") ? data.getString("cursor") : "";
                }
                showOnlineUsers(users);
            }
        }, "cursor", cursor, "size", PAGE_SIZE);
    }

    private void showOnlineUsers(List<OnlineUserEntity> users) {
        List<OnlineUserEntity> old = mAdapter.userList;
        mAdapter.userList = users;
        // The refreshing flag is cleared and the spinner stopped whatever the outcome, including a
        // failed call.
        mAdapter.isRefreshing = false;
        if (mAdapter.loadingDrawable != null) {
            mAdapter.loadingDrawable.stop();
        }
        if (old == null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        // With no previous list, the adapter is redrawn whole. Otherwise DiffUtil compares the old
        // and new lists and sends only the changed items.
        DiffUtil.calculateDiff(mAdapter.new DiffCallBack(old, users)).dispatchUpdatesTo(mAdapter);
        // The footer goes back from its spinner to its tips.
        mAdapter.notifyItemChanged(users.size());
    }

    private void showBanners() {
        // Rows are rebuilt from scratch on every tick, so each click listener holds the banner
        // object current at that moment.
        mBannerLayout.removeAllViews();
        for (final RoomBannerEntity banner : mBannerEntityList) {
            TextView view = new TextView(getContext());
            // Whole seconds left, shown as minutes and seconds. For example, 125000 ms gives left
            // 125, shown as 2 and 5. Under 1000 ms, left is 0 and the banner reads as on now.
            long left = banner.getExtra().getCountDownTime() / 1000;
            view.setText(left > 0 ? getContext().getString(R.string.room_banner_count_down, banner.title, left / 60, left % 60)
                    : getContext().getString(R.string.room_banner_on_now, banner.title));
            // setPadding takes pixels, so these 8 are not scaled for screen density.
            view.setPadding(0, 8, 0, 8);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toBannerContentPage(banner);
                }
            });
            mBannerLayout.addView(view);
        }
    }

    /** The panel is out of sight: the count-down stops, and so does a clip playing. */
    public void onPause() {
        removeCallbacks(mCountDownTask);
        if (mAdapter != null) {
            // A null adapter means no user answer has arrived yet, so there is nothing to stop.
            mAdapter.onVisibleChanged(false);
        }
    }

    public void hideOnekey() {
        findViewById(R.id.icon_onekey_sing).setVisibility(INVISIBLE);
    }

    /** Brings the one-key singing icon in. */
    public void startAnimation() {
        View icon = findViewById(R.id.icon_onekey_sing);
        // Starting at zero scale makes the icon grow to full size over 300 ms instead of appearing
        // at once.
        icon.setScaleX(0f);
        icon.setScaleY(0f);
        icon.setVisibility(VISIBLE);
        icon.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    public List<RoomBannerEntity> getBannerEntityList() {
        // The live list, not a copy; the next successful refresh clears and refills it.
        return mBannerEntityList;
    }

    /** Enters the banner's room. */
    public void toBannerContentPage(RoomBannerEntity banner) {
        // setRoomHandler must have been called first. "banner" is passed as the third argument of
        // enterRoom.
        mRoomHandler.enterRoom((Activity) getContext(), banner.getExtra().getRoomId(), "banner");
    }
}
