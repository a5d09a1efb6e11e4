/*
 * Thin wrapper over one private preferences file, opened through the application context. Every
 * instance from newInstance sees the same stored values. Writes use apply, so they reach memory at
 * once and reach disk in the background.
 */
package com.sylarel.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写
 */
public class SharePreferenceManager {

    private static final String PREFERENCE_NAME = "sylarel_config";

    private SharedPreferences preferences;

    private SharePreferenceManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferenceManager newInstance(Context context) {
        return new SharePreferenceManager(context);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key) {
        // Null when the key has never been stored.
        return preferences.getString(key, null);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
