/*
 * Formats a float with one, two or three decimals, rounding half up as java.util.Formatter does.
 */
package com.cyvotra.gsound.utils;

import java.util.Locale;

/**
 * Numbers as label text. The decimal point is always '.', whatever the device's locale, because
 * callers parse the text back with Float.valueOf.
 */
public class StringUtils {

    public static String getOnePointFloat(float value) {
        // Example: 3.14159f gives "3.1"; under a German default locale it would otherwise come out
        // as "3,1".
        return String.format(Locale.US, "%.1f", value);
    }

    public static String getTowPointFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getThreePointFloat(float value) {
        return String.format(Locale.US, "%.3f", value);
    }
}
