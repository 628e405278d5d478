package com.elrinix.chang.base.pay;

import com.elrinix.chang.base.http.HttpCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BindAlipayHttpCallback extends HttpCallback {
    final PayManager manager;
    final PayManager.BindAlipayCallback callback;
    public BindAlipayHttpCallback(PayManager manager, PayManager.BindAlipayCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Status 200000 calls onSuccess with data. Status 401004 calls onFail(10001, data). Missing data
     * is passed as the text "null". Any other status, including a missing one, which reads as 0, and
     * a body that is not JSON call onFail(10000, null).
     */
    @Override
    public void onSuccess(Object result) {
        String response = (String) result;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.optInt("status");
            JSONObject data = jsonObject.optJSONObject("data");
            if (status == 200000) {
                // 成功
                callback.onSuccess(String.valueOf(data));
            } else if (status == 401004) {
                callback.onFail(10001,String.valueOf(data));
            } else {
                callback.onFail(10000,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(10000,null);
        }
    }

    @Override
    public void onFailure(int statusCode, String errorDesc, IOException exception) {
        // A transport failure reports the same code as an unknown status.
        callback.onFail(10000,null);
    }
}
