/*
 * Keeps one SettingsStore over the private "settings" preferences file. Each init call replaces
 * it, and getInstance gives null until the first. Values pass as Object but are cast to Integer,
 * so any other type throws ClassCastException and a null default fails on unboxing.
 */
package com.ar.valmera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in SharedPreferences. init must run before getInstance.
 */
public class SettingsStore {
    private static SettingsStore instance;
    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SettingsStore(context.getApplicationContext());
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    /**
     * The stored int, or defaultValue when the key was never stored.
     */
    public Object get(String key, Object defaultValue) {
        return preferences.getInt(key, (Integer) defaultValue);
    }

    /**
     * Every caller stores an int.
     */
    public void put(String key, Object value) {
        preferences.edit().putInt(key, (Integer) value).apply();
    }
}
