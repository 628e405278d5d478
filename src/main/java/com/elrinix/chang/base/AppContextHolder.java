/*
 * Keeps process-wide references for code that has no Context of its own: the Application given to
 * init, and weak references to the top activity, the home activity and the current loading dialog,
 * so this class keeps none of them alive. init must run before any method that uses sApplication.
 * Its lifecycle callbacks track the top activity and count the started activities. When that count
 * rises from zero after once having fallen to zero, every registered ILifecycleListener hears that
 * the app came to the foreground.
 */
package com.elrinix.chang.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.elrinix.xlib.log.AppLogger;

import com.uc.common.util.thread.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application context and the activity on top.
 */
public class AppContextHolder {

    private static Application sApplication;
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);
    private static WeakReference<Dialog> sLoading = new WeakReference<>(null);
    private static WeakReference<Activity> sHomeActivity = new WeakReference<>(null);
    /**
     * Copy-on-write, so a listener can add or remove itself while onActivityStarted is walking the
     * list.
     */
    private static final List<ApplicationLifecycleListener.ILifecycleListener> sLifecycleListeners = new CopyOnWriteArrayList<>();
    /**
     * Activities between onStart and onStop; zero means none is visible.
     */
    private static int sStartedActivities;
    private static boolean sWentToBackground;
    /** An upgrade found while the home screen was not on top, shown on its next resume. */
    public static String pendingUpgradeUrl;

    public static void init(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old count, so only the first start after zero can
                // fire the listeners, and only once the app has been in the background. The cold
                // start fires nothing. For example, with count 0 and the flag set, the listeners
                // run and the count becomes 1.
                if (sStartedActivities++ == 0 && sWentToBackground) {
                    for (ApplicationLifecycleListener.ILifecycleListener listener : sLifecycleListeners) {
                        listener.onApp2Foreground(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming also sets the top, because returning to an existing activity does not
                // call onActivityCreated.
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--sStartedActivities == 0) {
                    sWentToBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the recorded top, so
                // destroying one beneath it leaves the top in place.
                if (sTopActivity.get() == activity) {
                    sTopActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Activity getTopActivity() {
        return sTopActivity.get();
    }

    /** Tells the app's screens that the signed-in user's wallet changed, by the in-app broadcast WALLET_CHANGED. */
    public static void onWalletChanged() {
        // setPackage limits delivery to receivers in this app's own package.
        sApplication.sendBroadcast(new Intent("com.elrinix.chang.WALLET_CHANGED").setPackage(sApplication.getPackageName()));
    }

    /** Called by a loading dialog when it shows, so that dismissLoading() can close it. */
    public static void onLoadingShown(Dialog loading) {
        sLoading = new WeakReference<>(loading);
    }

    /** Dismisses the loading dialog on screen, if one is; callable from any thread. */
    public static void dismissLoading() {
        // Posted to TaskScheduler queue 2, the one ApiCall uses to call back on the main thread.
        // The isShowing check makes a second call, or a call after the dialog has closed, do
        // nothing.
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                Dialog loading = sLoading.get();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
            }
        });
    }

    public static Object getSystemService(String name) {
        return sApplication.getSystemService(name);
    }

    /** The home screen, the root of the app's task. */
    public static void onActivityCreated(Activity activity) {
        sHomeActivity = new WeakReference<>(activity);
    }

    public static void exitApp() {
        Activity home = sHomeActivity.get();
        if (home != null) {
            // finishAffinity closes the home screen and the activities below it in its task. If
            // the home screen was never registered or has been collected, nothing closes.
            home.finishAffinity();
        }
    }

    public static void openStorageSettings() {
        // NEW_TASK is needed because the start comes from the Application context, not from an
        // activity.
        sApplication.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void addLifecycleListener(ApplicationLifecycleListener.ILifecycleListener listener) {
        sLifecycleListeners.add(listener);
    }

    public static void removeLifecycleListener(ApplicationLifecycleListener.ILifecycleListener listener) {
        sLifecycleListeners.remove(listener);
    }

    public static void reportStartupTime(long uptimeMillis, String page) {
        AppLogger.info("Startup", page + " shown " + uptimeMillis + " ms after boot");
    }

    public static void onNetworkUnavailable() {
        AppLogger.warn("Network", "no network");
    }
}
