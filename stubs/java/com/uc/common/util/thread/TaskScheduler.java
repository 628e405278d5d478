/*
 * Stand-in for the UC utility library's task scheduler, which cannot be had: type 2 runs on the main thread,
 * any other type on a background thread.
 */
package com.uc.common.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class TaskScheduler {

    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static Handler sBackground;

    private static Handler handler(int type) {
        if (type == 2) {
            return sMain;
        }
        synchronized (TaskScheduler.class) {
            if (sBackground == null || !sBackground.getLooper().getThread().isAlive()) {
                HandlerThread thread = new HandlerThread("TaskScheduler");
                thread.start();
                sBackground = new Handler(thread.getLooper());
            }
            return sBackground;
        }
    }

    public static void post(int type, Runnable runnable) {
        handler(type).post(runnable);
    }

    public static void postDelayed(int type, Runnable runnable, long delayMillis) {
        handler(type).postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        sMain.removeCallbacks(runnable);
        if (sBackground != null) {
            sBackground.removeCallbacks(runnable);
        }
    }
}
