/*
 * Formats the labels under Locale.GERMANY, whose decimal separator is a comma, and expects a
 * point, so that Float.valueOf can parse them back. The default locale is restored in finally.
 */
package com.cyvotra.gsound.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class StringUtilsTest {

    @Test
    public void labelsParseBackUnderADecimalCommaLocale() {
        Locale defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("-3.5", StringUtils.getOnePointFloat(-3.5f));
            assertEquals("0.71", StringUtils.getTowPointFloat(0.71f));
            assertEquals(2.125f, Float.valueOf(StringUtils.getThreePointFloat(2.125f)), 0f);
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }
}
