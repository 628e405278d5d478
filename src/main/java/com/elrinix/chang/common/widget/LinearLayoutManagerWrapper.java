package com.elrinix.chang.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's LinearLayoutManager, which its lists subclass.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }
}
