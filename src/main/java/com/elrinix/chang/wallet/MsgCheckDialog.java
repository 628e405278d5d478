/*
 * Runs a two-step code check against the server for the signed-in account. onCreate sends a first
 * request that asks for a code, and wires the confirm button to a second request that carries the
 * typed code. Both go through send, which posts encrypted JSON and funnels every outcome into
 * answered, including network errors and unreadable replies. answered acts by path: for the send
 * request it only warns on failure, and for the verify request it dismisses and calls onSuccess,
 * or warns and calls onFail.
 */
package com.elrinix.chang.wallet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrinix.chang.R;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.xlib.network.http.call.CallBuilder;
import com.uc.common.util.thread.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The message check before binding: the server sends a code to the account's phone when the dialog opens, the
 * user enters it and the server checks it. A right code closes the dialog and calls onSuccess; a wrong one
 * keeps it open and calls onFail.
 */
public class MsgCheckDialog extends Dialog {

    /**
     * Only the verify outcome reaches this callback; the code-sending request never does.
     */
    private final WalletMainActivity.MsgCheckCallBack mCallBack;

    public MsgCheckDialog(Context context, WalletMainActivity.MsgCheckCallBack callBack) {
        super(context);
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_check);
        final EditText code = findViewById(R.id.msg_code_et);
        findViewById(R.id.msg_check_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(ApiPath.MSG_CHECK_VERIFY, code.getText().toString().trim());
            }
        });
        // Asks for a code as soon as the dialog is created, with no code in the body.
        send(ApiPath.MSG_CHECK_SEND, null);
    }

    private void send(final String path, String code) {
        CallBuilder callBuilder;
        try {
            // org.json's put removes a key whose value is null, so the send request carries only
            // userId.
            JSONObject data = new JSONObject().put("userId", AccountManager.getInstance().getAccountId()).put("code", code);
            callBuilder = HttpExecutor.newCall(HttpRequestBuilder.create(path, new JSONObject().put("data", data)).build());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callBuilder.secure = true;
        callBuilder.build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                boolean ok = false;
                try {
                    // Only a reply whose status field is 200000 counts as success; optInt reads a
                    // missing status as 0.
                    ok = new JSONObject((String) result).optInt("status") == 200000;
                } catch (JSONException e) {
                    // An unreadable answer is a failure.
                }
                answered(path, ok);
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                answered(path, false);
            }
        });
    }

    private void answered(final String path, final boolean ok) {
        // The HTTP callbacks arrive on CallBuilder's executor thread, so the dialog and toast work
        // is posted through TaskScheduler instead of running there.
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                if (ApiPath.MSG_CHECK_SEND.equals(path)) {
                    if (!ok) {
                        ToastUtil.show(getContext().getString(R.string.msg_check_send_fail));
                    }
                } else if (ok) {
                    dismiss();
                    mCallBack.onSuccess();
                } else {
                    ToastUtil.show(getContext().getString(R.string.msg_check_wrong));
                    mCallBack.onFail();
                }
            }
        });
    }
}
