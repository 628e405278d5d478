/*
 * Shows a message with a confirm button and a cancel button that can be hidden. Only confirm
 * reports to the listener.
 */
package com.elrinix.xlib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * A notice with a confirm button and, optionally, a cancel button.
 */
public class CommonNoticeDialog extends Dialog {

    public interface OnClickListener {
        void onConfirmClick();
    }

    public CommonNoticeDialog(Context context, String content, boolean showCancel, final OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_common_notice);
        ((TextView) findViewById(R.id.notice_content)).setText(content);
        findViewById(R.id.notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the listener runs before dismiss, while the dialog is still showing, unlike
                // the confirm dialogs, which dismiss first.
                if (listener != null) {
                    listener.onConfirmClick();
                }
                dismiss();
            }
        });
        View cancel = findViewById(R.id.notice_cancel);
        // GONE rather than INVISIBLE, so a hidden button takes no space. Cancel only dismisses,
        // with no callback.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
