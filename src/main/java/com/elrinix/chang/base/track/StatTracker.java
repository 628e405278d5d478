/*
 * Writes each analytics call to the app log at info level, one line per call prefixed by its kind
 * (page, event, click or stat), with the argument map printed by its toString.
 */
package com.elrinix.chang.base.track;

import com.elrinix.xlib.log.AppLogger;

import java.util.Map;

/**
 * The app's analytics. The analytics service is outside the app: events are logged.
 */
public class StatTracker {

    private static final String TAG = "StatTracker";

    public static void track(String page, String spm) {
        AppLogger.info(TAG, "page " + page + " spm " + spm);
    }

    /**
     * A null args map shows as "null".
     */
    public static void trackEvent(String page, String event, Map<String, String> args) {
        AppLogger.info(TAG, "event " + page + " " + event + " " + args);
    }

    public static void trackClick(String page, String spm, Map<String, String> args) {
        AppLogger.info(TAG, "click " + page + " " + spm + " " + args);
    }

    public static void stat(String page, String eventId, String spm, Map<String, String> args) {
        AppLogger.info(TAG, "stat " + page + " " + eventId + " " + spm + " " + args);
    }
}
