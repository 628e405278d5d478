package com.elrinix.chang;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elrinix.chang.features.onlineuser.RoomBannerEntity;
import com.elrinix.chang.room.RoomHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's room panel: room banners, the users online now, and joining, creating and one-key singing
 * (its buttons go to MainActivity.onBtnClick).
 */
public class MainRoomView extends LinearLayout {

    private final List<RoomBannerEntity> mBannerEntityList = new ArrayList<>();
    private RoomHandler mRoomHandler;

    public MainRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoomHandler(RoomHandler roomHandler) {
        mRoomHandler = roomHandler;
    }

    /** Reloads the banners and the online users. */
    public void refresh() {
        refreshOnlineUsers();
    }

    public void refreshOnlineUsers() {
    }

    public void onPause() {
    }

    public void hideOnekey() {
        findViewById(R.id.icon_onekey_sing).setVisibility(INVISIBLE);
    }

    /** Brings the one-key singing icon in. */
    public void startAnimation() {
        View icon = findViewById(R.id.icon_onekey_sing);
        icon.setScaleX(0f);
        icon.setScaleY(0f);
        icon.setVisibility(VISIBLE);
        icon.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    public List<RoomBannerEntity> getBannerEntityList() {
        return mBannerEntityList;
    }

    /** Enters the banner's room. */
    public void toBannerContentPage(RoomBannerEntity banner) {
        mRoomHandler.enterRoom((Activity) getContext(), banner.getExtra().getRoomId(), "banner");
    }
}
