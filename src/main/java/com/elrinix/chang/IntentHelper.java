package com.elrinix.chang;

/**
 * Hooks run after the home screen has handled the intent it was opened with.
 */
public class IntentHelper {

    public static void afterIntentHandled() {
    }
}
