/*
 * Gives typed access to the private "chang" preference file. Each put uses apply(), so reads see
 * the value at once while the disk write happens later.
 */
package com.elrinix.chang.base.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, kept across starts.
 */
public class SharedPreferenceHelper {

    private final SharedPreferences mPreferences;

    private SharedPreferenceHelper(Context context) {
        // The application context keeps a helper from holding on to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences("chang", Context.MODE_PRIVATE);
    }

    /** A helper over the application's preferences (the framework keeps one copy of them). */
    public static SharedPreferenceHelper getInstance(Context context) {
        // A new wrapper on each call is cheap: the framework returns the same SharedPreferences
        // object for the same name, so all wrappers see the same values.
        return new SharedPreferenceHelper(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // A null value removes the key, so a later getString returns the default.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
