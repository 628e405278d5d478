/*
 * Posts a withdraw request for the current account id and reduces every outcome to a status of 1
 * or 0 for a WithdrawCallback. The body is built here and sent encrypted through CallBuilder. The
 * reply is read on the executor thread before post hands the status over through TaskScheduler.
 */
package com.elrinix.chang.wallet;

import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.xlib.network.http.call.CallBuilder;
import com.uc.common.util.thread.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends the signed-in user's withdraw request: the server moves the balance to the bound pay account.
 */
public class WithdrawManager {

    /**
     * Holder-class idiom: INSTANCE is created when Holder is first used, not when WithdrawManager
     * loads.
     */
    public static class Holder {
        public static final WithdrawManager INSTANCE = new WithdrawManager();
    }

    /** Calls back on the main thread with 1 when the server withdrew, else 0. */
    public void withdraw(final WithdrawCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("data", new JSONObject().put("userId", AccountManager.getInstance().getAccountId()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CallBuilder callBuilder = HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.WITHDRAW, body).build());
        callBuilder.secure = true;
        callBuilder.build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                int status = 0;
                try {
                    // A status of 200000 maps to 1. Any other status, a missing status or an
                    // unparseable reply maps to 0.
                    status = new JSONObject((String) result).optInt("status") == 200000 ? 1 : 0;
                } catch (JSONException e) {
                    // An unreadable answer is a failure.
                }
                post(callback, status);
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                post(callback, 0);
            }
        });
    }

    private static void post(final WithdrawCallback callback, final int status) {
        // Moves the callback off the network thread. A null callback makes the posted task throw
        // when it runs.
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                callback.onResult(status);
            }
        });
    }
}
