/*
 * Reports engine events to Logcat under one tag. Successes go at info level; errors go at warning
 * level, with an optional argument map appended through its toString, or nothing when the map is
 * null.
 */
package com.elrinix.triton.stat;

import android.util.Log;

import java.util.Map;

/**
 * The audio engine's statistics, written to the log.
 */
public class TritonStat {

    private static final String TAG = "TritonStat";

    public static void statSucc(String action) {
        Log.i(TAG, action + " succ");
    }

    public static void statError(String action, String errorType) {
        statError(action, errorType, null);
    }

    public static void statError(String action, String errorType, Map<String, String> args) {
        Log.w(TAG, action + " error " + errorType + (args != null ? " " + args : ""));
    }
}
