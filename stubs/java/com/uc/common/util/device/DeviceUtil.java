/*
 * Stand-in for the UC utility library's device helper, which cannot be had: the screen's size.
 */
package com.uc.common.util.device;

import android.content.res.Resources;

public class DeviceUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
