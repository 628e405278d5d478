package com.elrinix.chang.base;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments. The activity hands back presses to the fragment it shows first.
 */
public class BaseFragment extends Fragment {

    /** Returns whether the fragment consumed the back press; if not, the activity handles it. */
    public boolean onBackPressed() {
        return false;
    }
}
