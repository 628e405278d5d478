package com.elrinix.chang.base.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewDetacher {

    /** Removes the view from its parent, if it has one. */
    public static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
