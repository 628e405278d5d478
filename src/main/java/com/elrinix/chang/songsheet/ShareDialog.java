package com.elrinix.chang.songsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * A share dialog: what is shared and the channels it goes out on. The social apps are outside the app: a
 * channel hands the text to Android's share sheet.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private final TextView mTitleTv;
    private final TextView mContentTv;

    ShareDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        mTitleTv = (TextView) findViewById(R.id.share_title);
        mContentTv = (TextView) findViewById(R.id.share_content);
        int[] buttons = {R.id.share_wechat, R.id.share_qq, R.id.share_weibo, R.id.share_cancel};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    void setContent(int title, String content) {
        mTitleTv.setText(title);
        mContentTv.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.share_cancel) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, mContentTv.getText().toString());
            getContext().startActivity(Intent.createChooser(send, ((TextView) v).getText()));
        }
        dismiss();
    }
}
