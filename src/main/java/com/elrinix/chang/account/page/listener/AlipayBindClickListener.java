package com.elrinix.chang.account.page.listener;

import android.content.Context;
import android.view.View;

import com.elrinix.chang.wallet.WalletMainActivity;

/**
 * Starts binding Alipay (the message check, then Alipay's authorisation), tracked under the given spm.
 */
public class AlipayBindClickListener implements View.OnClickListener {

    private final Context mContext;
    private final String mSpm;

    public AlipayBindClickListener(Context context, String spm) {
        mContext = context;
        mSpm = spm;
    }

    @Override
    public void onClick(View v) {
        WalletMainActivity.toCheckAndAuth(mContext, mSpm);
    }
}
