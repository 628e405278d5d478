/*
 * Drives a horizontally paged list of online-user cards followed by one footer page, and paging
 * onto that footer starts the spinner and asks the owner for a refresh. Each card shows a user's
 * avatar, name, gender and status, a like toggle and a play control for the first audio clip, and
 * an invite button that becomes a 60-step countdown bar while an outgoing invite record still has
 * time left. One ChangMusicPlayer field is shared by all cards. Binding, recycling, detaching,
 * page selection and loss of visibility all release it, and each new play releases the previous
 * one first. The constructor hooks a snap-page scroll listener onto the RecyclerView and registers
 * ackListener with the InvitationClient singleton, asserting the main thread first.
 */
package com.elrinix.chang.features.onlineuser;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.account.page.listener.TrackedClickListener;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.base.player.ChangMusicPlayer;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.base.utils.collection.FastClickChecker;
import com.elrinix.chang.common.widget.ChangRichTextView;
import com.elrinix.chang.features.components.LikeFloatAnimateView;
import com.elrinix.chang.features.components.UserListSongPlayView;
import com.elrinix.chang.features.solo.SnapPageChangeListener;
import com.elrinix.chang.features.solo.SoloCardAdapter;
import com.elrinix.chang.features.solo.interact.ClipOpInfo;
import com.elrinix.chang.features.solo.interact.ClipOpManager;
import com.elrinix.chang.invitation.InvitationClient;
import com.elrinix.chang.invitation.InvitationTracker;
import com.elrinix.chang.invitation.bean.InvitationAckInfo;
import com.elrinix.chang.invitation.bean.InvitationInfo;
import com.elrinix.chang.invitation.bean.UserInfo;
import com.elrinix.chang.invitation.channel.AbsInvitationChannel;
import com.elrinix.chang.invitation.store.InviteRecordStore;
import com.elrinix.xlib.log.AppLogger;
import com.elrinix.xlib.widget.dialog.loading.LoadingDrawable;
import com.elrinix.xlib.widget.dialog.loading.LoadingRenderer;
import com.uc.common.util.device.DeviceUtil;
import com.uc.common.util.display.DensityUtil;
import com.uc.common.util.lang.AssertUtil;
import com.uc.common.util.net.URLUtil;
import com.uc.common.util.text.StringUtil;
import com.uc.common.util.url.UrlFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions 0 to userList.size()-1 are cards and the last position is the footer. Item type 1 is a
 * plain card, 3 a card whose first clip has a description, and 2 the footer.
 */
public class OnlineUserAdapter extends RecyclerView.Adapter implements UserListSongPlayView.OnVisibleListener {
    public static final String[] PRESET_IDS = {"706281424", "706281408", "706281453"};
    /**
     * Read on every bind, and its size decides which position is the footer. The adapter itself
     * removes an entry when an invite returns 400035.
     */
    public List<OnlineUserEntity> userList;

    /**
     * Footer spinner drawable, replaced by a new instance each time the footer is paged onto.
     */
    public LoadingDrawable loadingDrawable;

    /**
     * The one player for all cards, or null when nothing is loaded. stopPlayer releases it and
     * sets it back to null.
     */
    ChangMusicPlayer musicPlayer;
    /**
     * Play view of the card that started musicPlayer. It tells a resume on the same card apart
     * from a play on another card.
     */
    private UserListSongPlayView playerView;
    Context context;
    private IRefreshUserCallback refreshCallback;
    private RecyclerView recyclerView;
    private RefreshViewHolder refreshHolder;
    /**
     * Supplies songSheet.albumBackgroundUrl, the list of card background images.
     */
    private SoloCardAdapter soloAdapter;

    /**
     * Set just before refreshCallback.onRefresh is called. While it is true, later moves onto the
     * footer only restart the spinner.
     */
    public boolean isRefreshing = false;

    /**
     * Read by the player listener on state 0: when true, a freshly created player starts at once.
     * It is set after each startPlay from a play click.
     */
    boolean autoPlay = false;

    /**
     * Whether the like icon under the float animation is shown; applyVisibility turns it into
     * VISIBLE or INVISIBLE.
     */
    boolean likeIconVisible = true;

    /**
     * Runs when an invitation ack arrives and redraws only the sender's card, so the rebind reads
     * its invite state again from the record cache.
     */
    public InvitationClient.OnInvitationAckListener ackListener = new InvitationClient.OnInvitationAckListener() {
        @Override
        public final void onAckReceived(InvitationAckInfo invitationAckInfo) {
            String userId = invitationAckInfo.getSender().getUserId();
            int position = -1;
            // Linear scan for the first entry whose user id matches the ack sender. Only that
            // position is refreshed. position stays -1 when the list is empty or has no match.
            if (!OnlineUserAdapter.this.userList.isEmpty()) {
                int index = 0;
                while (true) {
                    if (index >= OnlineUserAdapter.this.userList.size()) {
                        break;
                    }
                    if (OnlineUserAdapter.this.userList.get(index).userInfo != null
                            && StringUtil.equals(userId, OnlineUserAdapter.this.userList.get(index).userInfo.userId)) {
                        position = index;
                        break;
                    }
                    index++;
                }
            }
            OnlineUserAdapter.this.notifyItemChanged(position);
        }
    };

    /**
     * Footer views captured when the footer is bound. They stay null until that first bind, and
     * onPageChanged reads them.
     */
    ImageView loadingView;

    TextView refreshTipsView;

    /**
     * Single float animation view, created on the first like.
     */
    private LikeFloatAnimateView likeAnimateView;

    /**
     * The icon the float view currently covers, hidden or shown by the listener callbacks.
     */
    private View likeIconView;

    /**
     * Implemented by the owner to load more users when the footer is reached.
     */
    public interface IRefreshUserCallback {
        void onRefresh();
    }

    /**
     * Holds one holder's countdown Runnable so it can be removed later. Because it uses the
     * no-argument Handler constructor, it posts to the looper of the thread that calls
     * updateInviteState.
     */
    final class ProgressHandler extends Handler {

        /**
         * Set right after construction in updateInviteState; removeCallbacks uses it to cancel the
         * pending tick.
         */
        Runnable countdownTask;

        OnlineUserViewHolder holder;

        public ProgressHandler(OnlineUserViewHolder onlineUserViewHolder) {
            this.holder = onlineUserViewHolder;
        }
    }

    /**
     * Footer page: a loading image shown while refreshing and a tips text shown otherwise.
     */
    public class RefreshViewHolder extends RecyclerView.ViewHolder {
        private ImageView loadingIv;
        private TextView refreshTips;

        public RefreshViewHolder(View view) {
            super(view);
            this.loadingIv = (ImageView) view.findViewById(R.id.loading_ani_iv);
            this.refreshTips = (TextView) view.findViewById(R.id.refresh_tips_tv);
        }
    }

    /**
     * Views of one user card. progressHandler is non-null from the moment a countdown starts until
     * the holder is recycled.
     */
    public class OnlineUserViewHolder extends RecyclerView.ViewHolder {
        ProgressHandler progressHandler;
        private TextView userNameTv;

        private ImageView avatarIv;

        public UserListSongPlayView songPlayView;

        public TextView songNameTv;

        TextView inviteBtn;

        ProgressBar progressBar;

        private ImageView genderIcon;

        private ImageView likeIcon;

        private TextView statusTv;

        public OnlineUserViewHolder(View view) {
            super(view);
            this.userNameTv = (TextView) view.findViewById(R.id.user_name);
            this.avatarIv = (ImageView) view.findViewById(R.id.user_avatar);
            this.songPlayView = (UserListSongPlayView) view.findViewById(R.id.view_audio_song_play);
            this.songPlayView.setBackground(OnlineUserAdapter.this.context.getResources().getDrawable(R.drawable.user_list_song_play_bg));
            this.inviteBtn = (TextView) view.findViewById(R.id.invite_user_btn);
            this.songNameTv = (TextView) view.findViewById(R.id.song_name_tv);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_tv);
            // Starts empty; updateInviteState sets its max and progress when a cooldown is active.
            this.progressBar.setProgress(0);
            this.genderIcon = (ImageView) view.findViewById(R.id.gener_icon);
            this.likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            this.statusTv = (TextView) view.findViewById(R.id.user_status_view);
        }
    }

    /**
     * Holder for type 3, which adds the clip description text.
     */
    public class OnlineUserViewWithHolder extends OnlineUserViewHolder {
        private ChangRichTextView shuoshuoTv;

        public OnlineUserViewWithHolder(View view) {
            super(view);
            this.shuoshuoTv = (ChangRichTextView) view.findViewById(R.id.shuoshuo_tv);
            // Topic spans are highlighted but not clickable; the bind sets one listener on the
            // whole text view instead.
            this.shuoshuoTv.setTopicHighLightColor(Color.parseColor("#F7C402"));
            this.shuoshuoTv.setSpansClickable(false);
        }
    }

    /**
     * Compares two user lists for DiffUtil. Identity uses OnlineUserEntity.equals, and content
     * compares only the avatar URL and the status, so a change to the name or the clip alone does
     * not count as changed content.
     */
    public class DiffCallBack extends DiffUtil.Callback {
        private List<OnlineUserEntity> newList;
        private List<OnlineUserEntity> oldList;

        public DiffCallBack(List<OnlineUserEntity> oldList, List<OnlineUserEntity> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty, so diffing from or to null gives only inserts or only
            // removals.
            if (this.oldList != null) {
                return this.oldList.size();
            }
            return 0;
        }

        @Override
        public int getNewListSize() {
            if (this.newList != null) {
                return this.newList.size();
            }
            return 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            OnlineUserEntity newUser = this.newList.get(newItemPosition);
            OnlineUserEntity oldUser = this.oldList.get(oldItemPosition);
            // A null entry on either side never matches, so DiffUtil treats it as one item removed
            // and another inserted.
            if (newUser == null || oldUser == null) {
                return false;
            }
            return oldUser.equals(newUser);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            OnlineUserEntity newUser = this.newList.get(newItemPosition);
            OnlineUserEntity oldUser = this.oldList.get(oldItemPosition);
            if (newUser == null || oldUser == null) {
                return false;
            }
            // Example: the same avatar with status going from 1 to 2 returns false, so the card is
            // rebound and shows the singing state.
            return StringUtil.equals(oldUser.userInfo.userAvatar, newUser.userInfo.userAvatar) && oldUser.userInfo.userStatus == newUser.userInfo.userStatus;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Types 1 and 3 are cards. Any other type, which getItemViewType gives only as 2, builds
        // the footer and keeps it in refreshHolder.
        if (viewType == 1) {
            return new OnlineUserViewHolder(LayoutInflater.from(this.context).inflate(R.layout.online_user_item_layout, viewGroup, false));
        }
        if (viewType == 3) {
            return new OnlineUserViewWithHolder(LayoutInflater.from(this.context).inflate(R.layout.online_user_item_with_shuoshuo_layout, viewGroup, false));
        }
        this.refreshHolder = new RefreshViewHolder(LayoutInflater.from(this.context).inflate(R.layout.online_user_refresh_view, viewGroup, false));
        return this.refreshHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last user are the footer; with getItemCount at size+1 this is only
        // the position equal to size.
        if (position >= this.userList.size()) {
            return 2;
        }
        OnlineUserEntity onlineUserEntity = this.userList.get(position);
        // Only the first clip is checked. Example: an empty clip list gives 1, and a first clip
        // with a non-empty audioDesc gives 3.
        return (CollectionUtil.isEmpty(onlineUserEntity.getUgcClips()) || StringUtil.isEmpty(onlineUserEntity.getUgcClips().get(0).audioDesc)) ? 1 : 3;
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        // Only becoming invisible stops playback; becoming visible does nothing.
        if (visible) {
            return;
        }
        stopPlayer();
    }

    /**
     * Dropping the reference means the next play click builds a fresh player through startPlay.
     */
    private void stopPlayer() {
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        // A card leaving the window stops the shared player even when a different card started it.
        stopPlayer();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        stopPlayer();
        if (viewHolder instanceof OnlineUserViewHolder) {
            OnlineUserViewHolder onlineUserViewHolder = (OnlineUserViewHolder) viewHolder;
            // The invite button goes back to its default so the next bind starts from a clean
            // state.
            resetInviteButton(onlineUserViewHolder);
            // Cancels the holder's pending countdown tick and drops the handler so the recycled
            // view carries no countdown into its next user.
            if (onlineUserViewHolder.progressHandler != null && onlineUserViewHolder.progressHandler.holder.equals(viewHolder)) {
                onlineUserViewHolder.progressHandler.removeCallbacks(onlineUserViewHolder.progressHandler.countdownTask);
                onlineUserViewHolder.progressHandler = null;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof OnlineUserViewHolder) {
            // Playback stops on every card bind, since the holder may now show another user.
            stopPlayer();
            final OnlineUserViewHolder onlineUserViewHolder = (OnlineUserViewHolder) viewHolder;
            // Reset first; updateInviteState further down may then turn the button into a
            // countdown.
            resetInviteButton(onlineUserViewHolder);
            final OnlineUserEntity onlineUserEntity = this.userList.get(position);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            // Each card is 70 dp narrower than the screen. Example: on a 1080 px screen where 70
            // dp is 210 px, the card is 870 px wide.
            layoutParams.width = DeviceUtil.getScreenWidth() - DensityUtil.dpToPx(70.0F);
            viewHolder.itemView.setLayoutParams(layoutParams);
            final OnlineUserEntity.OnlineUserInfo userInfo = onlineUserEntity.getUserInfo();
            if (userInfo != null) {
                // Avatar loads at 54 dp, circle-cropped, with the default avatar as placeholder.
                ImageLoadBuilder.load(userInfo.userAvatar, DensityUtil.dpToPx(54.0F))
                        .placeholder(AppContextHolder.getContext().getDrawable(R.drawable.avatar_default)).circleCrop().into(onlineUserViewHolder.avatarIv, null);
                String userName = userInfo.userName;
                // An empty name falls back to a string resource.
                String displayName = StringUtil.isEmpty(userName) ? this.context.getResources().getString(R.string.nickname_reset) : userName;
                onlineUserViewHolder.userNameTv.setText(displayName);
                // Any gender value other than "male" shows the girl icon.
                if (StringUtil.equals(onlineUserEntity.getUserInfo().gender, "male")) {
                    onlineUserViewHolder.genderIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_boy));
                } else {
                    onlineUserViewHolder.genderIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_girl));
                }
                onlineUserViewHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Map<String, String> map = new HashMap<>();
                        map.put("spm", "yaya.rmentry.feeduser.avatar");
                        map.put("is_owner", "0");
                        InvitationTracker.trackClick(map);
                        // Opens the detail page of the userId captured at bind time.
                        RocketsRouter.open(URLUtil.buildUrl("me_detail", "query_id", userInfo.userId));
                    }
                });
                // Redraws the button from the invite record cache, so a cooldown started earlier
                // survives rebinding and scrolling.
                updateInviteState(onlineUserViewHolder, userInfo.userId);
                onlineUserViewHolder.inviteBtn.setOnClickListener(new TrackedClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Disabled at once, so the button takes no further taps while the request
                        // runs.
                        onlineUserViewHolder.inviteBtn.setEnabled(false);
                        Map<String, String> map = new HashMap<>();
                        map.put("spm", "yaya.rmentry.feeduser.invite");
                        map.put("uid", onlineUserEntity.userInfo.userId);
                        // Status 2 is the singing state and is tracked as follow; any other status
                        // is tracked as invite.
                        map.put("type", onlineUserEntity.userInfo.userStatus == 2 ? "follow" : "invite");
                        InvitationTracker.trackClick(map);
                        UserInfo inviteeInfo = new UserInfo();
                        inviteeInfo.setUserId(onlineUserEntity.userInfo.userId);
                        inviteeInfo.setUserName(onlineUserEntity.userInfo.userName);
                        inviteeInfo.setUserAvatar(onlineUserEntity.userInfo.userAvatar);
                        InvitationClient.getInstance().invite(inviteeInfo, false, new AbsInvitationChannel.InvitationSentCallback() {
                            @Override
                            public final void onInvitationSentResult(InvitationInfo invitationInfo, int resultCode) {
                                // On code 200000, only a user with status 1 has a countdown
                                // started from the new record. For any other status the button
                                // stays as the click left it, disabled.
                                if (resultCode == 200000) {
                                    if (onlineUserEntity.userInfo.userStatus == 1) {
                                        OnlineUserAdapter.this.updateInviteState(onlineUserViewHolder, onlineUserEntity.userInfo.userId);
                                        return;
                                    }
                                } else {
                                    // On failure the button is restored. A card showing the join
                                    // text keeps that text, because resetInviteButton alone would
                                    // switch it to the invite text.
                                    if (StringUtil.equals(onlineUserViewHolder.inviteBtn.getText().toString(),
                                            OnlineUserAdapter.this.context.getString(R.string.join_person_btn_tips))) {
                                        OnlineUserAdapter.this.restoreInviteButton(onlineUserViewHolder,
                                                OnlineUserAdapter.this.context.getString(R.string.join_person_btn_tips));
                                    } else {
                                        OnlineUserAdapter.this.resetInviteButton(onlineUserViewHolder);
                                    }
                                    // Code 400035 removes this user from the list and redraws
                                    // everything, so the footer moves one position earlier.
                                    if (resultCode == 400035 && OnlineUserAdapter.this.userList != null) {
                                        OnlineUserAdapter.this.userList.remove(onlineUserEntity);
                                        OnlineUserAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }, "enter_room"));
            }
            // Status 2 shows the singing badge and the join text. Any other status, or a null
            // userInfo, shows the online badge and the invite text.
            if (userInfo != null && userInfo.userStatus == 2) {
                onlineUserViewHolder.statusTv.setText(this.context.getString(R.string.person_status_singing));
                onlineUserViewHolder.statusTv.setBackground(this.context.getResources().getDrawable(R.drawable.bg_5_df4848));
                onlineUserViewHolder.inviteBtn.setText(this.context.getString(R.string.join_person_btn_tips));
            } else {
                onlineUserViewHolder.statusTv.setBackground(this.context.getResources().getDrawable(R.drawable.bg_5_24aa42));
                onlineUserViewHolder.statusTv.setText(this.context.getString(R.string.person_status_online));
                onlineUserViewHolder.inviteBtn.setText(this.context.getString(R.string.invite_btn_tips));
            }
            String backgroundUrl;
            // Backgrounds cycle through the song sheet's list by position. Example: with 3 URLs,
            // position 4 uses index 1. With no list, the URL is null and only the placeholder
            // drawable is given.
            if (this.soloAdapter.songSheet != null && this.soloAdapter.songSheet.albumBackgroundUrl != null
                    && !this.soloAdapter.songSheet.albumBackgroundUrl.isEmpty()) {
                int index = position % this.soloAdapter.songSheet.albumBackgroundUrl.size();
                backgroundUrl = this.soloAdapter.songSheet.albumBackgroundUrl.get(index);
            } else {
                backgroundUrl = null;
            }
            ImageLoadBuilder.load(backgroundUrl, DensityUtil.dpToPx(286.0F), DensityUtil.dpToPx(170.0F))
                    .placeholder(this.context.getResources().getDrawable(R.drawable.user_card_default_bg)).centerCrop().with(this.context).into(onlineUserViewHolder.itemView, null);
            final List<OnlineUserEntity.UgcClips> ugcClips = onlineUserEntity.getUgcClips();
            if (!CollectionUtil.isEmpty(ugcClips)) {
                // Only the first clip is shown, liked and played; later clips are ignored.
                onlineUserViewHolder.songPlayView.setPlayWorkStatus(true);
                onlineUserViewHolder.songNameTv.setText(ugcClips.get(0).artist + "-" + ugcClips.get(0).songName);
                onlineUserViewHolder.likeIcon.setVisibility(View.VISIBLE);
                // likeStatus 1 draws the liked icon; any other value draws the unliked one.
                if (ugcClips.get(0).likeStatus == 1) {
                    onlineUserViewHolder.likeIcon.setImageResource(R.drawable.ic_solo_card_liked);
                } else {
                    onlineUserViewHolder.likeIcon.setImageResource(R.drawable.ic_solo_card_like);
                }
                onlineUserViewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The float animation plays only for a like, not for an unlike.
                        if (ugcClips.get(0).likeStatus == 0) {
                            OnlineUserAdapter.this.playLikeAnimation(onlineUserViewHolder.likeIcon);
                        }
                        if (userInfo != null) {
                            final OnlineUserEntity.UgcClips clips = ugcClips.get(0);
                            ClipOpInfo clipOpInfo = new ClipOpInfo();
                            clipOpInfo.likeStatus = clips.likeStatus;
                            clipOpInfo.itemId = clips.audioId;
                            clipOpInfo.likeCount = clips.likeCount;
                            // The request sends the current status and count. The operation value
                            // is 1 when the clip is unliked (0) and 3 otherwise, and the icon
                            // changes only in onSuccess.
                            ClipOpManager.getInstance()
                                    .operate("feeduser", ClipOpManager.OP_TYPE.like, clipOpInfo, userInfo.userId,
                                    clips.likeStatus == 0 ? 1 : 3, new ClipOpManager.ClipOpCallBack() {
                                @Override
                                public final void onSuccess(int likeStatus) {
                                    // The returned status is stored on the clip object itself, so
                                    // the next click and the next bind both see it.
                                    clips.likeStatus = likeStatus;
                                    if (likeStatus == 1) {
                                        onlineUserViewHolder.likeIcon.setImageResource(R.drawable.ic_solo_card_liked);
                                        return;
                                    }
                                    onlineUserViewHolder.likeIcon.setImageResource(R.drawable.ic_solo_card_like);
                                }

                                @Override
                                public final void onFail() {
                                    // On failure the old status and icon stay, and only a toast is
                                    // shown.
                                    ToastUtil.show("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                                }
                            });
                        }
                    }
                });
                // When this play view loses visibility, onVisibleChanged stops the shared player.
                onlineUserViewHolder.songPlayView.setOnVisibleListener(this);
                onlineUserViewHolder.songPlayView.setOnPlayListener(new UserListSongPlayView.OnPlayListener() {
                    @Override
                    public final void onPlayClick(boolean needPlay) {
                        // Taps that come too close together are dropped.
                        if (FastClickChecker.isFastClick()) {
                            return;
                        }
                        if (needPlay) {
                            String audioUrl = ugcClips.get(0).audioUrl;
                            if (!TextUtils.isEmpty(audioUrl)) {
                                // Resume this card's player when it still holds a media player.
                                // Otherwise create one and set autoPlay so it starts once it
                                // reports state 0.
                                if (OnlineUserAdapter.this.musicPlayer != null && OnlineUserAdapter.this.musicPlayer.mediaPlayer != null
                                        && OnlineUserAdapter.this.playerView == onlineUserViewHolder.songPlayView) {
                                    OnlineUserAdapter.this.musicPlayer.start();
                                    return;
                                }
                                // Another card's clip stops first.
                                OnlineUserAdapter.this.stopPlayer();
                                OnlineUserAdapter.this.startPlay(ugcClips.get(0), UrlFormatter.format(audioUrl),
                                        onlineUserViewHolder.songPlayView);
                                OnlineUserAdapter.this.autoPlay = true;
                                return;
                            }
                            // A clip with no audio URL shows a play-failure toast instead of
                            // creating a player.
                            ToastUtil.show(AppContextHolder.getContext().getString(R.string.solo_play_fail));
                            return;
                        }
                        // A stop request releases the player, whichever card owns it.
                        if (OnlineUserAdapter.this.musicPlayer != null) {
                            OnlineUserAdapter.this.musicPlayer.release();
                            OnlineUserAdapter.this.musicPlayer = null;
                        }
                    }
                });
            } else {
                // Without clips the card shows a no-song text, a disabled play view and no like
                // icon.
                onlineUserViewHolder.songNameTv.setText(this.context.getString(R.string.no_song_tips));
                onlineUserViewHolder.songPlayView.setPlayWorkStatus(false);
                onlineUserViewHolder.likeIcon.setVisibility(View.GONE);
            }
            // A type 3 holder is bound only to positions whose first clip has a description, so
            // ugcClips.get(0) exists here.
            if (viewHolder instanceof OnlineUserViewWithHolder) {
                OnlineUserViewWithHolder withHolder = (OnlineUserViewWithHolder) viewHolder;
                String audioDesc = ugcClips.get(0).audioDesc;
                if (!StringUtil.isEmpty(audioDesc)) {
                    withHolder.shuoshuoTv.setVisibility(View.VISIBLE);
                    withHolder.shuoshuoTv.setTopicRichTextWithDowngrading(ugcClips.get(0).topic_info, audioDesc);
                    // While the description is shown, the play animation and the song name are
                    // hidden.
                    withHolder.songPlayView.hideAnimView();
                    withHolder.songNameTv.setVisibility(View.GONE);
                    withHolder.shuoshuoTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Opens the clip's detail page with a feeduser source parameter.
                            RocketsRouter.open(URLUtil.buildUrl(URLUtil.buildUrl("audio_detail", "audio_id",
                                    ugcClips.get(0).audioId), "spm_url", "feeduser"));
                        }
                    });
                    return;
                }
                withHolder.shuoshuoTv.setVisibility(View.GONE);
            }
            return;
        }
        // Binding the footer resets it to the tips state and stores its views for onPageChanged.
        RefreshViewHolder refreshViewHolder = (RefreshViewHolder) viewHolder;
        refreshViewHolder.refreshTips.setVisibility(View.VISIBLE);
        refreshViewHolder.loadingIv.setVisibility(View.GONE);
        this.loadingView = refreshViewHolder.loadingIv;
        this.refreshTipsView = refreshViewHolder.refreshTips;
    }

    public final void applyVisibility(View view) {
        // INVISIBLE keeps the icon's layout space while it is hidden during the animation.
        view.setVisibility(this.likeIconVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Default state: invite text, enabled, the yellow background and an empty bar. It is used on
     * recycle, on bind, on failure and when a countdown ends.
     */
    private void resetInviteButton(OnlineUserViewHolder onlineUserViewHolder) {
        onlineUserViewHolder.inviteBtn.setText(this.context.getString(R.string.invite_btn_tips));
        onlineUserViewHolder.inviteBtn.setEnabled(true);
        onlineUserViewHolder.inviteBtn.setBackground(this.context.getResources().getDrawable(R.drawable.bg_19_f7c402));
        onlineUserViewHolder.progressBar.setProgress(0);
        onlineUserViewHolder.progressBar.setBackground(this.context.getResources().getDrawable(R.drawable.bg_19_f7c402));
    }

    /**
     * Same as resetInviteButton, but it keeps the given text, such as the join text of a singing
     * user.
     */
    private void restoreInviteButton(OnlineUserViewHolder onlineUserViewHolder, String text) {
        onlineUserViewHolder.inviteBtn.setText(text);
        onlineUserViewHolder.inviteBtn.setEnabled(true);
        onlineUserViewHolder.inviteBtn.setBackground(this.context.getResources().getDrawable(R.drawable.bg_19_f7c402));
        onlineUserViewHolder.progressBar.setProgress(0);
        onlineUserViewHolder.progressBar.setBackground(this.context.getResources().getDrawable(R.drawable.bg_19_f7c402));
    }

    /**
     * Starts or clears the cooldown bar for one holder from the outgoing invite record of userId.
     * A missing client context, a missing record or no time left gives the default button.
     */
    private void updateInviteState(final OnlineUserViewHolder onlineUserViewHolder, String userId) {
        InviteRecordStore.InviteRecord inviteRecord;
        InvitationClient invitationClient = InvitationClient.getInstance();
        if (invitationClient.inviteContext == null) {
            AppLogger.debug("Invitation_Client", "queryOutputInviteRecord, context is null!");
            inviteRecord = null;
        } else {
            inviteRecord = invitationClient.inviteContext.outputRecordCache.get(userId);
        }
        // The countdown of an earlier call on this holder stops, so only the one shown now runs.
        if (onlineUserViewHolder.progressHandler != null) {
            onlineUserViewHolder.progressHandler.removeCallbacks(onlineUserViewHolder.progressHandler.countdownTask);
        }
        if (inviteRecord == null || (inviteRecord.getRemainingTime() <= 0)) {
            resetInviteButton(onlineUserViewHolder);
            return;
        }
        // Remaining milliseconds become whole seconds, and the bar shows the elapsed part of 60.
        // Example: 45500 ms gives 45 s and progress 15, and the bar then gains one step per second
        // until it is full. A value above 60 s gives a negative progress, which ProgressBar clamps
        // to 0.
        int remainingSeconds = (int) (inviteRecord.getRemainingTime() / 1000);
        onlineUserViewHolder.inviteBtn.setBackground(this.context.getResources().getDrawable(R.drawable.bg_19_00000000));
        onlineUserViewHolder.progressBar.setMax(60);
        onlineUserViewHolder.progressBar.setProgress(60 - remainingSeconds);
        onlineUserViewHolder.progressHandler = new ProgressHandler(onlineUserViewHolder);
        // Advances the cooldown bar once per second until it is full.
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // A dropped handler or a full bar ends the countdown and resets the button.
                // Otherwise the bar gains one step, the wait text is set, and the next tick is
                // posted 1000 ms later.
                if (onlineUserViewHolder.progressHandler == null || onlineUserViewHolder.progressBar.getProgress() >= 60) {
                    OnlineUserAdapter.this.resetInviteButton(onlineUserViewHolder);
                } else {
                    onlineUserViewHolder.progressBar.setProgress(onlineUserViewHolder.progressBar.getProgress() + 1);
                    onlineUserViewHolder.inviteBtn.setText(OnlineUserAdapter.this.context.getString(R.string.wait_tips));
                    onlineUserViewHolder.progressHandler.postDelayed(this, 1000L);
                }
            }
        };
        onlineUserViewHolder.progressHandler.countdownTask = runnable;
        // The first tick is posted without delay, so the wait text appears right away instead of
        // after one second.
        onlineUserViewHolder.progressHandler.post(runnable);
    }

    /**
     * A single float view is created lazily and reused. Its listener hides and shows the icon of
     * the latest call.
     */
    private void playLikeAnimation(final View view) {
        if (this.likeAnimateView == null) {
            this.likeAnimateView = new LikeFloatAnimateView(this.context);
            this.likeAnimateView.likeListener = new LikeFloatAnimateView.OnLikeListener() {
                @Override
                public final void onStart() {
                    OnlineUserAdapter.this.likeIconVisible = false;
                    OnlineUserAdapter.this.applyVisibility(OnlineUserAdapter.this.likeIconView);
                }

                @Override
                public final void onEnd() {
                    OnlineUserAdapter.this.likeIconVisible = true;
                    OnlineUserAdapter.this.applyVisibility(OnlineUserAdapter.this.likeIconView);
                }

                @Override
                public final void onDismiss() {
                    // It acts only while the icon is hidden, so calling it before every show does
                    // nothing when no icon is hidden.
                    if (!OnlineUserAdapter.this.likeIconVisible) {
                        OnlineUserAdapter.this.likeIconVisible = true;
                        OnlineUserAdapter.this.applyVisibility(OnlineUserAdapter.this.likeIconView);
                    }
                }
            };
        }
        // An icon still hidden by an earlier float shows again before the float moves to this one.
        this.likeAnimateView.likeListener.onDismiss();
        this.likeIconView = view;
        this.likeAnimateView.show(view);
    }

    /**
     * Creates a new player for one clip and records playView as its owner. State 0 starts playback
     * when autoPlay is set. Every other state goes to playView, which is told it is playing only
     * for state 1, and state 4 also shows a failure toast.
     */
    private void startPlay(final OnlineUserEntity.UgcClips clips, String url, final UserListSongPlayView playView) {
        this.musicPlayer = new ChangMusicPlayer();
        this.playerView = playView;
        this.musicPlayer.setOnPlayerListener(new ChangMusicPlayer.OnPlayerListener() {
            @Override
            public final void onPlayStateChanged(int state) {
                if (state == 0) {
                    if (OnlineUserAdapter.this.autoPlay) {
                        OnlineUserAdapter.this.musicPlayer.start();
                        return;
                    }
                } else {
                    if (playView != null) {
                        playView.onPlayStatusChanged(state == 1);
                    }
                    if (state == 4) {
                        ToastUtil.show(AppContextHolder.getContext().getString(R.string.solo_play_fail));
                    }
                }
            }
        });
        this.musicPlayer.statListener = new ChangMusicPlayer.StatListener() {
            @Override
            public final void onPlayStat(HashMap<String, String> map) {
                // Play statistics from the player get the clip id and the scene added, and a null
                // map is replaced with a new one first.
                if (map == null) {
                    map = new HashMap<>();
                }
                if (clips != null) {
                    map.put("audio_id", clips.audioId);
                    map.put("scene", "feeduser");
                    StatTracker.stat("play", "19999", null, map);
                }
            }
        };
        // A play_start event is sent before playback is requested.
        if (clips != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("audio_id", clips.audioId);
            map.put("scene", "feeduser");
            StatTracker.stat("play_start", "19999", null, map);
        }
        this.musicPlayer.play(AppContextHolder.getContext(), Uri.parse(url));
    }

    @Override
    public int getItemCount() {
        if (this.userList != null) {
            return this.userList.size() + 1;
        }
        return 0;
    }

    /**
     * Sets up the page listener, the solo adapter and the ack registration. The RecyclerView must
     * be non-null, since a listener is added to it at once.
     */
    public OnlineUserAdapter(Context context, IRefreshUserCallback refreshCallback, RecyclerView recyclerView, SoloCardAdapter soloCardAdapter, PagerSnapHelper pagerSnapHelper) {
        this.context = context;
        this.refreshCallback = refreshCallback;
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new SnapPageChangeListener(pagerSnapHelper) {
            @Override
            public final void onPageSelected(int currentPagePosition, View itemView) {
                // Settling on any page stops playback, so a clip does not carry over onto another
                // card.
                OnlineUserAdapter.this.stopPlayer();
            }

            @Override
            public final void onPageChanged(int fromPosition, int toPosition) {
                // Only a forward move of exactly one page onto the footer (from fromPosition to
                // fromPosition + 1) continues.
                // The footer spinner is restarted on each such move, but onRefresh fires only while
                // isRefreshing is false. This class only ever sets that flag; it never clears it.
                if (fromPosition + 1 != toPosition || toPosition != getItemCount() - 1) {
                    return;
                }
                // These views are captured when the footer is bound, as it is once paged onto.
                OnlineUserAdapter.this.refreshTipsView.setVisibility(View.GONE);
                OnlineUserAdapter.this.loadingView.setVisibility(View.VISIBLE);
                LoadingRenderer loadingRenderer = new LoadingRenderer(OnlineUserAdapter.this.context);
                OnlineUserAdapter.this.loadingDrawable = new LoadingDrawable(loadingRenderer);
                OnlineUserAdapter.this.loadingView.setImageDrawable(OnlineUserAdapter.this.loadingDrawable);
                OnlineUserAdapter.this.loadingDrawable.start();
                if (OnlineUserAdapter.this.isRefreshing) {
                    return;
                }
                OnlineUserAdapter.this.isRefreshing = true;
                OnlineUserAdapter.this.refreshCallback.onRefresh();
            }
        });
        this.soloAdapter = soloCardAdapter;
        InvitationClient invitationClient = InvitationClient.getInstance();
        // The ack listener is added only after asserting that this runs on the main thread.
        AssertUtil.assertTrue(AssertUtil.isMainThread(), null);
        invitationClient.ackListeners.add(this.ackListener);
    }
}
