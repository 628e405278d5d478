package com.elrinix.chang.base;

import android.app.Activity;

/**
 * Listeners told when the app as a whole comes back to the foreground (see {@link AppContextHolder}).
 */
public class ApplicationLifecycleListener {

    public interface ILifecycleListener {
        void onApp2Foreground(Activity currentActivity);
    }

    public static class SimpleLifecycleListener implements ILifecycleListener {
        @Override
        public void onApp2Foreground(Activity currentActivity) {
        }
    }
}
