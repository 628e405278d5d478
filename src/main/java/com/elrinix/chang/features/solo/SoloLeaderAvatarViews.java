/*
 * Looks up three avatar images, their group and an empty view inside the given container, and
 * loads a fallback avatar from its resources. setEmptyState then shows either the group or the
 * empty view.
 */
package com.elrinix.chang.features.solo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.elrinix.chang.R;

/**
 * The avatars of a song's first three lead singers on a result, or its empty state when there are none.
 */
public class SoloLeaderAvatarViews {

    public final ImageView firstAvatar;
    public final ImageView secondAvatar;
    public final ImageView thirdAvatar;
    public final Drawable defaultAvatar;
    public LeadingSingerInfo firstSinger;
    private final View mAvatars;
    private final View mEmptyView;

    /**
     * The container must hold all five ids, since findViewById gives null for a missing one.
     */
    public SoloLeaderAvatarViews(View container) {
        firstAvatar = (ImageView) container.findViewById(R.id.solo_leader_avatar_1);
        secondAvatar = (ImageView) container.findViewById(R.id.solo_leader_avatar_2);
        thirdAvatar = (ImageView) container.findViewById(R.id.solo_leader_avatar_3);
        mAvatars = container.findViewById(R.id.solo_leader_avatars);
        mEmptyView = container.findViewById(R.id.solo_leader_empty);
        defaultAvatar = container.getResources().getDrawable(R.drawable.avatar_default);
    }

    /**
     * After each call exactly one of the two views is visible; GONE keeps the hidden one out of
     * layout.
     */
    public void setEmptyState(boolean empty) {
        mAvatars.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
