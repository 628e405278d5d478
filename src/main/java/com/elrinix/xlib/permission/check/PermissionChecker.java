/*
 * Tells whether the given context currently holds a permission, using the support library's
 * self-permission check.
 */
package com.elrinix.xlib.permission.check;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    public static boolean check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
