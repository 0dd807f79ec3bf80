/*
 * Calls the native curve functions of DspCommandManager and checks the decibel curves they fill.
 * getFreqDots first fills the shared axis x with 512 points from 20 Hz to 20 kHz. getPeqDots and
 * genFilter (through filter) then write one gain per point of x into y. Each test therefore fills
 * x before it draws any curve.
 */
package com.cyvotra.gsound.dsp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The curves of the native library, called as EqualizerManager calls it. Robolectric's runner,
 * because the library can load into one class loader only and the app's other tests reach it too;
 * a plain Application, as the curves need none of the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DspCurveTest {
    /**
     * The point count passed to every call; x and each y array are this long.
     */
    private static final int DOTS = 512;
    private final DspCommandManager manager = new DspCommandManager();
    private final double[] x = new double[DOTS];

    /**
     * Returns a fresh curve for one filter, with x already holding the axis. Kind 1 is the
     * low-pass and kind 2 the high-pass, as the flatness checks below show.
     */
    private double[] filter(int kind, double fc, int slope, int type) {
        double[] y = new double[DOTS];
        manager.genFilter(kind, 48000, fc, slope, type, DOTS, x, y);
        return y;
    }

    @Test
    public void peqBandHasItsGainAtItsFrequencyAndNoneFarAway() {
        manager.getFreqDots(48000.0, DOTS, x);
        assertEquals(20.0, x[0], 0.0);
        assertEquals(20000.0, x[DOTS - 1], 0.0);

        double[] y = new double[DOTS];
        for (double gain : new double[]{6.0, -12.0}) {
            // The band centres on the axis point x[256], so y[256] must equal the gain almost
            // exactly, and both ends of the axis must stay within 0.05 dB of flat.
            manager.getPeqDots(48000, x[256], gain, 2.0, x, y, DOTS);
            assertEquals(gain, y[256], 1e-9);
            assertEquals(0.0, y[0], 0.05);
            assertEquals(0.0, y[DOTS - 1], 0.05);
        }
    }

    @Test
    public void crossoverIsMinus3Or6DbAtCutOffAndSteepensWithTheSlope() {
        manager.getFreqDots(48000.0, DOTS, x);
        int cut = 300;
        // At the cut-off point, types 1 and 3 give -3.01 dB and type 2 gives -6.02 dB; the
        // low-pass uses slope 4 and the high-pass slope 3.
        assertEquals(-3.01, filter(1, x[cut], 4, 1)[cut], 0.01);
        assertEquals(-6.02, filter(1, x[cut], 4, 2)[cut], 0.01);
        assertEquals(-3.01, filter(1, x[cut], 4, 3)[cut], 0.01);
        assertEquals(-6.02, filter(2, x[cut], 3, 2)[cut], 0.01);
        // Low-pass: flat at 20 Hz; high-pass: flat at 20 kHz. Each slope index falls further.
        for (int type = 1; type <= 3; type++) {
            // lastLow and lastHigh start at 0 dB, so slope 1 must already fall more than 3 dB at
            // the far end. Each higher slope must then fall more than 3 dB further than the one
            // before it.
            double lastLow = 0.0;
            double lastHigh = 0.0;
            for (int slope = 1; slope <= 8; slope++) {
                double[] low = filter(1, x[cut], slope, type);
                double[] high = filter(2, x[cut], slope, type);
                assertEquals(0.0, low[0], 0.2);
                assertEquals(0.0, high[DOTS - 1], 0.2);
                assertTrue(low[DOTS - 1] < lastLow - 3 && high[0] < lastHigh - 3);
                lastLow = low[DOTS - 1];
                lastHigh = high[0];
            }
        }
    }
}
