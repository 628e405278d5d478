/*
 * Turns the asynchronous HTTP call that asks whether an account passed real-name certification
 * into a blocking query. query() sends the account id and phone as a secure request, waits on a
 * latch that both callbacks release, and returns what the success callback stored. The caller gets
 * a CertResult only when the server answers with status 200000 and a data object.
 */
package com.elrinix.chang.room.scene.alipay;

import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.xlib.network.http.call.CallBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server whether the user passed the real-name certification that binding Alipay needs.
 */
public class AlipayCertHelper {

    public static class CertResult {
        private final boolean mPassed;

        CertResult(boolean passed) {
            mPassed = passed;
        }

        public boolean isPassed() {
            return mPassed;
        }
    }

    /** Blocks until the server answers: call it off the main thread. Null when there is no answer. */
    public static CertResult query(String accountId, String phone) {
        // A one-slot array lets the anonymous callback hand its result back to query(); it stays
        // null on failure or on a status other than 200000.
        final CertResult[] result = new CertResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        try {
            JSONObject body = new JSONObject().put("data", new JSONObject().put("userId", accountId).put("phone", phone));
            CallBuilder callBuilder = HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.ALIPAY_CERT, body).build());
            callBuilder.secure = true;
            callBuilder.build().enqueue(new HttpCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        JSONObject answer = new JSONObject((String) response);
                        if (answer.optInt("status") == 200000) {
                            result[0] = new CertResult(answer.getJSONObject("data").optBoolean("certified"));
                        }
                    } catch (JSONException e) {
                        // An unreadable answer is no answer.
                    }
                    // Counted down after the parse even when the parse fails, so an unreadable
                    // answer does not hold the waiting thread until the timeout.
                    done.countDown();
                }

                @Override
                public void onFailure(int errorCode, String error, IOException exception) {
                    done.countDown();
                }
            });
            // Waits at most 10 seconds, and the timeout is not checked: result[0] is then still
            // null, and an answer that arrives later is not seen by this call.
            done.await(10, TimeUnit.SECONDS);
        } catch (JSONException | InterruptedException e) {
            return null;
        }
        return result[0];
    }
}
