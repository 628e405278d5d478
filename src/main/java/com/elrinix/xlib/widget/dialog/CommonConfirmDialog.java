/*
 * Builds a two-button dialog from a Builder's public fields. The constructor fills the title, text
 * and button labels from the builder and keeps the builder itself for the click handlers. Each
 * click dismisses the dialog, then calls confirm or cancel on the listener when one is set.
 */
package com.elrinix.xlib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * A dialog with a title, a text, and confirm and cancel buttons.
 */
public class CommonConfirmDialog extends Dialog {

    public interface OnClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    /**
     * Texts are copied now, but the listener is read at click time, so a builder.listener set
     * after build still takes effect.
     */
    private CommonConfirmDialog(final Builder builder) {
        super(builder.context);
        setContentView(R.layout.dialog_common_confirm);
        ((TextView) findViewById(R.id.common_confirm_title)).setText(builder.title);
        ((TextView) findViewById(R.id.common_confirm_content)).setText(builder.content);
        TextView confirm = findViewById(R.id.common_confirm_btn);
        TextView cancel = findViewById(R.id.common_cancel_btn);
        confirm.setText(builder.confirmText);
        cancel.setText(builder.cancelText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onConfirmClick();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onCancelClick();
                }
            }
        });
    }

    /**
     * Text fields left null show as empty text, and the listener may stay null.
     */
    public static class Builder {
        public String title;
        public String content;
        public String confirmText;
        public String cancelText;
        public OnClickListener listener;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CommonConfirmDialog build() {
            return new CommonConfirmDialog(this);
        }
    }
}
