/*
 * Animated drawable that feeds a repeating one-second value from 0 to 1 to a LoadingRenderer. Each
 * animator update stores the value and invalidates the drawable, and draw passes it, with the
 * bounds, to the renderer. Size, alpha and color filter are also delegated to the renderer. start
 * and stop drive the animator, so the spinner only turns between them.
 */
package com.elrinix.xlib.widget.dialog.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinner drawn by its renderer, turning once a second while started.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private final LoadingRenderer mRenderer;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Last animated value. It is 0 before the first start and keeps its last value after stop.
     */
    private float mProgress;

    public LoadingDrawable(LoadingRenderer renderer) {
        mRenderer = renderer;
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        mRenderer.draw(canvas, getBounds(), mProgress);
    }

    @Override
    public int getIntrinsicWidth() {
        return mRenderer.size;
    }

    @Override
    public int getIntrinsicHeight() {
        return mRenderer.size;
    }

    @Override
    public void setAlpha(int alpha) {
        mRenderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRenderer.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        mAnimator.start();
    }

    @Override
    public void stop() {
        // cancel leaves the arc where it was instead of jumping to the end value.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
