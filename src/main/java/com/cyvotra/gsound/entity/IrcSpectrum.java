package com.cyvotra.gsound.entity;

/**
 * <pre>
 * @Description: 均衡器曲线图使用的频谱点
 * </pre>
 */
public class IrcSpectrum {

    /**
     * 频谱图的GAIN数值
     */
    public float gain = 0;
    /**
     * 频谱信息下对应的频率信息 默认20~20k
     */
    public float freq = 0;

    /**
     * 少参构造
     */
    public IrcSpectrum() {

        // freq stays 0 until set; Irc assigns it right after construction.
        this.gain = 0;
    }

    /**
     * 全参构造
     *
     * @param gain
     * @param freq
     */
    public IrcSpectrum(float gain, float freq) {
        this.freq = freq;
        this.gain = gain;
    }

    @Override
    public String toString() {
        return "IrcSpectrum{" + "gain=" + gain + ", freq=" + freq + '}';
    }

}
