/*
 * Reuses the common notice layout to show the room panel's introduction text with a single confirm
 * button that closes it.
 */
package com.elrinix.chang.features.room.banner;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * The card introducing the room panel, shown the first time it opens.
 */
public class BannerIntroduceDialog extends Dialog {

    public BannerIntroduceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_common_notice);
        ((TextView) findViewById(R.id.notice_content)).setText(R.string.banner_introduce_content);
        // The notice layout's cancel button is hidden, so confirm is the only button left.
        findViewById(R.id.notice_cancel).setVisibility(View.GONE);
        findViewById(R.id.notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
