/*
 * Stand-in for the UC utility library's toast helper, which cannot be had: holds the application context once
 * initialised.
 */
package com.uc.common.util.os;

import android.app.AppGlobals;
import android.content.Context;

public class ToastHelper {

    private static Context sContext;

    public static void init() {
        if (sContext == null) {
            sContext = AppGlobals.getInitialApplication();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /** Cancels the toast this helper is showing; this stand-in shows none of its own. */
    public static void cancel() {
    }
}
