/*
 * Draws a 270-degree arc rotated by the animation's progress, with its size and stroke scaled by
 * screen density.
 */
package com.elrinix.xlib.widget.dialog.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a loading spinner: an open arc turned by the animation's progress.
 */
public class LoadingRenderer {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    final int size;

    public LoadingRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Density 2, for example, gives a size of 64 pixels and a stroke of 6 pixels.
        size = Math.round(32 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * density);
        mPaint.setColor(0xFFF7C402);
    }

    /** progress: the part of a turn done, 0 to 1. */
    void draw(Canvas canvas, Rect bounds, float progress) {
        mArc.set(bounds);
        // Inset by the stroke width so the stroke, which is centred on the arc, stays inside the
        // bounds: on a 64-pixel square the arc rectangle is 52 pixels wide. Progress 0.25 starts
        // the arc at 90 degrees.
        mArc.inset(mPaint.getStrokeWidth(), mPaint.getStrokeWidth());
        canvas.drawArc(mArc, progress * 360f, 270f, false, mPaint);
    }

    void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    void setColorFilter(ColorFilter filter) {
        mPaint.setColorFilter(filter);
    }
}
