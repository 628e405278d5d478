package com.elrinix.chang.account.page.listener;

import android.view.View;

import com.elrinix.chang.base.track.StatTracker;

/**
 * A click listener that records the click under its name before handling it.
 */
public class TrackedClickListener implements View.OnClickListener {

    private final View.OnClickListener mDelegate;
    private final String mName;

    public TrackedClickListener(View.OnClickListener delegate, String name) {
        mDelegate = delegate;
        mName = name;
    }

    @Override
    public void onClick(View v) {
        StatTracker.trackEvent("click", mName, null);
        mDelegate.onClick(v);
    }
}
