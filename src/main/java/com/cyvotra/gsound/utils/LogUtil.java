/*
 * Thin wrappers over android.util.Log's d, i and e that drop every message when ENABLED is false.
 */
package com.cyvotra.gsound.utils;

import android.util.Log;

import com.torbemex.gsound.BuildConfig;

/**
 * android.util.Log behind one switch: nothing is logged unless the build sets ennableLog or is a
 * debug build.
 */
public class LogUtil {

    /**
     * Fixed from build constants when the class loads, so it cannot be switched while the app
     * runs.
     */
    private static final boolean ENABLED = BuildConfig.ennableLog || BuildConfig.DEBUG;

    public static void d(String tag, String msg) {
        if (ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ENABLED) {
            Log.e(tag, msg);
        }
    }
}
