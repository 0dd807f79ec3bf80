/*
 * Builds either an array of Eq points or an array of IrcSpectrum points, chosen by eqenable,
 * spread between 20 and 20000. The first point, if any, gets 20 and, with two or more points, the
 * last gets 20000; a size of 0 yields an empty array.
 */
package com.cyvotra.gsound.entity;

/**
 * <pre>
 * @Description: IRC的均衡频点或频谱信息
 * </pre>
 */
public class Irc {

    /**
     * 单个输出通道的均衡频点
     */
    public Eq[] eqArray = null;

    /**
     * 单个输出通道的频谱点
     */
    public IrcSpectrum[] spkArray = null;

    /**
     * @param irceqSize 频点个数
     * @param eqenable  true-创建均衡频点，false-创建频谱点
     */
    public Irc(int irceqSize, boolean eqenable) {
        if (eqenable) {
            eqArray = new Eq[irceqSize];
            for (int i = 0; i < eqArray.length; i++) {
                eqArray[i] = new Eq();
                if (i == 0) {
                    eqArray[i].freq = 20;
                } else if (i == irceqSize - 1) {
                    eqArray[i].freq = 20000;
                } else {
                    // Integer division: with irceqSize 10 each step is 2000, so point 3 gets 6000.
                    eqArray[i].freq = (20000 / irceqSize) * i;
                }
            }
        } else {
            spkArray = new IrcSpectrum[irceqSize];
            for (int i = 0; i < spkArray.length; i++) {
                spkArray[i] = new IrcSpectrum();
                if (i == 0) {
                    spkArray[i].freq = 20;
                } else if (i == irceqSize - 1) {
                    spkArray[i].freq = 20000;
                } else {
                    // The divisor is fixed at 121 rather than taken from irceqSize; point 1 gets
                    // about 185.1.
                    spkArray[i].freq = (20000 - 20) * i / 121f + 20;
                }
            }
        }
    }

}
