/*
 * Immutable holder of one equalizer band's settings. Channel, band, frequency, Q and gain are set
 * once by the constructor, while scene and source stay at zero because nothing here assigns them.
 */
package com.cyvotra.gsound.dsp2;

public class DspEQ {
    private byte scene = 0;
    private byte source = 0;
    private byte ch;
    private byte band;
    private int freq;
    private float qFac;
    private byte gain;

    public DspEQ(byte ch, byte band, int freq, float qFac, byte gain) {
        this.ch = ch;
        this.band = band;
        this.freq = freq;
        this.qFac = qFac;
        this.gain = gain;
    }

    public byte getScene() {
        return scene;
    }

    public byte getSource() {
        return source;
    }

    public byte getCh() {
        return ch;
    }

    public byte getBand() {
        return band;
    }

    public int getFreq() {
        return freq;
    }

    public float getqFac() {
        return qFac;
    }

    public byte getGain() {
        return gain;
    }
}
