/*
 * Shows the common notice layout with confirm and cancel buttons; the text is set afterwards
 * through setContent. Each button dismisses the dialog before calling the callback, which must be
 * non-null.
 */
package com.elrinix.chang.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * A text to confirm or cancel.
 */
public class ContentConfirmDialog extends Dialog {

    public interface IDialogCallback {
        void onConfirm();

        void onCancel();
    }

    public ContentConfirmDialog(Context context, final IDialogCallback callback) {
        super(context);
        setContentView(R.layout.dialog_common_notice);
        findViewById(R.id.notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onConfirm();
            }
        });
        findViewById(R.id.notice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });
    }

    /**
     * The views exist from the constructor on, so this can be called before or after show().
     */
    public void setContent(CharSequence content) {
        ((TextView) findViewById(R.id.notice_content)).setText(content);
    }
}
