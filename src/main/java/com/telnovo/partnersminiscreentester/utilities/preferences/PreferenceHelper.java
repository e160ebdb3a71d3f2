package com.telnovo.partnersminiscreentester.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnovo.partnersminiscreentester.App;

/**
 * Values kept between starts in the app's SharedPreferences.
 */
public class PreferenceHelper {
    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static boolean hasKey(String key) {
        return getPreferences().contains(key);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void put(String key, Object value) {
        getPreferences().edit().putString(key, String.valueOf(value)).apply();
    }
}
