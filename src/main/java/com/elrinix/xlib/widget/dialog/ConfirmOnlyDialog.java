/*
 * One-button dialog built from a Builder. The text and label are copied in the constructor, and a
 * confirm click dismisses the dialog, then calls the builder's callback if one is set.
 */
package com.elrinix.xlib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * A dialog with a text and a single confirm button.
 */
public class ConfirmOnlyDialog extends Dialog {

    public interface ConfirmClickCallBack {
        void onConfirm();
    }

    /**
     * The builder is kept, so the callback is looked up on each click: one assigned after build is
     * still used, and a null callback just closes the dialog.
     */
    private ConfirmOnlyDialog(final Builder builder) {
        super(builder.context);
        setContentView(R.layout.dialog_confirm_only);
        ((TextView) findViewById(R.id.confirm_only_content)).setText(builder.content);
        TextView confirm = findViewById(R.id.confirm_only_btn);
        confirm.setText(builder.confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.callBack != null) {
                    builder.callBack.onConfirm();
                }
            }
        });
    }

    public static class Builder {
        public String confirmText;
        public String content;
        public ConfirmClickCallBack callBack;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfirmOnlyDialog build() {
            return new ConfirmOnlyDialog(this);
        }
    }
}
