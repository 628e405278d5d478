package com.elrinix.chang.features.solo.common;

import android.app.Activity;
import android.content.Intent;

/**
 * What the solo game's pages share on the home screen: the back key and activity results.
 */
public class SoloCommonHelper {

    /** True when the solo game consumed the back key. */
    public static boolean handleBackPressed(Activity activity) {
        return false;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
