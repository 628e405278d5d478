package com.elrinix.chang.songsheet;

import android.app.Activity;

import com.elrinix.chang.base.BaseActivity;

/**
 * Lets the user pick song sheets.
 */
public class SongSheetActivity extends BaseActivity {

    /** Picks the sheets of a room being created; the result carries their ids as "album_list". */
    public static void startActivityBeforeCreateRoom(Activity activity, int requestCode) {
    }
}
