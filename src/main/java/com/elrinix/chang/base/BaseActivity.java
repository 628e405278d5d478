package com.elrinix.chang.base;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.elrinix.xlib.permission.PermissionManager;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
