/*
 * A touchable tile that shows a chord name, colors itself from one color, and reports its chord to
 * a listener the moment a finger goes down. setUpChordItemInfo must run before touches so the
 * chord name, color and index used by the click and effect methods are set. onTouchEvent records
 * where the finger landed and drives a shrink-and-fade on press and a spring back on release. The
 * Lottie touch effect is placed at that recorded point inside this view. The ripple and light
 * effects are added behind the children of a container the caller passes in. Only one light effect
 * is kept at a time, in mLightLottieView.
 */
package com.elrinix.chang.features.solo.playback.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.animation.SpringAnimation;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrinix.chang.R;
import com.elrinix.chang.base.utils.c;
import com.elrinix.chang.features.solo.accompaniment.beat.ChordRippleEffectView;
import com.elrinix.chang.features.solo.accompaniment.midiplayer.data.DataLoader;
import com.elrinix.chang.features.solo.playback.presenter.e;
import com.uc.common.util.display.DensityUtil;

public class PlaybackChordItemView extends FrameLayout {
    /**
     * Set true by small() and false by big(), so a release still restores the tile if the view was
     * disabled while the finger was down.
     */
    private boolean mIsPressed = false;

    /**
     * Both press animators are kept so big() can end them before the springs start.
     */
    private Animator mSmallAnimator;
    private Animator mAlphaAnimator;
    /**
     * The light effect currently attached to a container, or null, so the next playLightAnimate
     * can remove it first.
     */
    private LottieAnimationView mLightLottieView;

    private TextView mTvContent;

    // 该子View的索引
    private int mChildIndex;
    // 点击按键时提交的最原始的和弦名
    private String mChordName;
    // 当前展示的和弦名
    private String mShowChordName;
    // View的颜色
    private int mViewColor;
    // 按下位置的X坐标（默认为View宽的一半），用于触碰动画
    private float mActionDownX;
    // 按下位置的Y坐标（默认为View高的一半），用于触碰动画
    private float mActionDownY;

    private OnChordClickListener mClickListener;

    /**
     * Inflates item_chord straight into this FrameLayout; mTvContent must be found here because
     * setUpChordItemInfo styles it without a null check.
     */
    public PlaybackChordItemView(@NonNull Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.item_chord, this);
        mTvContent = findViewById(R.id.color_name);
    }

    /**
     * Shrinks to 95% scale and fades to half alpha, each over 50 ms.
     */
    private void small() {
        mIsPressed = true;
        mSmallAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f)
        );
        mSmallAnimator.setDuration(50);
        mSmallAnimator.start();
        mAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f));
        mAlphaAnimator.setDuration(50);
        mAlphaAnimator.start();
    }

    private void big() {
        mIsPressed = false;

        // end() jumps each press animator to its final value, so the springs below start from 0.95
        // scale and 0.5 alpha and nothing else is still animating these properties.
        if (mSmallAnimator != null) {
            mSmallAnimator.end();
        }
        if (mAlphaAnimator != null) {
            mAlphaAnimator.end();
        }

        // Scale X, scale Y and alpha all spring back to 1.0 with stiffness 1500 and damping ratio
        // 0.5; a ratio below 1 lets the tile overshoot slightly before settling.
        SpringAnimation springScaleY = new SpringAnimation(this, SpringAnimation.SCALE_Y, 1.0f);
        springScaleY.getSpring().setStiffness(1500F);
        springScaleY.getSpring().setDampingRatio(0.5F);
        springScaleY.start();
        SpringAnimation springScaleX = new SpringAnimation(this, SpringAnimation.SCALE_X, 1.0f);
        springScaleX.getSpring().setStiffness(1500F);
        springScaleX.getSpring().setDampingRatio(0.5F);
        springScaleX.start();
        SpringAnimation springAlpha = new SpringAnimation(this, SpringAnimation.ALPHA, 1.0f);
        springAlpha.getSpring().setStiffness(1500F);
        springAlpha.getSpring().setDampingRatio(0.5F);
        springAlpha.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The touch point defaults to the centre, computed with integer division, so a width of
        // 101 gives 50.0.
        mActionDownX = w / 2;
        mActionDownY = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down position is stored for playTouchAnimate, which may run after this event has
        // been handled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActionDownX = event.getX();
                mActionDownY = event.getY();
                break;
            default:
                break;
        }

        //处理手指触屏动画
        if (isEnabled() || mIsPressed) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                small();
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                big();
            }
        }

        // 点击某个和弦时回调
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            if (mClickListener != null) {
                mClickListener.onClick(this, mChordName);
            }
        }

        // Every event is consumed so that the move, up and cancel events of the gesture keep
        // arriving here.
        return true;
    }

    /**
     * 播放触碰动画
     */
    public void playTouchAnimate(boolean isFake) {
        float playX = mActionDownX;
        float playY = mActionDownY;
        // A fake touch ignores the last recorded point and centres the effect instead.
        if (isFake) {
            playX = getWidth() / 2;
            playY = getHeight() / 2;
        }
        final LottieAnimationView lottieView = new LottieAnimationView(getContext());
        lottieView.setImageAssetsFolder("lottie/accompaniment/touch/images");
        lottieView.setAnimation("lottie/accompaniment/touch/data.json", LottieAnimationView.CacheStrategy.Strong);
        lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The effect is a square half the view's width, offset by a quarter width so it is centred
        // on the point; for width 200 and a touch at (120, 80) it is 100x100 at left 70, top 30.
        final LayoutParams layoutParams = new LayoutParams(getWidth() / 2, getWidth() / 2);
        layoutParams.topMargin = (int) playY - getWidth() / 4;
        layoutParams.leftMargin = (int) playX - getWidth() / 4;
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The effect view is attached only when the animation starts and removed when it
                // ends, so each call creates its own temporary child.
                addView(lottieView, layoutParams);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(lottieView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieView.playAnimation();
    }

    /**
     * 播放水波纹动画
     */
    public void playRippleAnimation(ViewGroup container) {
        final ChordRippleEffectView rippleEffectView = new ChordRippleEffectView(getContext());
        rippleEffectView.setBackgroundColor(mViewColor);
        rippleEffectView.setAlpha(0.4f);

        // The ripple is 15% wider and 17% taller than the tile; for 200x100 that gives 230x117,
        // moved left by 15 and up by 8 so it stays centred.
        int offsetX = (int) (getWidth() * 0.15);
        int offsetY = (int) (getHeight() * 0.17);
        int w = getWidth() + offsetX;
        int h = getHeight() + offsetY;
        LayoutParams rippleLayoutParams = new LayoutParams(w, h);
        int[] displayLocation = new int[2];
        this.getLocationInWindow(displayLocation);
        // The position comes from window coordinates minus fixed dp offsets, so it depends on
        // where the container sits in the window.
        rippleLayoutParams.topMargin = displayLocation[1] - DensityUtil.dpToPx(50.0F) - DensityUtil.dpToPx(24.0F) - (offsetY / 2);
        rippleLayoutParams.leftMargin = displayLocation[0] - (offsetX / 2);
        // Inserted at index 0 so the ripple draws behind the container's existing children.
        container.addView(rippleEffectView, 0, rippleLayoutParams);
        rippleEffectView.doRippleAnimation();
    }

    /**
     * 播放光效动画
     *
     * @param container 动画的容器
     */
    public void playLightAnimate(ViewGroup container) {
        // A null container makes this a no-op.
        if (container == null) {
            return;
        }

        // 区分动画
        int index = mChildIndex + 1;
        // Effect styles are numbered from 1 and wrap back to 1 past the length of e.a_4; with four
        // entries, child index 4 would become 5 and then 1.
        if (index > e.a_4.length) {
            index = 1;
        }

        // 清理动画
        if (mLightLottieView != null && mLightLottieView.getParent() != null && mLightLottieView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLightLottieView.getParent()).removeView(mLightLottieView);
            mLightLottieView = null;
        }

        // 新建动画
        final LottieAnimationView lightLottieView = new LottieAnimationView(getContext());
        // Stored before playback so a later call, or the end listener below, can find and detach
        // it.
        mLightLottieView = lightLottieView;
        // Each index uses its own image folder while all of them share one data.json.
        lightLottieView.setImageAssetsFolder("lottie/accompaniment/light/" + index);
        lightLottieView.setAnimation("lottie/accompaniment/light" + "/data.json", LottieAnimationView.CacheStrategy.Strong);
        lightLottieView.useHardwareAcceleration(true);
        lightLottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fills the container and sits at index 0, behind its other children.
        container.addView(lightLottieView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLightLottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the effect is cancelled, detached from whatever parent it has and the
                // field cleared, leaving no light view behind.
                if (mLightLottieView != null) {
                    mLightLottieView.cancelAnimation();
                    if (mLightLottieView.getParent() != null) {
                        ((ViewGroup) mLightLottieView.getParent()).removeView(mLightLottieView);
                    }
                    mLightLottieView = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lightLottieView.playAnimation();
    }

    /**
     * 设置视图相关的信息
     *
     * @param childIndex    用于加载不同样式的动画
     * @param chordName     和弦名
     * @param showChordName 展示的和弦名
     * @param viewColor     Item的颜色
     */
    public void setUpChordItemInfo(int childIndex, String chordName, String showChordName, int viewColor) {
        mChildIndex = childIndex;

        mChordName = chordName;
        mShowChordName = showChordName;

        mViewColor = viewColor;

        GradientDrawable grad = new GradientDrawable();
        grad.setCornerRadius(DensityUtil.dpToPx(12.0F));
        // The tile background uses the color returned by c.a(0.8f, color), while the text
        // background uses the raw color; both have 12 dp corners.
        int backgroundViewAlphaColor = c.a(0.8f, mViewColor);
        grad.setColor(backgroundViewAlphaColor);
        this.setBackground(grad);

        GradientDrawable tvContentBackground = new GradientDrawable();
        tvContentBackground.setCornerRadius(DensityUtil.dpToPx(12.0F));
        tvContentBackground.setColor(mViewColor);
        mTvContent.setBackground(tvContentBackground);

        // The label shows showChordName, while clicks report the original chordName.
        mTvContent.setText(mShowChordName);
    }

    /**
     * 根据调号更新显示的和弦名
     */
    public void updateTextFromKeyNote() {
        if (mTvContent != null) {
            // The label is rebuilt from the original chord name through
            // DataLoader.getInstance().b, not from the name that was shown.
            mTvContent.setText(DataLoader.getInstance().b(mChordName));
        }
    }

    /**
     * Only one listener is held; a new call replaces it and null stops click callbacks.
     */
    public void setOnChordClickListener(OnChordClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Receives the tapped tile and its original chord name on each enabled touch-down.
     */
    public interface OnChordClickListener {
        void onClick(PlaybackChordItemView chordItemView, String chordName);
    }
}
