/*
 * HTTP callback for a signing request: on success it reads signString from the JSON response and
 * opens it as a URI through the activity for a result, and on any failure it shows a retry toast.
 * The response must be a String, or the cast throws ClassCastException.
 */
package com.elrinix.chang.base.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.toast.ToastUtil;
import com.uc.common.util.text.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝 获取签名完成返回
 */
public final class AlipaySignCallback extends HttpCallback {

    final PayManager manager;

    final Activity activity;

    public AlipaySignCallback (PayManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }


    /**
     * Opens the response's signString as a URI with ACTION_VIEW. An empty response or signString,
     * or malformed JSON, shows the retry toast.
     */
    @Override
    public void onSuccess(Object result) {
        // A non-String result throws ClassCastException here, because only JSONException is caught
        // below.
        String response = (String) result;
        // 解析返回数据
        JSONObject jsonObject = null;
        try {
            if (!StringUtil.isEmpty(response)) {
                jsonObject = new JSONObject(response);
                String signString = jsonObject.optString("signString");
                if (StringUtil.isEmpty(signString)) {
                    ToastUtil.show("授权失败请重试");
                    return;
                }
                Uri aliPayUri = Uri.parse(signString);
                Intent aliIntent = new Intent(Intent.ACTION_VIEW, aliPayUri);
                aliIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Request code 101 identifies this launch in the activity's result handling,
                    // and any launch exception, such as no app handling the URI, shows the install
                    // prompt instead.
                    activity.startActivityForResult(aliIntent,101);
                } catch (Exception e) {
                    ToastUtil.show("您没有安装支付宝，请下载安装");
                }
            } else {
                ToastUtil.show("授权失败请重试");
            }
        } catch (JSONException e) {
            ToastUtil.show("授权失败请重试");
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int errorCode, String error, IOException exception) {
        // Transport failures show the same retry message as empty or unparsable responses.
        ToastUtil.show("授权失败请重试");
    }
}
