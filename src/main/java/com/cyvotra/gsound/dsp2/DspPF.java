/*
 * Validated pass-filter settings, read back through getters. The constructor checks each argument
 * against a fixed inclusive range and throws IllegalArgumentException at the first one outside it,
 * so a constructed instance always holds in-range values.
 */
package com.cyvotra.gsound.dsp2;

public class DspPF {
    /**
     * L_PF and BUTTERWORTH share the value 1 but feed different fields: filter accepts the first
     * pair, and type accepts the last three.
     */
    public static final int L_PF = 0x01;
    public static final int H_PF = 0x02;
    public static final int BUTTERWORTH = 0x01;
    public static final int LINKWITZ_RILEY = 0x02;
    public static final int BESSEL = 0x03;

    private int filter;
    private int freq;
    private int slope;
    private int type;

    public DspPF(int filter, int freq, int slope, int type) {

        if (filter < L_PF || filter > H_PF) {
            throw new IllegalArgumentException("pf filter must between [" + L_PF
                    + " - " + H_PF + "], cannot be :" + filter);
        } else {
            this.filter = filter;
        }

        // The bounds are inclusive: 20 and 2000 pass, while 19 and 2001 throw.
        if (freq < 20 || freq > 2000) {
            throw new IllegalArgumentException("pf freq must between [20Hz - 2000Hz], " +
                    "cannot be :" + freq);
        } else {
            this.freq = freq;
        }

        // Nine slope values are allowed, 0 through 8.
        if (slope < 0 || slope > 8) {
            throw new IllegalArgumentException("pf slop must between [0 - 8], cannot be :" + slope);
        } else {
            this.slope = slope;
        }

        if (type < BUTTERWORTH || type > BESSEL) {
            throw new IllegalArgumentException("pf type must be BUTTERWORTH(" + BUTTERWORTH + "), "
                    + "LINKWITZ_RILEY(" + LINKWITZ_RILEY + "), "
                    + "BESSEL(" + BESSEL + "), not be:" + type);
        } else {
            this.type = type;
        }
    }

    public int getFilter() {
        return filter;
    }

    public int getFreq() {
        return freq;
    }

    public int getSlope() {
        return slope;
    }

    public int getType() {
        return type;
    }
}
