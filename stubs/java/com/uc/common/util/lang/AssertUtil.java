/*
 * Stand-in for the UC utility library's assertions, which cannot be had: a failed assertion is logged, never thrown,
 * so a release build keeps running.
 */
package com.uc.common.util.lang;

import android.os.Looper;
import android.util.Log;

public class AssertUtil {

    public static void assertNotNull(Object object) {
        assertTrue(object != null, "unexpected null");
    }

    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            Log.e("AssertUtil", "assertion failed: " + message, new Throwable());
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
