/*
 * Builds a single image load. The static load methods fix the URL and optional target size, the
 * chained setters choose placeholder, error drawable, circle or centre crop and context, and
 * into() runs the load. into() shows the placeholder and tags the view with the URL on the calling
 * thread. It then downloads and decodes on a shared pool of two threads and posts the result back
 * through TaskScheduler queue 2.
 */
package com.elrinix.chang.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.elrinix.chang.R;
import com.uc.common.util.thread.TaskScheduler;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from its URL into a view: the placeholder first, then the image (or the error drawable).
 * An ImageView gets it as its image, any other view as its background.
 */
public class ImageLoadBuilder {

    public interface OnLoadListener {
        void onLoaded(boolean success);
    }

    /**
     * Shared by all loads, so at most two downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    private final String mUrl;
    /**
     * Zero, as load(url) sets it, means no resizing in fetch.
     */
    private final int mWidth;
    private final int mHeight;
    private Drawable mPlaceholder;
    private Drawable mError;
    private boolean mCircleCrop;
    private boolean mCenterCrop;
    private Context mContext;

    private ImageLoadBuilder(String url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public static ImageLoadBuilder load(String url) {
        return new ImageLoadBuilder(url, 0, 0);
    }

    public static ImageLoadBuilder load(String url, int size) {
        return new ImageLoadBuilder(url, size, size);
    }

    public static ImageLoadBuilder load(String url, int width, int height) {
        return new ImageLoadBuilder(url, width, height);
    }

    public ImageLoadBuilder placeholder(Drawable drawable) {
        mPlaceholder = drawable;
        return this;
    }

    public ImageLoadBuilder error(Drawable drawable) {
        mError = drawable;
        return this;
    }

    public ImageLoadBuilder circleCrop() {
        mCircleCrop = true;
        return this;
    }

    public ImageLoadBuilder centerCrop() {
        mCenterCrop = true;
        return this;
    }

    public ImageLoadBuilder with(Context context) {
        mContext = context;
        return this;
    }

    public void into(final View view, final OnLoadListener listener) {
        // Without with(), the view's own context supplies the resources the drawable is built
        // from.
        if (mContext == null) {
            mContext = view.getContext();
        }
        // Only an ImageView has a scale type; a background ignores centre crop.
        if (mCenterCrop && view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        show(view, mPlaceholder);
        // Records which URL this view now waits for; the result is checked against it when it
        // arrives.
        view.setTag(R.id.image_load_url, mUrl);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable image = fetch();
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        // A later load into the same view wins.
                        if (mUrl == null || !mUrl.equals(view.getTag(R.id.image_load_url))) {
                            // Also returns for a null URL, so the placeholder stays and the
                            // listener is not called.
                            return;
                        }
                        // The image if there is one, else the error drawable, else the placeholder
                        // again.
                        show(view, image != null ? image : mError != null ? mError : mPlaceholder);
                        if (listener != null) {
                            // Reports whether the download and decode succeeded, even when the
                            // error drawable was shown instead.
                            listener.onLoaded(image != null);
                        }
                    }
                });
            }
        });
    }

    private Drawable fetch() {
        // A null or empty URL fails without touching the network.
        if (mUrl == null || mUrl.isEmpty()) {
            return null;
        }
        try (InputStream in = new URL(mUrl).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot decode as an image.
            if (bitmap == null) {
                return null;
            }
            // Only when both sides are set. For example, load(url, 96) scales to 96x96 whatever
            // the source's aspect ratio.
            if (mWidth > 0 && mHeight > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
            }
            if (mCircleCrop) {
                // setCircular rounds the corners by half the shorter side, which gives a full
                // circle for the square sizes from load(url, size).
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                round.setCircular(true);
                return round;
            }
            return new BitmapDrawable(mContext.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            // Any view that is not an ImageView shows the drawable as its background, stretched to
            // its bounds.
            view.setBackground(drawable);
        }
    }
}
