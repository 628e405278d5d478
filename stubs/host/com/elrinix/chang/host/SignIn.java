/*
 * Stand-in for the sign-in service, which is not rebuilt: signs a user of the backend stand-in's data in and hands
 * the account to AccountManager, as the service would after a real sign-in.
 */
package com.elrinix.chang.host;

import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.login.db.AccountEntity;
import com.elrinix.xlib.json.JsonUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignIn {

    public static AccountEntity signIn(String userId) throws Exception {
        final AccountEntity[] account = new AccountEntity[1];
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject body = new JSONObject().put("data", new JSONObject().put("userId", userId));
        HttpExecutor.newCall(HttpRequestBuilder.create("/api/account/signin", body).build()).build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                account[0] = JsonUtil.parseObject(JsonUtil.parseObject((String) result, com.alibaba.fastjson.JSONObject.class)
                        .getString("data"), AccountEntity.class);
                done.countDown();
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        if (account[0] == null || account[0].accountId == null) {
            throw new IllegalArgumentException("the backend has no user " + userId);
        }
        AccountManager.getInstance().onLogin(account[0]);
        return account[0];
    }
}
