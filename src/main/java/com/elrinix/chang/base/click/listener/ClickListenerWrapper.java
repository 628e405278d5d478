package com.elrinix.chang.base.click.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to the wrapped listener, dropping one that comes within MIN_INTERVAL ms of the
 * last click it passed.
 */
public class ClickListenerWrapper implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private final View.OnClickListener mListener;
    private long mLastClickTime = -MIN_INTERVAL;

    public ClickListenerWrapper(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        mListener.onClick(v);
    }
}
