/*
 * Asks for one line of text in a dialog built from the dialog_base_input layout. Its title, input
 * and confirm views are public, so callers fill and style them directly. Confirm starts disabled,
 * so the caller must enable it through setConfirmEnabled. A tap on it then closes the dialog and
 * passes the typed text to inputActionListener, if one is set.
 */
package com.elrinix.chang.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * A dialog asking for one line of text; confirm hands the text to inputActionListener.
 */
public class BaseInputDialog extends Dialog {

    public interface IInputActionListener {
        void onEnsureDialog(String content);
    }

    public TextView titleView;
    public TextView confirmView;
    public EditText inputView;
    public IInputActionListener inputActionListener;

    public BaseInputDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_base_input);
        titleView = findViewById(R.id.input_title);
        inputView = findViewById(R.id.input_edit);
        confirmView = findViewById(R.id.input_confirm);
        // Until setConfirmEnabled(true) is called the dialog cannot be confirmed; nothing here
        // watches the text.
        confirmView.setEnabled(false);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                dismiss();
                // The listener is optional; without one the tap only closes the dialog and the
                // text goes nowhere.
                if (inputActionListener != null) {
                    inputActionListener.onEnsureDialog(inputView.getText().toString());
                }
            }
        });
    }

    public void setConfirmEnabled(boolean enabled) {
        confirmView.setEnabled(enabled);
    }
}
