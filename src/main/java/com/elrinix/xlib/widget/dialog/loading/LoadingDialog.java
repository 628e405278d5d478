/*
 * Dialog showing a fixed text, set in onCreate from the constructor's value. It reports itself to
 * AppContextHolder each time it starts.
 */
package com.elrinix.xlib.widget.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;

/**
 * A dialog that shows a spinner and a text.
 */
public class LoadingDialog extends Dialog {

    private final String mText;

    public LoadingDialog(Context context, String text) {
        super(context);
        mText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_text)).setText(mText);
    }

    @Override
    protected void onStart() {
        // onStart runs on every show, not only the first, so the holder can be told more than once
        // for the same dialog.
        super.onStart();
        AppContextHolder.onLoadingShown(this);
    }
}
