package com.cyvotra.gsound.dsp2;

class DSPJni {

    static {
        // The native library is loaded once, when the class is first initialized, before any
        // native method can run.
        System.loadLibrary("mcuuart");
    }

    private DSPJni() {
    }

    /**
     * The holder is initialized only on the first getInstance call, so the single instance is
     * created lazily without locking.
     */
    private static final class DSPJniInstanceHolder {
        private static DSPJni sInstance = new DSPJni();
    }

    public static DSPJni getInstance() {
        return DSPJniInstanceHolder.sInstance;
    }

    public native void getFreqDots(double gain, int freq, double[] outdb);

    public native void getPeqDots(double freq, double q, double gain, double fc, double[] real, double[] image, int flow);

    public native void genFilter(int type, double fc, double q, int slope, int flow, int fhigh, double[] real, double[] image);

}
