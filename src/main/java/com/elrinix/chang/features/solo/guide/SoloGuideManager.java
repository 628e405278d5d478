/*
 * Keeps one flag per guide type in the solo_guide SharedPreferences, keyed by the enum constant's
 * name, so a guide shown once stays marked across app starts. init must run before shouldShow,
 * markShown or showPopup, since all of them use the preferences it opens. showPopup marks the
 * guide shown before building its tip, then dismisses the tip itself after the given delay.
 */
package com.elrinix.chang.features.solo.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinix.chang.R;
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
        mPrefs = AppContextHolder.getContext().getSharedPreferences("solo_guide", Context.MODE_PRIVATE);
    }

    public boolean shouldShow(GUIDE_TYPE type) {
        // A type never marked reads false, so it should show.
        return !mPrefs.getBoolean(type.name(), false);
    }

    public void markShown(GUIDE_TYPE type) {
        // apply writes in the background but updates the in-memory value at once, so a following
        // shouldShow already returns false.
        mPrefs.edit().putBoolean(type.name(), true).apply();
    }

    /** Shows the guide's tip by the anchor for durationMs, once ever; dismissListener hears when it goes. */
    public void showPopup(GUIDE_TYPE type, Context context, View anchor, int gravity, int xOffset, int yOffset,
                          int durationMs, PopupWindow.OnDismissListener dismissListener) {
        markShown(type);
        TextView tip = new TextView(context);
        tip.setId(R.id.solo_guide_tip);
        tip.setText(R.string.solo_guide_search);
        tip.setTextColor(context.getResources().getColor(R.color.main_bar_text));
        tip.setBackgroundResource(R.drawable.bg_19_f7c402);
        // 12 dp in pixels, with half that above and below; at density 2 that is 24 px at the sides
        // and 12 px vertically.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOnDismissListener(dismissListener);
        popup.showAsDropDown(anchor, xOffset, yOffset, gravity);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips a popup that is already gone, such as one closed before the delay ran out.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }, durationMs);
    }
}
