/*
 * Reads and writes string settings by key in one private SharedPreferences file named by
 * PREFERENCE_NAME. Every call looks the file up again through the Context it is given.
 */
package com.cyvotra.gsound.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (such as the password under DspPreferenceKeys.PASSWORD), kept in one
 * private SharedPreferences file.
 */
public class DspPreferenceUtil {

    private static final String PREFERENCE_NAME = "dsp_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, but a getString straight afterwards already sees
        // the new value from memory.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
