/*
 * Clips an ImageView's drawing to a rounded rectangle or an oval covering the whole view.
 * setShapeType and setRoundPx set the shape and corner radius, and each of them redraws. onDraw
 * rebuilds the clip path from the current size on every draw, so size changes need no extra
 * handling.
 */
package com.elrinix.chang.features.solo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a shape: shape type 0 rounds its corners by the round px, any other type is an oval.
 */
public class CornerImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private int mRoundPx;
    private int mShapeType;

    public CornerImageView(Context context) {
        super(context);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundPx(int roundPx) {
        mRoundPx = roundPx;
        invalidate();
    }

    public void setShapeType(int shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path and rect are reused across draws, so the path is cleared before the new shape
        // is added.
        mClipPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        if (mShapeType == 0) {
            // With mRoundPx at its default 0 this is a plain rectangle, so no rounding shows until
            // setRoundPx is called.
            mClipPath.addRoundRect(mRect, mRoundPx, mRoundPx, Path.Direction.CW);
        } else {
            mClipPath.addOval(mRect, Path.Direction.CW);
        }
        // Save and restore bracket the clip, so it applies only to the image and the canvas is
        // handed back with its earlier clip.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    /** Lets go of the image. */
    public void releaseResource() {
        // Clearing the drawable drops the view's reference to the image; the shape settings stay.
        setImageDrawable(null);
    }
}
