/*
 * Reads and writes booleans in the private caibeitv SharedPreferences file of the application
 * context.
 */
package com.callato.caibeitv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.callato.caibeitv.BaseApplication;

public class PreferenceUtils {
    private final SharedPreferences preferences;

    private PreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new wrapper on each call and needs BaseApplication's context to be available.
     */
    public static PreferenceUtils sharePreference() {
        return new PreferenceUtils(BaseApplication.getContext()
                .getSharedPreferences("caibeitv", Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // later reads see the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
