/*
 * Shows a dialog with one pay-channel button and a cancel button; each dismisses the dialog first
 * and then calls clickCallBack, with toPay(0) or cancel. clickCallBack is a public field that must
 * be set before either button is tapped, since both handlers call it directly.
 */
package com.elrinix.chang.base.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.elrinix.chang.base.R;

public final class SelectPayChannelDialog extends Dialog {

    public SelectPayChannelClickCallBack clickCallBack;

    private View alipayButton;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_paychannel_dailog_layout);
        alipayButton = findViewById(R.id.alipay_btn);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // 0 is the only channel value this dialog ever sends.
                clickCallBack.toPay(0);
            }
        });

        View cancelButton = findViewById(R.id.enter_cancle_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                clickCallBack.cancel();
            }
        });
    }

    public SelectPayChannelDialog(Context context) {
        super(context);
    }

    public interface SelectPayChannelClickCallBack {
        void toPay(int payChannel);

        void cancel();
    }

}
