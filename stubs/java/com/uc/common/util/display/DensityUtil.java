/*
 * Stand-in for the UC utility library's density helper, which cannot be had: converts dp to pixels with the
 * device's display density.
 */
package com.uc.common.util.display;

import android.content.res.Resources;

public class DensityUtil {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
