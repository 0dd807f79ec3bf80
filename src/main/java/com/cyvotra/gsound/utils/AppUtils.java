/*
 * Static helpers for app-wide facts: build values read from BuildConfig, the external folder for
 * settings files, and a check of a Bluetooth name against the base names from Common. The Context
 * and Activity parameters of the build getters are unused, because the answers are fixed at build
 * time. getHexString forwards to ByteUtils.
 */
package com.cyvotra.gsound.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.torbemex.gsound.BuildConfig;

public class AppUtils {

    /**
     * Folder of the saved .spf settings files, on external storage and without a trailing "/".
     * Its parent is the storage root, so a single mkdir creates it.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/GSound";

    /**
     * The same value isApkInDebug returns.
     */
    public static final boolean IS_DEBUG = BuildConfig.DEBUG;

    /**
     * Bluetooth names of the amplifiers this app controls. A found device counts when its name
     * starts with one of them, case included.
     */
    private static final String[] DSP_BASE_NAMES = {Common.DSP_BASE_NAME1, Common.DSP_BASE_NAME2,
            Common.DSP_BASE_NAME3, Common.DSP_BASE_NAME4, Common.DSP_BASE_NAME5, Common.DSP_BASE_NAME6};

    /**
     * The customer is the build's flavour, e.g. "audiodynamics"; never null.
     */
    public static String getCustomer(Context context) {
        return BuildConfig.FLAVOR;
    }

    public static String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    public static boolean isApkInDebug(Context context) {
        return BuildConfig.DEBUG;
    }

    /**
     * Same as ByteUtils.getHexString.
     */
    public static String getHexString(byte[] data) {
        return ByteUtils.getHexString(data);
    }

    /**
     * Sends the whole task to the background without finishing the activity.
     */
    public static void hideFromForeground(Activity activity) {
        activity.moveTaskToBack(true);
    }

    /**
     * A device without a name (getName() may return null) is never one of ours.
     */
    public static boolean isGsoundDevice(String name) {
        if (name == null) {
            return false;
        }
        for (String baseName : DSP_BASE_NAMES) {
            // The first base name found as a prefix ends the search, so the order of
            // DSP_BASE_NAMES changes only how long the scan takes.
            if (name.startsWith(baseName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the first element equal to value, or -1 when there is none or arr is null.
     */
    public static int searchInArray(int[] arr, int value) {
        if (arr == null) {
            return -1;
        }
        // A linear scan, so duplicates give the lowest index; e.g. {4, 7, 7} searched for 7 gives
        // 1.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
