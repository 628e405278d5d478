/*
 * Reports the signed-in user as online to the server right away and then once a minute. start()
 * drops any pending report and runs one at once. Each run posts the status only while an account
 * is logged in, ignores the answer, and schedules itself again, so the cycle keeps going even
 * while logged out.
 */
package com.elrinix.chang.common.onlinestatus;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.login.AccountManager;
import com.uc.common.util.thread.TaskScheduler;

/**
 * Tells the server that the signed-in user is online, so others can find and invite them: now and every minute.
 */
public class OnlineStatusMonitor {

    private static final long REPORT_INTERVAL = 60000;

    /**
     * One shared runnable is the whole report chain, so removing it by identity in start() stops
     * every pending run.
     */
    private static final Runnable sReport = new Runnable() {
        @Override
        public void run() {
            if (AccountManager.getInstance().isLogined()) {
                ApiCall.post(ApiPath.ONLINE_REPORT, new ApiCall.Callback() {
                    @Override
                    public void onAnswer(int status, String message, JSONObject data) {
                    }
                }, "status", 1);
            }
            // Rescheduled on every run, logged in or not, so reporting resumes by itself after a
            // later sign-in.
            TaskScheduler.postDelayed(2, this, REPORT_INTERVAL);
        }
    };

    public static void start() {
        // Removing the pending run first keeps repeated start() calls from stacking several
        // minute-long chains.
        TaskScheduler.removeCallbacks(sReport);
        sReport.run();
    }
}
