/*
 * Screen and layout measurements: dp to pixel conversion, the display size in pixels, and a
 * soft-keyboard test that compares a view's bottom with the visible part of its window.
 */
package com.cyvotra.gsound.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public class UiUtils {

    /**
     * Rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds a positive value; 7dp at density 1.5 gives (int)
        // 11.0 = 11.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Width and height of the screen in pixels, in that order.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The keyboard counts as shown when it covers more than 100dp at the bottom of rootView.
     */
    public static boolean isKeyboardShown(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > dip2px(rootView.getContext(), 100);
    }
}
