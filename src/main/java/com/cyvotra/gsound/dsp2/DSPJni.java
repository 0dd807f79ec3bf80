/*
 * Singleton whose three native methods take caller-owned double arrays and return nothing. The
 * holder class creates the instance on the first getInstance call, and the static block loads the
 * mcuuart library before that instance exists.
 */
package com.cyvotra.gsound.dsp2;

class DSPJni {

    static {
        System.loadLibrary("mcuuart");
    }

    private DSPJni() {
    }

    private static final class DSPJniInstanceHolder {
        private static DSPJni sInstance = new DSPJni();
    }

    public static DSPJni getInstance() {
        return DSPJniInstanceHolder.sInstance;
    }

    public native void getFreqDots(double fs, int n, double[] xAxis);

    public native void getPeqDots(double fs, double f0, double gainDb, double q, double[] xAxis, double[] yAxis, int n);

    public native void genFilter(int kind, double fs, double fc, int slope, int type, int n, double[] xAxis, double[] yAxis);

}
