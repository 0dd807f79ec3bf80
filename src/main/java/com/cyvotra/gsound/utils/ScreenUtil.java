/*
 * A single helper that converts density-independent pixels to pixels by delegating to UiUtils.
 */
package com.cyvotra.gsound.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * Same as UiUtils.dip2px.
     */
    public static int dip2px(Context context, float dpValue) {
        return UiUtils.dip2px(context, dpValue);
    }
}
