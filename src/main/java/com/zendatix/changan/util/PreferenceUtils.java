/*
 * Keeps one lazily created SharedPreferences wrapper for the file "app_settings". getInstance is
 * synchronized so concurrent first calls build only one object, and it stores the application
 * context, never the caller's. The no-argument getInstance uses SDApplication's instance, which
 * must exist before it is called. Writes use apply, so they return before the data reaches disk.
 */
package com.zendatix.changan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendatix.changan.application.SDApplication;

/**
 * 应用设置，所有调用共用一个 SharedPreferences 文件
 */
public class PreferenceUtils {

    private static PreferenceUtils instance;

    private final SharedPreferences preferences;

    /**
     * Taking the application context keeps the singleton from holding on to an Activity.
     */
    private PreferenceUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtils(context);
        }
        return instance;
    }

    public static PreferenceUtils getInstance() {
        return getInstance(SDApplication.getInstance());
    }

    /**
     * The value comes before the key here, the reverse of the getters.
     */
    public void saveBoolean(boolean value, String key) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveString(String value, String key) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, so callers cannot tell it from a stored empty
        // value.
        return preferences.getString(key, "");
    }
}
