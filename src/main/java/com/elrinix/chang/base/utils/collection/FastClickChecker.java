package com.elrinix.chang.base.utils.collection;

import android.os.SystemClock;

/**
 * Drops a click that follows the previous one too closely (a double tap).
 */
public class FastClickChecker {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long sLastClickTime = -MIN_CLICK_INTERVAL;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
