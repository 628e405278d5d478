/*
 * HTTP callback for unbinding: on both paths it reports to the caller's callback first, then
 * dismisses the global loading indicator, then shows a toast. The failure toast appends the error
 * text, which reads "null" when no error text is given.
 */
package com.elrinix.chang.base.pay;

import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.toast.ToastUtil;

import java.io.IOException;

public final class UnbindAlipayHttpCallback extends HttpCallback {

    final PayManager manager;
    final PayManager.UnbindAlipayCallback callback;

    public UnbindAlipayHttpCallback(PayManager manager, PayManager.UnbindAlipayCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(int errorCode, String error, IOException exception) {
        callback.onFail("解绑失败，请重试");
        AppContextHolder.dismissLoading();
        ToastUtil.show("解除绑定支付宝失败" + error);
    }

    @Override
    public void onSuccess(Object result) {
        callback.onSuccess();
        AppContextHolder.dismissLoading();
        ToastUtil.show("解除绑定支付宝成功");
    }
}
