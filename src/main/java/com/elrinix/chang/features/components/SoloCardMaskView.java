package com.elrinix.chang.features.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.elrinix.chang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A mask over the screen with holes over the views a guide points at (a target's shape 1 is a circle, any
 * other a rectangle with the mask's corner radius).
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
        setId(R.id.solo_guide_mask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        int[] origin = new int[2];
        int[] at = new int[2];
        getLocationInWindow(origin);
        for (TargetView target : mTargets) {
            target.target.getLocationInWindow(at);
            RectF hole = new RectF(at[0] - origin[0] - target.padding, at[1] - origin[1] - target.padding,
                    at[0] - origin[0] + target.target.getWidth() + target.padding,
                    at[1] - origin[1] + target.target.getHeight() + target.padding);
            if (target.shape == 1) {
                mask.addOval(hole, Path.Direction.CW);
            } else {
                mask.addRoundRect(hole, mMaskRadius, mMaskRadius, Path.Direction.CW);
            }
        }
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.main_mask));
        canvas.drawPath(mask, paint);
    }

    /** The view the mask covers. */
    public void setFullView(View fullView) {
        mFullView = fullView;
    }

    /** The corner radius of the holes. */
    public void setMaskRadius(int radius) {
        mMaskRadius = radius;
    }

    public void addTargetView(TargetView targetView) {
        mTargets.add(targetView);
    }
}
