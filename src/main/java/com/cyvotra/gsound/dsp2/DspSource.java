/*
 * Input sources, each paired with a consecutive code from 0x51 to 0x57, which getSource returns as
 * an int.
 */
package com.cyvotra.gsound.dsp2;

public enum DspSource {
    SOURCE_ORDER_OPT(0x51),
    SOURCE_ORDER_COAX(0x52),
    SOURCE_ORDER_BT(0x53),
    SOURCE_ORDER_AUX(0x54),
    SOURCE_ORDER_CH_L(0x55),
    SOURCE_ORDER_CH_H(0x56),
    SOURCE_ORDER_DMP(0x57);

    int source;

    DspSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
