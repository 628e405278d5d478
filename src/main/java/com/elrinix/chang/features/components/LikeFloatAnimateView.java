/*
 * Floats a liked-heart image up from an anchor view and fades it out, drawn on the activity's
 * content layer so it can leave the anchor's bounds. show() places the view over the anchor and
 * starts a 600 ms animation that rises two anchor heights while fading to transparent. At the end
 * the view removes itself. likeListener hears the start, the normal end, and a dismiss when a
 * running float is cut short by another show().
 */
package com.elrinix.chang.features.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrinix.chang.R;

/**
 * A heart that floats up from a liked icon and fades out, over the screen's content.
 */
public class LikeFloatAnimateView extends ImageView {

    public interface OnLikeListener {
        void onStart();

        void onEnd();

        void onDismiss();
    }

    public OnLikeListener likeListener;

    public LikeFloatAnimateView(Context context) {
        super(context);
        setImageResource(R.drawable.ic_solo_card_liked);
    }

    public void show(View anchor) {
        // The anchor's context must be an Activity, or this cast fails.
        ViewGroup content = (ViewGroup) ((Activity) anchor.getContext()).findViewById(android.R.id.content);
        // A show() while the previous float is still attached cancels it, detaches the view and
        // reports onDismiss before starting over; the cancelled run's end action does not run.
        if (getParent() != null) {
            animate().cancel();
            ((ViewGroup) getParent()).removeView(this);
            if (likeListener != null) {
                likeListener.onDismiss();
            }
        }
        int[] anchorAt = new int[2];
        int[] contentAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        content.getLocationInWindow(contentAt);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
        // Window coordinates of the anchor minus those of the content give the offset inside
        // content; e.g. anchor at (300, 900) and content at (0, 75) give margins (300, 825), at
        // the anchor's own size.
        params.leftMargin = anchorAt[0] - contentAt[0];
        params.topMargin = anchorAt[1] - contentAt[1];
        content.addView(this, params);
        // Alpha and translation are reset because the same view is reused after a previous float
        // left it faded and raised.
        setAlpha(1f);
        setTranslationY(0);
        if (likeListener != null) {
            likeListener.onStart();
        }
        // For an anchor 60 px tall the heart rises 120 px over 600 ms.
        animate().translationY(-anchor.getHeight() * 2f).alpha(0f).setDuration(600).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(LikeFloatAnimateView.this);
                if (likeListener != null) {
                    likeListener.onEnd();
                }
            }
        });
    }
}
