/*
 * Singleton that builds request bodies of the form {"data":{"userId":...}}, enqueues them through
 * HttpExecutor and reports parsed results through its callback interfaces. It also declares the
 * callback interfaces that the separate binding and unbinding HttpCallback classes report to. If
 * building a body throws JSONException, only the stack trace is printed and the caller's callback
 * is never invoked.
 */
package com.elrinix.chang.base.pay;

import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.xlib.json.JsonUtil;
import com.uc.common.util.text.StringUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:.充值相关接口
 */

public final class PayManager {

    /**
     * onFail always receives "无数据", whether parsing returned null or the transport failed.
     */
    public interface QueryBalanceCallback {
        void onSuccess(WalletEntity walletEntity);
        void onFail(String msg);
    }


    /**
     * onNoData covers both a null parse and malformed JSON, and onFail is for transport failures
     * only.
     */
    public interface GetBillListCallback {
        void onSuccess(List<BillEntity> billEntityList);
        void onNoData();
        void onFail(String msg);
    }


    /**
     * A null or empty billId leaves out lastId, so the body is just {"data":{"userId":id}}; with
     * billId "42" it becomes {"data":{"userId":id,"lastId":"42"}}.
     */
    public final void queryBillList(String billId, final GetBillListCallback callback) {
        JSONObject entity = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AccountManager.getInstance().getAccountId());
            if (!StringUtil.isEmpty(billId))
                data.put("lastId", billId);
            entity.put("data", data);

            HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.billList,entity).build()).build().enqueue(new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    // 解析返回数据
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);

                        // optString turns a JSON array into its text form, and that text is then
                        // parsed into BillEntity objects; a null from the parser goes to onNoData.
                        String billListJson = jsonObject.optString("billList");
                        List<BillEntity> billList = JsonUtil.parseArray(billListJson, BillEntity.class);
                        if(billList != null){
                            callback.onSuccess(billList);
                        } else {
                            callback.onNoData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON reports no data rather than failure.
                        callback.onNoData();
                    }
                }

                @Override
                public void onFailure(int errorCode, String error, IOException exception) {
                    // The message is empty, so callers cannot tell one transport error from
                    // another.
                    callback.onFail("");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询用户余额接口
     */
    public final void queryBalance(final QueryBalanceCallback callback) {

        JSONObject entity = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AccountManager.getInstance().getAccountId());
            entity.put("data", data);

            // The whole response body is parsed as a WalletEntity, with no status field checked
            // first.
            HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.walletBalance,entity).build()).build().enqueue(new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    // 解析返回数据
                    WalletEntity walletEntity = JsonUtil.parseObject(response, WalletEntity.class);
                    if (walletEntity != null) {
                        callback.onSuccess(walletEntity);
                    } else {
                        callback.onFail("无数据");
                    }
                }

                @Override
                public void onFailure(int errorCode, String error, IOException exception) {
                    callback.onFail("无数据");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Package-private, unlike the other callback interfaces.
     */
    interface OrderSignCallBack {
        void onSuccess(String signedOrder);
        void onFail(int errorCode);
    }

    /**
     * BindAlipayHttpCallback calls onFail with code 10001 for status 401004 and with code 10000
     * for every other failure.
     */
    public interface BindAlipayCallback {
        void onSuccess(String result);
        void onFail(int code, String result);
    }

    /**
     * UnbindAlipayHttpCallback calls onFail with a fixed retry message, before dismissing the
     * loading indicator.
     */
    public interface UnbindAlipayCallback {
        void onSuccess();
        void onFail(String result);
    }


    public interface GetGameResultCallback {
        void onSuccess(List<Object> resultEntityList);
        void onFail();
    }
    public interface QueryRoomMoneyCallBack {
        void onSuccess(String token);
        void fail(String token);
    }

    /**
     * The instance is created when this holder class is first initialized, and the JVM runs that
     * initialization once, even under concurrent calls.
     */
    public static final class SingletonHolder {
        private static final PayManager instance = new PayManager();
        public static PayManager getInstance() {
            return instance;
        }
    }

}
