/*
 * Renders one followed user's audio clip as a feed card and reports its clicks to a host-supplied
 * ItemListener. onFinishInflate looks up the child views and sends their clicks to onClick, which
 * tells them apart by identity. bindInfo fills the card from a FollowResponseBean and subscribes
 * it to like updates from ClipOpManager and comment-count updates from CommentCountManager, both
 * keyed by audioId. onUnbind and the attach/detach hooks undo or redo those subscriptions.
 * setLifecycleOwner must be called before bindInfo, because the like observer is registered with
 * that owner.
 */
package com.elrinix.chang.features.follow.feed;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.base.ui.click.ClickListenerWrapper;
import com.elrinix.chang.base.utils.CountFormatter;
import com.elrinix.chang.base.utils.TimeFormatUtil;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.chang.common.widget.ChangRichTextView;
import com.elrinix.chang.features.components.LikeFloatAnimateView;
import com.elrinix.chang.features.detail.comment.CommentCountManager;
import com.elrinix.chang.features.follow.service.view.DetailFollowView;
import com.elrinix.chang.features.follow.util.FollowBackgroundHelper;
import com.elrinix.chang.features.solo.accompaniment.label.LabelHelper;
import com.elrinix.chang.features.solo.accompaniment.label.LabelListLayout;
import com.elrinix.chang.features.solo.accompaniment.label.TagEntity;
import com.elrinix.chang.features.solo.accompaniment.label.UgcTagEntity;
import com.elrinix.chang.features.solo.interact.ClipOpInfo;
import com.elrinix.chang.features.solo.interact.ClipOpManager;
import com.elrinix.chang.features.solo.playback.presenter.PlaybackHelper;
import com.elrinix.chang.me.detail.MeDetailSongPlayView;
import com.elrinix.chang.me.detail.MeDetailViewHelper;
import com.uc.common.util.display.DensityUtil;
import com.uc.common.util.text.StringUtil;

import java.util.List;
import java.util.Map;

public class FollowFeedItemView extends ConstraintLayout implements View.OnClickListener {
    private ImageView mIvAvatar;
    private TextView mTvNickName;
    private TextView mTvPublishTime;
    private ChangRichTextView mTvSongDesc;
    private TextView mTvSongName;
    private TextView mTvLike;
    private TextView mTvComment;
    private View mIvShare;
    private ConstraintLayout mViewSongPanel;
    private LabelListLayout mLabelListLayout;
    private MeDetailSongPlayView mAudioSongPlayView;
    private DetailFollowView mDetailFollowView;
    private TextView mRecommendTag;
    private TextView mOriginalSongTag;
    private ItemListener mItemListener;
    /**
     * The currently bound bean; clicks and both update callbacks read it, and updateLikeData and
     * the comment callback write new counts back into it.
     */
    private FollowResponseBean mFollowBean;
    private LikeFloatAnimateView mLikeFloatAnimateView;
    /**
     * Alpha that updateLikeIconAlpha applies to the like icon: 0 while the float animation runs,
     * 255 otherwise, and reset to 255 by onUnbind and onViewDetachedFromWindow.
     */
    private int mLikeDrawableAlpha = 255;
    /**
     * Created on the first bind and reused on later binds; it is removed from the previous audioId
     * before being observed again for the new one.
     */
    private Observer<ClipOpInfo> mLikeDataObserver;
    private LifecycleOwner mLifecycleOwner;
    /**
     * Page identifier passed to the description view and into label action data; it defaults to
     * "trends" until setSpm is called.
     */
    private String mSpm = "trends";
    /**
     * The mutated like icon now set on mTvLike, kept so its alpha can be restored to 255 before it
     * is replaced.
     */
    private Drawable mCurrentLikeDrawable;
    public interface ItemListener {
        void onAvatarClick(String userId);

        void onItemClick(FollowResponseBean bean);

        void onLikeClick(String uid, FollowResponseBean bean, int likeStatus);

        void onShareClick(FollowResponseBean bean);

        void onCommentClick(FollowResponseBean bean);

        void onPlayClick(FollowResponseBean bean);
    }

    /**
     * Stored for the next bindInfo, which passes it to ClipOpManager.observe together with the
     * like observer.
     */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.mLifecycleOwner = lifecycleOwner;
    }

    public FollowFeedItemView(Context context) {
        super(context);
    }

    public FollowFeedItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowFeedItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvNickName = findViewById(R.id.tv_nickname);
        mAudioSongPlayView = findViewById(R.id.view_audio_play);
        mTvLike = findViewById(R.id.iv_like);
        mIvShare = findViewById(R.id.jl_share);
        mTvComment = findViewById(R.id.iv_comment);
        mTvPublishTime = findViewById(R.id.tv_publish_time);
        mTvSongName = findViewById(R.id.view_song_name);
        mTvSongDesc = findViewById(R.id.tv_song_desc);
        mLabelListLayout = findViewById(R.id.label_list_layout);
        mViewSongPanel = findViewById(R.id.view_song_panel);
        mRecommendTag = findViewById(R.id.recomment_tag);
        mOriginalSongTag = findViewById(R.id.original_song_tag);
        // Each of these clicks, and the plain listener on the song panel, ends up in this view's
        // onClick.
        mIvAvatar.setOnClickListener(new ClickListenerWrapper(this));
        mTvNickName.setOnClickListener(new ClickListenerWrapper(this));
        mTvLike.setOnClickListener(new ClickListenerWrapper(this));
        mIvShare.setOnClickListener(new ClickListenerWrapper(this));
        mTvComment.setOnClickListener(new ClickListenerWrapper(this));
        mAudioSongPlayView.setOnClickListener(new ClickListenerWrapper(this));
        mViewSongPanel.setOnClickListener(this);
        mLabelListLayout.setOnLabelClickListener(new LabelListLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(View view, TagEntity tagEntity) {
                // Only labels of tagType 1 react, and they open playback for the bound bean;
                // clicks made before any bind are ignored.
                if (tagEntity.tagType == 1) {
                    if (mFollowBean != null) {
                        PlaybackHelper.openPlayback(mFollowBean);
                    }
                }
            }
        });
        mDetailFollowView = findViewById(R.id.btn_follow);
    }

    /**
     * Does a normal bind, then shows the follow button with the author's current follow state and
     * hides the publish time; INVISIBLE keeps the time's space in the layout.
     */
    public void bindInfoNeedShowFollowHideTime(FollowResponseBean followResponseBean) {
        bindInfo(followResponseBean);
        mDetailFollowView.setVisibility(View.VISIBLE);
        mDetailFollowView.setFollowed(followResponseBean.userId, followResponseBean.nickname, followResponseBean.hasFollowed, true);
        mDetailFollowView.setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "like_list" is passed as the source of the follow change.
                mDetailFollowView.changeFollowState("like_list");
            }
        }));

        // 隐藏发布时间
        mTvPublishTime.setVisibility(INVISIBLE);
    }

    /**
     * Updates the description view right away, while labels only pick up the new spm on the next
     * bindInfo, where it goes into their action data.
     */
    public void setSpm(String spm) {
        this.mSpm = spm;
        this.mTvSongDesc.setPageSpm(mSpm);
    }

    public void bindInfo(FollowResponseBean followResponseBean) {
        if (followResponseBean == null) {
            return;
        }
        // Runs before mFollowBean is replaced, so it unregisters the comment callback for the old
        // audioId and stops any running like animation.
        onUnbind();
        // The observer must be removed under the old bean's audioId, which is why this comes
        // before the assignment below.
        if (mLikeDataObserver != null && mFollowBean != null) {
            ClipOpManager.getInstance().removeObserver(ClipOpManager.OP_TYPE.like, mFollowBean.audioId, mLikeDataObserver);
        }
        this.mFollowBean = followResponseBean;
        // Loads the avatar at 34dp and uses the default avatar both while loading and on error.
        ImageLoadBuilder.load(mFollowBean.avatarUrl, DensityUtil.dpToPx(34f)).
                placeholder(getContext().getResources().getDrawable(R.drawable.avatar_default)).
                error(getContext().getResources().getDrawable(R.drawable.avatar_default)).
                build(getContext()).into(mIvAvatar, null);
        this.mTvSongDesc.setPageSpm(this.mSpm);
        if (StringUtil.isNotEmpty(followResponseBean.audioDesc)) {
            this.mTvSongDesc.setTopicRichTextWithDowngrading(followResponseBean.topic_info, followResponseBean.audioDesc);
            this.mTvSongDesc.setVisibility(VISIBLE);
        } else {
            this.mTvSongDesc.setVisibility(GONE);
        }
        this.mTvNickName.setText(mFollowBean.nickname);
        // For example, songName "Hello" and artist "Adele" show as "Hello - Adele".
        this.mTvSongName.setText(this.mFollowBean.songName + " - " + this.mFollowBean.artist);
        // Counts above zero are formatted; zero or less shows the fallback label instead.
        this.mTvComment.setText(this.mFollowBean.commentCount > 0 ? CountFormatter.formatCount(this.mFollowBean.commentCount) : "评论");
        long publishTime = TimeFormatUtil.parseTime(followResponseBean.publishTime);
        // An unparseable or non-positive time clears the text, so a recycled card does not keep
        // the previous item's time.
        if (publishTime > 0) {
            this.mTvPublishTime.setText(TimeFormatUtil.formatTime(publishTime));
        } else {
            this.mTvPublishTime.setText("");
        }
        try {
            // audioDuration must parse as a long. On null or non-numeric input the duration shows
            // as zero, not the previous item's.
            mAudioSongPlayView.setSongDuration(Long.valueOf(mFollowBean.audioDuration));
        } catch (Exception e) {
            e.printStackTrace();
            mAudioSongPlayView.setSongDuration(0);
        }
        showLike(this.mFollowBean.likeCount, this.mFollowBean.likeStatus);
        if (mLikeDataObserver == null) {
            // Events are applied only when their itemId matches the currently bound audioId, so
            // updates for a previous bean are ignored.
            mLikeDataObserver = new Observer<ClipOpInfo>() {
                @Override
                public void onChanged(@Nullable ClipOpInfo clipOpInfo) {
                    if (mFollowBean != null && clipOpInfo != null && StringUtil.isEqual(mFollowBean.audioId, clipOpInfo.itemId)) {
                        updateLikeData(clipOpInfo.likeCount, clipOpInfo.likeStatus);
                    }
                }
            };
        }
        // The bean's own like state is passed along as the info for this audioId when the observer
        // is registered.
        ClipOpInfo clipOpInfo = new ClipOpInfo();
        clipOpInfo.likeStatus = mFollowBean.likeStatus;
        clipOpInfo.likeCount = mFollowBean.likeCount;
        clipOpInfo.itemId = mFollowBean.audioId;
        ClipOpManager.getInstance().observe(ClipOpManager.OP_TYPE.like, mFollowBean.audioId, clipOpInfo, mLifecycleOwner, mLikeDataObserver);
        // Registered on every bind; onUnbind and onDetachedFromWindow remove it, and
        // onAttachedToWindow adds it again.
        CommentCountManager.Holder.getInstance().registerCallback(mFollowBean.audioId, null, mCountCallback);
        // The background is chosen from the hash of audioId, so it is keyed to the clip rather
        // than to the card's position.
        FollowBackgroundHelper.applyBackground(mAudioSongPlayView.getBackgroundView(), followResponseBean.audioId.hashCode());
        // Reset first, because a recycled view may still show the previous item's labels.
        mLabelListLayout.setVisibility(GONE);
        List<TagEntity> labels = null;
        // An explicit tagList wins; chord and beat tags are built only when extend_data carries no
        // tagList.
        if (mFollowBean.extend_data != null && mFollowBean.extend_data.tagList != null) {
            mLabelListLayout.setVisibility(VISIBLE);
            labels = LabelHelper.convertTagList(mFollowBean.extend_data.tagList);
        } else if (mFollowBean.chord != null || mFollowBean.beat != null) {
            mLabelListLayout.setVisibility(VISIBLE);
            labels = LabelHelper.createChordBeatTags(mFollowBean.chord, mFollowBean.beat);
        }
        // The chord-playback tag may be added to a null list; visibility is not changed here, but
        // the extend_data block below shows the layout if the result is non-empty.
        if (mFollowBean.extend_data != null && mFollowBean.extend_data.enableChordPlayback == 1) {
            labels = LabelHelper.addChordPlaybackTag(labels);
        }
        if (mFollowBean.extend_data != null) {
            // The action data ties the extra tags to this clip, segment and page spm.
            Map<String, String> actionData = LabelHelper.buildActionData(mFollowBean.audioId, mFollowBean.segmentId, mSpm);
            labels = LabelHelper.appendExtendTags(labels, mFollowBean.chord, mFollowBean.beat, mFollowBean.audioFilterType, mFollowBean.extend_data, actionData);
            if (!CollectionUtil.isEmpty(labels)) {
                mLabelListLayout.setVisibility(VISIBLE);
            }
        }

        // Gets null when no source produced labels, in which case the layout stays GONE from the
        // reset above.
        mLabelListLayout.setFuzzyTagList(labels);

        // 原唱
        MeDetailViewHelper.bindOriginalSongTag(mOriginalSongTag, mFollowBean.originalSing);

        // Hidden first, so a card with no qualifying UGC tag does not keep the previous item's
        // tag.
        mRecommendTag.setVisibility(GONE);
        if (mFollowBean.extend_data != null && !CollectionUtil.isEmpty(mFollowBean.extend_data.ugcTagList)) {
            // Only the first UGC tag is considered.
            UgcTagEntity ugcTagEntity = mFollowBean.extend_data.ugcTagList.get(0);
            if (MeDetailViewHelper.shouldShowUgcTag(ugcTagEntity)) {
                mRecommendTag.setVisibility(VISIBLE);
                ConstraintLayout.LayoutParams lp = (LayoutParams) mRecommendTag.getLayoutParams();
                // The right margin is 14dp when the original-song tag is gone and 53dp when it is
                // shown.
                if (mOriginalSongTag.getVisibility() == GONE) {
                    lp.setMargins(lp.leftMargin, lp.topMargin, DensityUtil.dpToPx(14f), lp.bottomMargin);
                } else {
                    lp.setMargins(lp.leftMargin, lp.topMargin, DensityUtil.dpToPx(53f), lp.bottomMargin);
                }
                mRecommendTag.setLayoutParams(lp);
                mRecommendTag.setText(ugcTagEntity.name);
            }
        }
    }

    /**
     * Writes the new count into the bound bean and refreshes the comment text with the same rule
     * as bindInfo; the ids are ignored because it is registered under the bound audioId.
     */
    private CommentCountManager.ICommentCountCallback mCountCallback = new CommentCountManager.ICommentCountCallback() {
        @Override
        public void onChanged(String info_id, String clip_id, long count) {
            if (mFollowBean != null) {
                mFollowBean.commentCount = count;
                mTvComment.setText(mFollowBean.commentCount > 0 ? CountFormatter.formatCount(mFollowBean.commentCount) : "评论");
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the comment callback again for a card reattached without a new bind.
        if (mFollowBean != null) {
            CommentCountManager.Holder.getInstance().registerCallback(mFollowBean.audioId, null, mCountCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFollowBean != null) {
            CommentCountManager.Holder.getInstance().unregisterCallback(mFollowBean.audioId, mCountCallback);
        }
    }

    /**
     * Text and colour depend on count and status, the icon on status alone. Count 0 with status 1
     * shows grey fallback text beside the liked icon, while count 5 with status 1 shows "5" in
     * black.
     */
    public void showLike(long count, int status) {
        if (count <= 0) {
            mTvLike.setText("心动");
            mTvLike.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            mTvLike.setText(CountFormatter.formatCount(count));
            if (status == 1) {
                mTvLike.setTextColor(getResources().getColor(R.color.default_text_black));
            } else {
                mTvLike.setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
        // The old drawable is set back to full alpha before being dropped, so it is not left
        // faded.
        if (mCurrentLikeDrawable != null) {
            mCurrentLikeDrawable.setAlpha(255);
        }
        // The old drawable is restored to full alpha before it is dropped, so it is not left
        // faded.
        // Mutated, so the animation's alpha does not reach other cards sharing the resource.
        mCurrentLikeDrawable = (status == 1 ? getResources().getDrawable(R.drawable.ic_liked)
                : getResources().getDrawable(R.drawable.ic_like50)).mutate();
        mTvLike.setCompoundDrawablesWithIntrinsicBounds(mCurrentLikeDrawable, null, null, null);
        // Reapplies the current animation alpha, so an icon swapped in mid-animation stays hidden
        // like the one it replaced.
        updateLikeIconAlpha();
    }

    /**
     * Refreshes the display first and then the bean, so the next like click toggles from the new
     * status.
     */
    public void updateLikeData(long likeCount, int likeStatus) {
        showLike(likeCount, likeStatus);
        if (mFollowBean != null) {
            mFollowBean.likeCount = likeCount;
            mFollowBean.likeStatus = likeStatus;
        }
    }

    /**
     * Called by the host on detach; resets the animation and icon alpha like onUnbind but keeps
     * the comment callback registered.
     */
    public void onViewDetachedFromWindow() {
        if (mLikeFloatAnimateView != null) {
            mLikeFloatAnimateView.release();
            mLikeFloatAnimateView = null;
        }
        mLikeDrawableAlpha = 255;
        if (mCurrentLikeDrawable != null) {
            mCurrentLikeDrawable.setAlpha(255);
        }
    }

    /**
     * Releases the animation, restores the icon alpha and unregisters the comment callback for the
     * bound bean; bindInfo calls it before switching beans.
     */
    public void onUnbind() {
        if (mLikeFloatAnimateView != null) {
            mLikeFloatAnimateView.release();
            mLikeFloatAnimateView = null;
        }
        mLikeDrawableAlpha = 255;
        if (mCurrentLikeDrawable != null) {
            mCurrentLikeDrawable.setAlpha(255);
        }
        if (mFollowBean != null) {
            CommentCountManager.Holder.getInstance().unregisterCallback(mFollowBean.audioId, mCountCallback);
        }
    }

    public void setItemListener(ItemListener itemListener) {
        this.mItemListener = itemListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks before any bind do nothing.
        if (mFollowBean == null) {
            return;
        }
        if (mIvAvatar == v || mTvNickName == v) {
            if (mItemListener != null) {
                mItemListener.onAvatarClick(mFollowBean.userId);
            }
        } else if (mIvShare == v) {
            if (mItemListener != null) {
                mItemListener.onShareClick(mFollowBean);
            }
        } else if (mTvLike == v) {
            // The action is the opposite of the current status: status 1 sends 0 (unlike), any
            // other sends 1. The card's own like display is not changed here; new values arrive
            // through the observer or updateLikeData.
            int action = mFollowBean.likeStatus == 1 ? 0 : 1;
            if (action == 1) {
                // The float animation plays only when liking, never when unliking.
                showLikeAnimation();
            }
            if (mItemListener != null) {
                mItemListener.onLikeClick(mFollowBean.userId, mFollowBean, action);
            }
        } else if (mTvComment == v) {
            if (mItemListener != null) {
                mItemListener.onCommentClick(mFollowBean);
            }
        } else if (v == mViewSongPanel) {
            if (mItemListener != null) {
                mItemListener.onItemClick(mFollowBean);
            }
        } else if (v == mAudioSongPlayView) {
            if (mItemListener != null) {
                mItemListener.onPlayClick(mFollowBean);
            }
        }
    }

    /**
     * 展示点赞动画
     */
    private void showLikeAnimation() {
        // Created once and reused for later likes until onUnbind or onViewDetachedFromWindow
        // releases it.
        if (mLikeFloatAnimateView == null) {
            mLikeFloatAnimateView = new LikeFloatAnimateView(getContext());
            mLikeFloatAnimateView.onLikeListener = new LikeFloatAnimateView.OnLikeListener() {
                @Override
                public void onStart() {
                    // The static icon is hidden while the float animation plays and restored when
                    // it ends.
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
                    // Restores the icon only if onEnd has not already done so.
                    if (mLikeDrawableAlpha != 255) {
                        mLikeDrawableAlpha = 255;
                        updateLikeIconAlpha();
                    }
                }
            };
        }

        mLikeFloatAnimateView.play(mTvLike);
    }

    /**
     * 处理动画显示是点赞icon透明度的变化操作
     */
    public void updateLikeIconAlpha() {
        // Sets the alpha of the left compound drawable, which showLike sets to
        // mCurrentLikeDrawable, so showLike must have run at least once before this is called.
        mTvLike.getCompoundDrawables()[0].setAlpha(mLikeDrawableAlpha);
    }
}
