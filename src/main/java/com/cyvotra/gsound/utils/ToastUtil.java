/*
 * The public methods resolve a resource id to text on the calling thread. They then pass the text
 * and a duration to show, the one place that creates the Toast.
 */
package com.cyvotra.gsound.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: off the main thread the toast is posted to the
 * main looper.
 */
public class ToastUtil {

    public static void ToastLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void ToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void ToastShort(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String text, final int duration) {
        // Looper.myLooper is null on a thread without a looper, which also sends the call to the
        // posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // The posted toast runs later, so context must still be usable when the main thread
            // reaches it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
