/*
 * Checks that isGsoundDevice accepts the amplifier names the app lists, among them GS-DSP, which
 * StandInAmplifier advertises. It rejects a missing name and an unrelated device.
 */
package com.cyvotra.gsound.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Any application will do: AppUtils needs Android only for the storage path.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void onlyNamedAmplifiersAreListed() {
        assertTrue(AppUtils.isGsoundDevice("GS-DSP"));
        assertTrue(AppUtils.isGsoundDevice("BT880-2"));
        // A device may report no name; other devices are left out.
        assertFalse(AppUtils.isGsoundDevice(null));
        assertFalse(AppUtils.isGsoundDevice("Phone Headset"));
    }
}
