package com.elrinix.chang.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.elrinix.chang.R;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.widget.dialog.CommonNoticeDialog;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (isSetStatusBarColor()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        }
    }

    /** Whether the display stays on while the screen shows. */
    protected boolean needScreenOn() {
        return false;
    }

    /** Whether the screen paints the status bar in the app's colour. */
    protected boolean isSetStatusBarColor() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public CommonNoticeDialog showNoticeDialog(String content, CommonNoticeDialog.OnClickListener listener) {
        return showNoticeDialog(content, true, listener, true);
    }

    /**
     * A notice that cannot be cancelled (back key, outside touch) and has no cancel button leaves the user only
     * its confirm.
     */
    public CommonNoticeDialog showNoticeDialog(String content, boolean cancelable, CommonNoticeDialog.OnClickListener listener,
                                               boolean showCancel) {
        CommonNoticeDialog dialog = new CommonNoticeDialog(this, content, showCancel, listener);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
