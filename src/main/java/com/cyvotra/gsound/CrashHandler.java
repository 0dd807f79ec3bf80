/*
 * Logs every uncaught exception and then forwards it to whatever default handler was in place when
 * init ran. getInstance always returns the same instance; the nested holder class builds it on
 * first use, and the JVM's class initialisation makes that happen once. init must run before
 * crashes are caught. The Context passed to init is not used.
 */
package com.cyvotra.gsound;

import android.content.Context;
import android.util.Log;

/**
 * Records an uncaught exception in the system log, then hands it on to the handler that was
 * installed before, so the process still ends as it would without this class.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * The default handler that init replaced. It is null when none was set, and then the exception
     * ends after the log line.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return CrashHandlerInstanceHolder.sInstance;
    }

    /**
     * A second call keeps the first previous handler, so the exception is never passed back here.
     */
    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Always written, whatever LogUtil's switch: a crash must leave a trace.
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private static final class CrashHandlerInstanceHolder {
        private static final CrashHandler sInstance = new CrashHandler();
    }
}
