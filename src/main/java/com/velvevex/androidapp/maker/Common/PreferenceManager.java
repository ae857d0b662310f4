/*
 * A static wrapper around one private SharedPreferences file named after the package.
 * sharedPreferences() must run before getIsRateUs or editor, because both read the static field it
 * sets.
 */
package com.velvevex.androidapp.maker.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (not android.preference.PreferenceManager). sharedPreferences() opens
 * them once at start-up through AppController; "isRateUs" remembers that the user went to rate the
 * app.
 */
public class PreferenceManager {

    public static SharedPreferences sharedPreferences;

    public static void sharedPreferences() {
        sharedPreferences = AppController.getContext().getSharedPreferences(AppController.getContext().getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getIsRateUs() {
        // Returns false until something stores true under "isRateUs".
        return sharedPreferences.getBoolean("isRateUs", false);
    }

    public static void editor(String key, boolean value) {
        // apply() shows the new value in memory at once and writes it to disk in the background.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
