/*
 * Renders one published song work as a list row and keeps its like and comment counters live while
 * it is bound. onFinishInflate must run first: it looks up every child view and routes their
 * clicks through ClickListenerWrapper into onClick. onBind stores the entity and the profile
 * owner's user info, then fills the views through updateUI and showLike. It also subscribes to
 * ClipOpManager for like changes and to CommentCountManager for comment counts. onUnBind, which
 * onBind also calls first, releases the like animation and drops the comment subscription for the
 * previously bound work. Taps either act here (like, comment, share, tag playback) or go to the
 * OnItemClickListener.
 */
package com.elrinix.chang.me.detail;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.GlobalContext;
import com.elrinix.chang.base.click.listener.ClickListenerWrapper;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.login.base.IQueryCallBack;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.utils.CountFormatter;
import com.elrinix.chang.base.utils.TimeFormatUtil;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.common.widget.ChangRichTextView;
import com.elrinix.chang.features.components.LikeFloatAnimateView;
import com.elrinix.chang.features.detail.comment.CommentCountManager;
import com.elrinix.chang.features.follow.util.FollowBackgroundHelper;
import com.elrinix.chang.features.solo.accompaniment.label.LabelHelper;
import com.elrinix.chang.features.solo.accompaniment.label.LabelListLayout;
import com.elrinix.chang.features.solo.accompaniment.label.TagEntity;
import com.elrinix.chang.features.solo.accompaniment.label.UgcTagEntity;
import com.elrinix.chang.features.solo.interact.ClipOpInfo;
import com.elrinix.chang.features.solo.interact.ClipOpManager;
import com.elrinix.chang.features.solo.playback.model.PlayBackSongInfo;
import com.elrinix.chang.features.solo.playback.presenter.PlaybackHelper;
import com.elrinix.chang.features.solo.playback.presenter.ToastUtil;
import com.elrinix.chang.me.detail.list.SongWorksEntity;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongShareDialog;
import com.elrinix.chang.songsheet.SongSheetEntity;
import com.uc.common.util.display.DensityUtil;
import com.uc.common.util.net.URLUtil;
import com.uc.common.util.text.StringUtil;
import com.uc.common.util.url.UrlConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeDetailItemView extends LinearLayout implements View.OnClickListener {
    private MeDetailSongPlayView mPlayView;
    private SongWorksEntity mSongWorksEntity;
    private Observer<ClipOpInfo> mLikeDataObserver;
    private TextView mTvLike;
    private TextView mTvComment;
    private View mShareContainer;
    private TextView mTvSongName;
    private TextView mTvPublishTime;
    private ChangRichTextView mTvSongDesc;
    private LikeFloatAnimateView mLikeFloatAnimateView;
    private View mMoreView;
    private View mCommentContainer;
    /**
     * Alpha of the left like icon, from 0 (hidden while the float animation plays) to 255
     * (opaque); every icon refresh reapplies it.
     */
    private int mLikeDrawableAlpha = 255;
    private View mViewDivider;
    /**
     * Both are created lazily in showLike and mutated, so alpha changes made here do not alter the
     * shared resource state seen by other views.
     */
    private Drawable mLikedDrawable, mUnLikeDrawable;
    private LabelListLayout mLabelListLayout;
    private LinearLayout mViewSongPanel;
    /**
     * True when the bound user ID matches the logged-in account; only then is the more button
     * shown.
     */
    private boolean mIsHost = false;
    private TextView mTvOnlySelfSee;
    private IQueryCallBack.QueryUserInfo mUserInfo;
    private TextView mOriginalSongTag;
    private TextView mRecommendTag;

    private OnItemClickListener mItemListener;

    public MeDetailItemView(Context context) {
        super(context);
    }

    public MeDetailItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeDetailItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These IDs must exist in the inflated layout, since the listeners set below dereference
        // the results without null checks.
        mTvLike = findViewById(R.id.iv_like);
        mTvComment = findViewById(R.id.iv_comment);
        mShareContainer = findViewById(R.id.jl_share);
        mTvSongName = findViewById(R.id.song_name);
        mTvPublishTime = findViewById(R.id.publish_time);
        mTvSongDesc = findViewById(R.id.tv_song_desc);
        mPlayView = findViewById(R.id.view_audio_play);
        mMoreView = findViewById(R.id.more);
        mCommentContainer = findViewById(R.id.jl_comment);
        mViewDivider = findViewById(R.id.view_divider);
        mLabelListLayout = findViewById(R.id.label_list_layout);
        mViewSongPanel = findViewById(R.id.view_song_panel);
        mTvOnlySelfSee = findViewById(R.id.tv_only_self_see);
        mRecommendTag = findViewById(R.id.recomment_tag);
        mOriginalSongTag = findViewById(R.id.original_song_tag);

        mTvLike.setOnClickListener(new ClickListenerWrapper(this));
        mCommentContainer.setOnClickListener(new ClickListenerWrapper(this));
        mShareContainer.setOnClickListener(new ClickListenerWrapper(this));
        mMoreView.setOnClickListener(new ClickListenerWrapper(this));
        mPlayView.setOnClickListener(new ClickListenerWrapper(this));
        mViewSongPanel.setOnClickListener(new ClickListenerWrapper(this));
        // Only tags of tagType 1 react. Such a tap copies the bound work into a PlayBackSongInfo
        // and starts playback with the "entrance_type_song_works" entrance. Nothing happens until
        // both an entity and user info have been bound.
        mLabelListLayout.setOnLabelClickListener(new LabelListLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(View v, TagEntity entity) {
                if (entity.tagType == 1) {
                    if (mSongWorksEntity != null && mUserInfo != null) {
                        // The fields are read into locals so that one consistent snapshot is
                        // copied into the playback info.
                        SongWorksEntity songWorksEntity = mSongWorksEntity;
                        IQueryCallBack.QueryUserInfo userInfo = mUserInfo;
                        PlayBackSongInfo playBackSongInfo = new PlayBackSongInfo();
                        playBackSongInfo.userId = songWorksEntity.userId;
                        playBackSongInfo.audioId = songWorksEntity.audioId;
                        playBackSongInfo.ossId = songWorksEntity.ossId;
                        playBackSongInfo.avatarUrl = songWorksEntity.avatarUrl;
                        playBackSongInfo.nickname = songWorksEntity.nickname;
                        playBackSongInfo.audioUrl = songWorksEntity.audioUrl;
                        playBackSongInfo.audioDuration = songWorksEntity.audioDuration;
                        playBackSongInfo.songName = songWorksEntity.songName;
                        playBackSongInfo.lyric = songWorksEntity.lyric;
                        playBackSongInfo.chord = songWorksEntity.chord;
                        playBackSongInfo.beat = songWorksEntity.beat;
                        playBackSongInfo.extend_data = songWorksEntity.extend_data;
                        playBackSongInfo.segmentId = songWorksEntity.segmentId;
                        // The follow state is taken from the profile owner's info rather than from
                        // the work.
                        playBackSongInfo.followed = userInfo.hasFollowed;
                        PlaybackHelper.startPlayback(playBackSongInfo, "entrance_type_song_works");
                    }
                }
            }
        });
    }

    /**
     * A null entity leaves the previous binding, views and subscriptions untouched. A non-null one
     * is expected to have a non-null audioId, because updateUI calls hashCode on it.
     */
    public void onBind(SongWorksEntity songWorksEntity, IQueryCallBack.QueryUserInfo userInfo) {
        if (songWorksEntity == null) {
            return;
        }
        // Unbinding first unregisters the comment callback under the old work's audioId before
        // mSongWorksEntity is overwritten; otherwise the old registration could not be found by ID
        // later.
        onUnBind();
        // With no user info the empty string is compared against the account ID, so the row is
        // treated as a host row only when a user ID is present and matches.
        mIsHost = StringUtil.isEqual(userInfo != null ? userInfo.userID : "", AccountManager.getInstance().getAccountId());
        mMoreView.setVisibility(mIsHost ? View.VISIBLE : View.GONE);
        // A recycled row may have been mid-animation with the icon hidden, so the opaque value is
        // restored before showLike applies it.
        mLikeDrawableAlpha = 255;
        mSongWorksEntity = songWorksEntity;
        mUserInfo = userInfo;
        updateUI();
        // A count of 0 or below shows no number at all; for example, 0 comments gives an empty
        // label and 12 gives CountFormatter's text for 12.
        mTvComment.setText(mSongWorksEntity.commentCount > 0 ? CountFormatter.format(mSongWorksEntity.commentCount) : "");
        showLike(songWorksEntity.likeCount, songWorksEntity.likeStatus);
        // One observer is created per view and reused across binds. It ignores notifications whose
        // itemId differs from the currently bound audioId, so updates for a previously bound work
        // do not leak into this row.
        if (mLikeDataObserver == null) {
            mLikeDataObserver = new Observer<ClipOpInfo>() {
                @Override
                public void onChanged(@Nullable ClipOpInfo clipOpInfo) {
                    if (mSongWorksEntity != null && clipOpInfo != null && StringUtil.isEqual(mSongWorksEntity.audioId, clipOpInfo.itemId)) {
                        updateLikeData(clipOpInfo.likeCount, clipOpInfo.likeStatus);
                    }
                }
            };
        }
        // The current like state is handed to ClipOpManager alongside the observer, keyed by the
        // work's audioId.
        ClipOpInfo clipOpInfo = new ClipOpInfo();
        clipOpInfo.likeStatus = songWorksEntity.likeStatus;
        clipOpInfo.likeCount = songWorksEntity.likeCount;
        clipOpInfo.itemId = songWorksEntity.audioId;
        // getContext() must be a LifecycleOwner here, and an Activity for sharing; any other
        // context causes a ClassCastException.
        ClipOpManager.getInstance().observe(ClipOpManager.OP_TYPE.like, songWorksEntity.audioId, clipOpInfo, (LifecycleOwner) getContext(), mLikeDataObserver);
        CommentCountManager.Companion.getInstance().registerCallback(songWorksEntity.audioId, null, mCountCallback);
    }

    public void setDividerVisible(int visibility) {
        mViewDivider.setVisibility(visibility);
    }

    /**
     * The animation view is released and nulled, so the next like tap builds a fresh one. The
     * comment callback is unregistered only if a work was bound.
     */
    public void onUnBind() {
        if (mLikeFloatAnimateView != null) {
            mLikeFloatAnimateView.release();
            mLikeFloatAnimateView = null;
        }
        if (mSongWorksEntity != null) {
            CommentCountManager.Companion.getInstance().unregisterCallback(mSongWorksEntity.audioId, mCountCallback);
        }
    }

    /**
     * Reads only from mSongWorksEntity, so it must be called after the entity is assigned.
     */
    private void updateUI() {
        mTvSongName.setText(mSongWorksEntity.songName + " - " + mSongWorksEntity.artist);
        // A timestamp of 0 or less (unparsable or missing) clears the label instead of showing a
        // formatted time.
        long time = TimeFormatUtil.toTimestamp(mSongWorksEntity.publishTime);
        if (time > 0) {
            mTvPublishTime.setText(TimeFormatUtil.format(time));
        } else {
            mTvPublishTime.setText("");
        }
        if (StringUtil.isNotEmpty(mSongWorksEntity.audioDesc)) {
            mTvSongDesc.setTopicRichTextWithDowngrading(mSongWorksEntity.topic_info, mSongWorksEntity.audioDesc);
            mTvSongDesc.setVisibility(View.VISIBLE);
        } else {
            mTvSongDesc.setVisibility(View.GONE);
        }
        mPlayView.setSongDuration(mSongWorksEntity.audioDuration);
        // Hashing the audioId makes the same work always get the same play-area background across
        // rebinds.
        FollowBackgroundHelper.setBackgroundByHash(mPlayView.getBackgroundView(), mSongWorksEntity.audioId.hashCode());
        // Tags come from the server list in extend_data when present; otherwise they are built
        // from chord and beat. The chord-playback tag is then added when enableChordPlayback is 1,
        // and further tags are appended whenever extend_data exists. The result may be null if
        // none of these apply.
        List<TagEntity> fuzzyTagList = null;
        if (mSongWorksEntity.extend_data != null && mSongWorksEntity.extend_data.tagList != null) {
            fuzzyTagList = LabelHelper.getInstance().parseTagList(mSongWorksEntity.extend_data.tagList);
        } else if (mSongWorksEntity.chord != null || mSongWorksEntity.beat != null) {
            fuzzyTagList = LabelHelper.getInstance().createTagList(mSongWorksEntity.chord, mSongWorksEntity.beat);
        }

        if (mSongWorksEntity.extend_data != null && mSongWorksEntity.extend_data.enableChordPlayback == 1) {
            fuzzyTagList = LabelHelper.getInstance().addChordPlaybackTag(fuzzyTagList);
        }

        if (mSongWorksEntity.extend_data != null) {
            Map<String, String> extraParams = LabelHelper.buildExtraParams(mSongWorksEntity.audioId, mSongWorksEntity.segmentId, "");
            fuzzyTagList = LabelHelper.appendTags(fuzzyTagList, mSongWorksEntity.chord, mSongWorksEntity.beat, mSongWorksEntity.audioFilterType, mSongWorksEntity.extend_data, extraParams);
        }
        mLabelListLayout.setFuzzyTagList(fuzzyTagList);

        MeDetailViewHelper.showOriginalSongTag(mOriginalSongTag, mSongWorksEntity.originalSing);

        // Hidden first, so a recycled row does not keep a recommend tag from a previous work.
        mRecommendTag.setVisibility(GONE);
        if (mSongWorksEntity.extend_data != null && !CollectionUtil.isEmpty(mSongWorksEntity.extend_data.ugcTagList)) {
            // Only the first UGC tag decides whether the recommend label appears.
            UgcTagEntity ugcTagEntity = mSongWorksEntity.extend_data.ugcTagList.get(0);
            if (MeDetailViewHelper.isRecommendTag(ugcTagEntity)) {
                mRecommendTag.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecommendTag.getLayoutParams();
                // The right margin makes room for the original-song tag. It is 29dp when that tag
                // is gone and 68dp when it is shown next to the recommend tag.
                if (mOriginalSongTag.getVisibility() == GONE) {
                    params.setMargins(params.leftMargin, params.topMargin, DensityUtil.dpToPx(29.0F), params.bottomMargin);
                    mRecommendTag.setLayoutParams(params);
                } else {
                    params.setMargins(params.leftMargin, params.topMargin, DensityUtil.dpToPx(68.0F), params.bottomMargin);
                }
                mRecommendTag.setLayoutParams(params);
                mRecommendTag.setText(ugcTagEntity.name);
            }
        }

        // Status 11: the work is visible to its author only
        if (mSongWorksEntity.ugcStatus == 11) {
            // This state overrides the tag decisions made above by hiding both the recommend and
            // the original-song tags.
            mTvOnlySelfSee.setVisibility(VISIBLE);
            mRecommendTag.setVisibility(GONE);
            mOriginalSongTag.setVisibility(GONE);
        } else {
            mTvOnlySelfSee.setVisibility(GONE);
        }
    }

    /**
     * Counts of 0 or below show no number, in grey; positive counts use the formatted number in
     * black. A likeStatus of 1 selects the liked icon, and any other value selects the unliked
     * one.
     */
    public void showLike(long likeCount, int likeStatus) {
        if (likeCount <= 0) {
            mTvLike.setText("");
            mTvLike.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            mTvLike.setText(CountFormatter.format(likeCount));
            mTvLike.setTextColor(getResources().getColor(R.color.default_text_black));
        }
        if (mLikedDrawable == null) {
            mLikedDrawable = getResources().getDrawable(R.drawable.ic_liked).mutate();
        }
        if (mUnLikeDrawable == null) {
            mUnLikeDrawable = getResources().getDrawable(R.drawable.ic_like50).mutate();
        }
        // The icon is set as the left compound drawable, which is the slot updateLikeIconAlpha
        // later reads.
        mTvLike.setCompoundDrawablesWithIntrinsicBounds(likeStatus == 1 ? mLikedDrawable : mUnLikeDrawable, null, null, null);
        updateLikeIconAlpha();
    }

    /**
     * The animation view is built once and reused until onUnBind releases it. Its listener hides
     * the static icon while the float animation runs and restores full opacity when it ends or is
     * dismissed.
     */
    private void showLikeAnimation() {
        if (mLikeFloatAnimateView == null) {
            mLikeFloatAnimateView = new LikeFloatAnimateView(getContext());
            mLikeFloatAnimateView.likeListener = new LikeFloatAnimateView.OnLikeListener() {
                @Override
                public void onStart() {
                    mLikeDrawableAlpha = 0;
                    updateLikeIconAlpha();
                }

                @Override
                public void onEnd() {
                    mLikeDrawableAlpha = 255;
                    updateLikeIconAlpha();
                }

                @Override
                public void onDismiss() {
                    // Dismiss only restores the icon if onEnd did not already do so.
                    if (mLikeDrawableAlpha != 255) {
                        mLikeDrawableAlpha = 255;
                        updateLikeIconAlpha();
                    }
                }
            };
        }
        mLikeFloatAnimateView.showOn(mTvLike);
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable, so showLike must have run first;
     * otherwise it is null.
     */
    public void updateLikeIconAlpha() {
        mTvLike.getCompoundDrawables()[0].setAlpha(mLikeDrawableAlpha);
    }

    /**
     * Called from the like observer. It refreshes the views and writes the new state back into the
     * entity, so the next tap reads the current status.
     */
    public void updateLikeData(long likeCount, int likeStatus) {
        showLike(likeCount, likeStatus);
        if (mSongWorksEntity != null) {
            mSongWorksEntity.likeCount = likeCount;
            mSongWorksEntity.likeStatus = likeStatus;
        }
    }

    /**
     * Updates the label only when the callback's audioId matches the bound work, and it caches the
     * new count in the entity.
     */
    private CommentCountManager.ICommentCountCallback mCountCallback = new CommentCountManager.ICommentCountCallback() {
        @Override
        public void onChanged(String audioId, String commentId, long count) {
            if (mSongWorksEntity != null && StringUtil.isEqual(mSongWorksEntity.audioId, audioId)) {
                mSongWorksEntity.commentCount = count;
                mTvComment.setText(mSongWorksEntity.commentCount > 0 ? CountFormatter.format(mSongWorksEntity.commentCount) : "");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The operation code is 3 when the work is already liked (likeStatus 1) and 1 otherwise.
        // The UI itself changes only when the ClipOpManager observer reports back through
        // updateLikeData.
        if (v == mTvLike) {
            ClipOpInfo clipOpInfo = new ClipOpInfo();
            clipOpInfo.likeStatus = mSongWorksEntity.likeStatus;
            clipOpInfo.likeCount = mSongWorksEntity.likeCount;
            clipOpInfo.itemId = mSongWorksEntity.audioId;
            ClipOpManager.getInstance().performOp("", ClipOpManager.OP_TYPE.like, clipOpInfo, mSongWorksEntity.userId, mSongWorksEntity.likeStatus == 1 ? 3 : 1);
            // The float animation plays only when the tap is a like, not an unlike, judged from
            // the status stored before the observer reports.
            if (mSongWorksEntity.likeStatus == 0) {
                showLikeAnimation();
            }
            Map<String, String> map = new HashMap<>();
            if (mSongWorksEntity != null){
                if (mSongWorksEntity.userId != null) {
                    map.put("is_owner", mSongWorksEntity.userId.equals(AccountManager.getInstance().getAccountId()) ?"1":"0");
                }
                // The action value is "1" for a like tap and "0" for an unlike tap, from the same
                // pre-tap status.
                map.put("action", mSongWorksEntity.likeStatus == 0 ? "1" : "0");
                map.put("", mSongWorksEntity.ossId);
            }
            StatTracker.trackEvent("", "", map);
        } else if (v == mCommentContainer) {
            // Builds an "audio_detail" route carrying the work's audio_id with type set to
            // "tab_comment", then opens it through the router.
            String url = URLUtil.addQueryParameter(
                    URLUtil.addQueryParameter(
                            URLUtil.addQueryParameter("audio_detail", "audio_id", mSongWorksEntity.audioId), "type", "tab_comment"), "", "");
            RocketsRouter.open(url);
        } else if (v == mShareContainer) {
            // Works visible to their author only cannot be shared; a toast explains this and no
            // dialog opens.
            if (mSongWorksEntity.ugcStatus == 11) {
                ToastUtil.showToast(GlobalContext.getContext(), R.string.only_self_see_share_tips);
                return;
            }

            // The share payload uses the segmentId as the song ID and a converted form of the
            // audio URL.
            SongInfo item = new SongInfo();
            item.setId(mSongWorksEntity.segmentId);
            item.setLyric(mSongWorksEntity.lyric);
            item.setLyricsTime("");
            item.setArtist(mSongWorksEntity.artist);
            item.setUrl(UrlConverter.convert(mSongWorksEntity.audioUrl));
            item.setName(mSongWorksEntity.songName);
            item.setFavorited(mSongWorksEntity.favorited);
            SongSheetEntity sheetEntity = new SongSheetEntity();
            sheetEntity.albumId = "-1";
            // The dialog is shown before setData supplies the song, sheet and sharer info; the
            // sharer fields stay unset when no user info was bound.
            SongShareDialog songShareDialog = new SongShareDialog((Activity) getContext(), "");
            songShareDialog.show();

            SongShareDialog.ShareUserInfo userInfo = new SongShareDialog.ShareUserInfo();
            if (mUserInfo != null) {
                userInfo.userId = mUserInfo.userID;
                userInfo.avatarUrl = mUserInfo.avatarUrl;
            }
            songShareDialog.setData(item, sheetEntity, mSongWorksEntity.ossId, mSongWorksEntity.audioDuration, mSongWorksEntity.audioId, userInfo);
        } else if (v == mViewSongPanel) {
            if (mItemListener != null) {
                mItemListener.onContentClick(mSongWorksEntity);
            }
        } else if (v == mMoreView) {
            if (mItemListener != null) {
                mItemListener.onMoreClick(mMoreView, mSongWorksEntity);
            }
        } else if (v == mPlayView) {
            if (mItemListener != null) {
                mItemListener.onAudioPlay(mSongWorksEntity);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener itemListener) {
        mItemListener = itemListener;
    }

    /**
     * Implemented by the list owner to handle actions this row does not perform itself.
     */
    public interface OnItemClickListener {
        void onMoreClick(View moreView, SongWorksEntity songWorksEntity);
        void onContentClick(SongWorksEntity songWorksEntity);
        void onAudioPlay(SongWorksEntity songWorksEntity);
    }
}
