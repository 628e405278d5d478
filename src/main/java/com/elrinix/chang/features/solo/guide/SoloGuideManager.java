package com.elrinix.chang.features.solo.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import com.elrinix.chang.base.AppContextHolder;

/**
 * The solo game's one-time guides: whether each was shown, kept across starts, and their popups.
 */
public class SoloGuideManager {

    public enum GUIDE_TYPE {
        Search_Album
    }

    private static final SoloGuideManager sInstance = new SoloGuideManager();

    private SharedPreferences mPrefs;

    public static SoloGuideManager getInstance() {
        return sInstance;
    }

    public void init() {
        if (mPrefs == null) {
            mPrefs = AppContextHolder.getContext().getSharedPreferences("solo_guide", Context.MODE_PRIVATE);
        }
    }

    public boolean shouldShow(GUIDE_TYPE type) {
        init();
        return !mPrefs.getBoolean(type.name(), false);
    }

    public void markShown(GUIDE_TYPE type) {
        init();
        mPrefs.edit().putBoolean(type.name(), true).apply();
    }

    public void showPopup(GUIDE_TYPE type, Context context, View anchor, int gravity, int xOffset, int yOffset,
                          int durationMs, PopupWindow.OnDismissListener dismissListener) {
    }
}
