/*
 * Shows one liked-audio entry of a follow feed: avatar, nickname, song title, description, publish
 * time, play duration, labels, and like and comment counts. bindInfo fills every widget from a
 * FollowResponseBean, first undoing what the previous bind registered, since one view is rebound
 * to new items. Like and comment counts stay current through an observer on ClipOpManager and a
 * callback on CommentCountManager, both keyed by the bean's audioId. Clicks are turned into
 * ItemListener calls, and a like also plays a float animation that hides the like icon while it
 * runs.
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
import com.elrinix.chang.base.click.listener.ClickListenerWrapper;
import com.elrinix.chang.base.image.ImageLoadBuilder;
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
import com.elrinix.chang.features.solo.interact.ClipOpInfo;
import com.elrinix.chang.features.solo.interact.ClipOpManager;
import com.elrinix.chang.features.solo.playback.presenter.PlaybackHelper;
import com.elrinix.chang.me.detail.MeDetailSongPlayView;
import com.uc.common.util.text.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Widgets are found only in onFinishInflate, so the view must come from layout inflation before
 * bindInfo, onClick or showLike are used.
 */
public class LikeFeedItemView extends ConstraintLayout implements View.OnClickListener {
    private MeDetailSongPlayView mAudioSongPlayView;
    private TextView mTvPublishTime;
    private TextView mTvSongName;
    private ConstraintLayout mViewSongPanel;
    private ChangRichTextView mTvSongDesc;
    private ImageView mIvAvatar;
    private TextView mTvNickName;
    private TextView mTvLike;
    private View mIvShare;
    private TextView mTvComment;
    private LabelListLayout mLabelListLayout;

    /**
     * The bound item, read by clicks, the like observer and the comment callback; updateLikeData
     * and mCountCallback write new counts and status back into it.
     */
    private FollowResponseBean mFollowBean;
    /**
     * Built on the first bind and reused for every later item; it is removed from the old audioId
     * before being observed under the new one.
     */
    private Observer<ClipOpInfo> mLikeDataObserver;
    private ItemListener mItemListener;
    /**
     * Alpha applied to the like icon: 255 shows it fully, 0 hides it while the float animation
     * plays.
     */
    private int mLikeDrawableAlpha = 255;
    /**
     * The mutated like icon now on mTvLike, kept so its alpha can be restored before it is
     * replaced.
     */
    private Drawable mCurrentLikeDrawable;

    /**
     * Passed to ClipOpManager.observe on each bind; it should be set before bindInfo.
     */
    private LifecycleOwner mLifecycleOwner;
    /**
     * Created lazily on the first like and reused until onUnbind or onViewDetachedFromWindow
     * releases it.
     */
    private LikeFloatAnimateView mLikeFloatAnimateView;

    public LikeFeedItemView(Context context) {
        super(context);
    }

    public LikeFeedItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeFeedItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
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

        mIvAvatar.setOnClickListener(new ClickListenerWrapper(this));
        mTvNickName.setOnClickListener(new ClickListenerWrapper(this));
        mTvLike.setOnClickListener(new ClickListenerWrapper(this));
        mIvShare.setOnClickListener(new ClickListenerWrapper(this));
        mTvComment.setOnClickListener(new ClickListenerWrapper(this));
        mAudioSongPlayView.setOnClickListener(new ClickListenerWrapper(this));
        // The song panel is the one click target that gets this view directly rather than a
        // ClickListenerWrapper.
        mViewSongPanel.setOnClickListener(this);
        mLabelListLayout.setOnLabelClickListener(new LabelListLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(View view, TagEntity entity) {
                // Only labels of tagType 1 react, and only once an item is bound.
                if (entity.tagType == 1
                        && mFollowBean != null) {
                    PlaybackHelper.handleTagClick(mFollowBean);
                }
            }
        });
    }

    public void bindInfo(FollowResponseBean followBean) {
        if (followBean == null) {
            return;
        }
        // onUnbind and the observer removal both read the old mFollowBean, so they must run before
        // it is replaced.
        onUnbind();
        if (mLikeDataObserver != null && mFollowBean != null) {
            ClipOpManager.getInstance().removeObserver(ClipOpManager.OP_TYPE.like,
                    mFollowBean.audioId, mLikeDataObserver);
        }
        this.mFollowBean = followBean;
        ImageLoadBuilder.load(followBean.avatarUrl)
                .placeholder(getContext().getResources().getDrawable(R.drawable.avatar_default))
                .error(getContext().getResources().getDrawable(R.drawable.avatar_default))
                .build(getContext()).into(mIvAvatar, null);

        if (StringUtil.isNotEmpty(followBean.audioDesc)) {
            mTvSongDesc.setTopicRichTextWithDowngrading(followBean.topic_info, followBean.audioDesc);
            mTvSongDesc.setVisibility(VISIBLE);
        } else {
            mTvSongDesc.setVisibility(GONE);
        }

        mTvNickName.setText(followBean.nickname);
        mTvSongName.setText(followBean.songName + " - " + followBean.artist);

        // A count of 0 or less shows the fixed text label instead of a number.
        mTvComment.setText(followBean.commentCount > 0 ? CountFormatter.format(followBean.commentCount) : "评论");
        long publishTime = TimeFormatUtil.parseTime(followBean.publishTime);
        if (publishTime > 0) {
            mTvPublishTime.setText(TimeFormatUtil.formatTime(publishTime));
        } else {
            // Cleared so a recycled row does not keep the previous item's time when this one has
            // none.
            mTvPublishTime.setText("");
        }
        // audioDuration is parsed as text. If it is null or not a number, the play view shows a
        // zero duration, not the one it last had.
        try {
            mAudioSongPlayView.setSongDuration(Long.valueOf(mFollowBean.audioDuration));
        } catch (Exception e) {
            e.printStackTrace();
            mAudioSongPlayView.setSongDuration(0);
        }
        // Drawn straight from the bean so the row is correct before any like notification arrives.
        showLike(mFollowBean.likeCount, mFollowBean.likeStatus);

        if (mLikeDataObserver == null) {
            mLikeDataObserver = new Observer<ClipOpInfo>() {
                @Override
                public void onChanged(@Nullable ClipOpInfo clipOpInfo) {
                    // The shared observer may still get a notification for an earlier item; the
                    // audioId check drops anything that does not match the bound bean.
                    if (mFollowBean != null && clipOpInfo != null &&
                            (StringUtil.isEqual(mFollowBean.audioId, clipOpInfo.itemId))) {
                        updateLikeData(clipOpInfo.likeCount, clipOpInfo.likeStatus);
                    }
                }
            };
        }
        // A ClipOpInfo built from the bean's like status, like count and audioId is passed along
        // with the owner and observer.
        ClipOpInfo clipOpInfo = new ClipOpInfo();
        clipOpInfo.likeStatus = mFollowBean.likeStatus;
        clipOpInfo.likeCount = mFollowBean.likeCount;
        clipOpInfo.itemId = mFollowBean.audioId;
        ClipOpManager.getInstance().observe(ClipOpManager.OP_TYPE.like, mFollowBean.audioId,
                clipOpInfo, mLifecycleOwner, mLikeDataObserver);

        // Registered under the new audioId; onUnbind removed the one for the previous item.
        CommentCountManager.Holder.getInstance().addCallback(mFollowBean.audioId, null, mCountCallback);

        // 根据 audioId 初始化背景
        FollowBackgroundHelper.applyBackground(mAudioSongPlayView.getBackgroundView(),
                mFollowBean.audioId.hashCode());

        //拼接数据
        List<TagEntity> tagEntities = null;
        // Reset first, because a recycled row may still show the previous item's labels.
        mLabelListLayout.setVisibility(View.GONE);
        // A server tag list wins over chord and beat; for example, a bean with extend_data.tagList
        // null, chord set and beat null takes the fromChordAndBeat branch.
        if (followBean.extend_data != null && followBean.extend_data.tagList != null) {
            mLabelListLayout.setVisibility(View.VISIBLE);
            tagEntities = LabelHelper.fromTagList(followBean.extend_data.tagList);
        } else if (followBean.chord != null || followBean.beat != null) {
            mLabelListLayout.setVisibility(View.VISIBLE);
            tagEntities = LabelHelper.fromChordAndBeat(followBean.chord, followBean.beat);
        }
        // The chord playback tag is appended to whatever list was built above, which may still be
        // null.
        if (followBean.extend_data != null && followBean.extend_data.enableChordPlayback == 1) {
            tagEntities = LabelHelper.addChordPlaybackTag(tagEntities);
        }
        // 有扩展数据时合并其余标签，非空则显示
        if (followBean.extend_data != null) {
            // When extend_data exists, the list is merged with the remaining tag sources, so the
            // layout can become visible here even if neither branch above ran.
            Map<String, String> logParams = LabelHelper.buildLogParams(followBean.audioId, followBean.segmentId, "like_list");
            tagEntities = LabelHelper.mergeTags(tagEntities, followBean.chord, followBean.beat, followBean.audioFilterType, followBean.extend_data, logParams);
            if (!CollectionUtil.isEmpty(tagEntities)) {
                mLabelListLayout.setVisibility(View.VISIBLE);
            }
        }
        // Always called, including with null, so the layout drops the previous item's labels.
        mLabelListLayout.setFuzzyTagList(tagEntities);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds the comment callback again for a row reattached without a new bind.
        if (mFollowBean != null) {
            // Matches the removal in onDetachedFromWindow, so the callback is registered only
            // while the row is on screen.
            CommentCountManager.Holder.getInstance().addCallback(mFollowBean.audioId, null, mCountCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFollowBean != null) {
            CommentCountManager.Holder.getInstance().removeCallback(mFollowBean.audioId, mCountCallback);
        }
    }

    /**
     * Text and colour follow the count first: count 0 with status 1 still shows the grey fixed
     * label, while count 3 with status 1 shows the formatted count in black.
     */
    public void showLike(long count, int status) {
        if (count <= 0) {
            mTvLike.setText("心动");
            mTvLike.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            mTvLike.setText(CountFormatter.format(count));
            if (status == 1) {
                mTvLike.setTextColor(getResources().getColor(R.color.default_text_black));
            } else {
                mTvLike.setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
        // The outgoing icon may have been left at alpha 0 by the animation, so it is restored
        // before being dropped.
        if (mCurrentLikeDrawable != null) {
            mCurrentLikeDrawable.setAlpha(255);
        }
        // Mutated, so the animation's alpha does not reach other rows sharing the resource.
        mCurrentLikeDrawable = (status == 1 ? getResources().getDrawable(R.drawable.ic_liked)
                : getResources().getDrawable(R.drawable.ic_like50)).mutate();
        mTvLike.setCompoundDrawablesWithIntrinsicBounds(mCurrentLikeDrawable, null, null, null);
        // Applies the current alpha, so an icon swapped in while the animation is playing stays
        // hidden until onEnd.
        updateLikeIconAlpha();
    }


    /**
     * Writing back into the bean keeps the next like click's toggle based on the latest status.
     */
    public void updateLikeData(long countLike, int status) {
        showLike(countLike, status);
        if (mFollowBean != null) {
            mFollowBean.likeCount = countLike;
            mFollowBean.likeStatus = status;
        }
    }

    /**
     * Stops the animation and shows the icon again, but unlike onUnbind it leaves the comment
     * callback and like observer registered.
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
     * Called at the start of bindInfo, so it acts on the previous item while mFollowBean still
     * points to it.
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
            CommentCountManager.Holder.getInstance().removeCallback(mFollowBean.audioId, mCountCallback);
        }
    }

    public void setItemListener(ItemListener itemListener) {
        this.mItemListener = itemListener;
    }

    @Override
    public void onClick(View v) {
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
            // Target status is the flip of the bean's: 1 becomes 0, and any other value becomes 1.
            // The bean itself is not changed here; the shown code changes it only in
            // updateLikeData.
            int status = mFollowBean.likeStatus == 1 ? 0 : 1;
            // The animation plays only when liking, not when unliking.
            if (status == 1) {
                showLikeAnimation();
            }

            if (mItemListener != null) {
                mItemListener.onLikeClick(mFollowBean.userId, mFollowBean, status);
            }
        } else if (mTvComment == v) {
            if (mItemListener != null) {
                mItemListener.onCommentClick(mFollowBean);
            }
        } else if (v == mViewSongPanel) {
            if(mItemListener != null){
                mItemListener.onItemClick(mFollowBean);
            }
        } else if (v == mAudioSongPlayView) {
            if (mItemListener != null) {
                mItemListener.onPlayClick(mFollowBean);
            }
        }
    }

    private void showLikeAnimation() {
        if (mLikeFloatAnimateView == null) {
            mLikeFloatAnimateView = new LikeFloatAnimateView(getContext());
            // onStart hides the icon and onEnd shows it again; onDismiss restores it only when it
            // is still hidden, covering an animation that stops without onEnd.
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
                    if (mLikeDrawableAlpha != 255) {
                        mLikeDrawableAlpha = 255;
                        updateLikeIconAlpha();
                    }
                }
            };
        }
        // Plays over mTvLike each time, reusing the same animate view.
        mLikeFloatAnimateView.play(mTvLike);
    }

    public void updateLikeIconAlpha() {
        // Index 0 is the left drawable set by showLike, so showLike must have run before this is
        // called.
        mTvLike.getCompoundDrawables()[0].setAlpha(mLikeDrawableAlpha);
    }

    public interface ItemListener {
        void onLikeClick(String userId, FollowResponseBean followBean, int targetStatus);
        void onItemClick(FollowResponseBean followBean);
        void onCommentClick(FollowResponseBean followBean);
        void onAvatarClick(String userId);
        void onShareClick(FollowResponseBean followBean);
        void onPlayClick(FollowResponseBean followBean);

    }


    /**
     * Ignores bizType and bizId and trusts that it is registered only under the bound item's
     * audioId; the new count goes into the bean and the same count-or-label rule as in bindInfo.
     */
    private CommentCountManager.ICommentCountCallback mCountCallback = new CommentCountManager.ICommentCountCallback() {
        @Override
        public void onChanged(String bizType, String bizId, long count) {
            if (mFollowBean != null) {
                mFollowBean.commentCount = count;
                mTvComment.setText(mFollowBean.commentCount > 0 ? CountFormatter.format(mFollowBean.commentCount) : "评论");
            }
        }
    };

}
