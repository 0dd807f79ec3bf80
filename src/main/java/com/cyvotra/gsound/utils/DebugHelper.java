/*
 * Holds one process-wide switch, on by default, that decides whether init creates the settings
 * folder under AppUtils.FILE_PATH. setIsCanWrite must run before init for a refusal to count.
 */
package com.cyvotra.gsound.utils;

import java.io.File;

/**
 * Debug builds only. WelcomeActivity calls init once storage access is granted, and turns writing
 * off when the user goes on without that access.
 */
public class DebugHelper {

    private static final String TAG = "DebugHelper";

    private static boolean isCanWrite = true;

    /**
     * Creates the folder on external storage where the settings files are written, unless
     * writing is off.
     */
    public static void init() {
        if (!isCanWrite) {
            LogUtil.d(TAG, "init: writing is off");
            return;
        }
        File folder = new File(AppUtils.FILE_PATH);
        // mkdirs also creates missing parents. A failure is only logged, so callers carry on
        // without the folder.
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtil.e(TAG, "init: cannot create " + AppUtils.FILE_PATH);
        }
    }

    public static void setIsCanWrite(boolean canWrite) {
        isCanWrite = canWrite;
    }
}
