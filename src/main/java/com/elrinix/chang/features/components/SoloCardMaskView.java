package com.elrinix.chang.features.components;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A mask over the screen with holes over the views a guide points at.
 */
public class SoloCardMaskView extends View {

    /** A view the mask leaves uncovered, with the hole's shape and padding. */
    public static class TargetView {
        public final View target;
        public final int shape;
        public final int padding;

        public TargetView(View target, int shape, int padding) {
            this.target = target;
            this.shape = shape;
            this.padding = padding;
        }
    }

    private final List<TargetView> mTargets = new ArrayList<>();
    private View mFullView;
    private int mMaskRadius;

    public SoloCardMaskView(Context context) {
        super(context);
    }

    /** The view the mask covers. */
    public void setFullView(View fullView) {
        mFullView = fullView;
    }

    /** The corner radius of the holes. */
    public void setMaskRaduis(int radius) {
        mMaskRadius = radius;
    }

    public void addTargetView(TargetView targetView) {
        mTargets.add(targetView);
    }
}
