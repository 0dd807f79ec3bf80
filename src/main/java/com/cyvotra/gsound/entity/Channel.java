/*
 * Models one output channel's settings: an array of Eq points, gain, mute, delay, phase, channel
 * mode, a bypass flag and a Crossover. A channel is built either with default EQ points whose
 * frequencies come from DSPConstants.EQ_FREQS or from parts the caller supplies. toJSONObject
 * serializes the whole channel, including the nested crossover and EQ entries, into a fastjson
 * object.
 */
package com.cyvotra.gsound.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvotra.gsound.utils.DSPConstants;

/**
 * <pre>
 * @Description: 输出通道的配置关系
 * </pre>
 */
public class Channel {

    /**
     * 输出的均衡信息
     */
    public Eq[] eqArray = null;
    /**
     * 链路增益
     */
    public float gain = 0;
    /**
     * 通道静音0-unmute 1-mute
     */
    public int mute = 0;
    /**
     * 延迟补偿
     */
    public float delay = 0;

    /**
     * 通道相位
     */
    public int phase = 0;

    /**
     * 通道的划分，默认为0
     */
    public int chMode;

    /**
     * 通道的bypass信息
     */
    public int bypass = 0;

    /**
     * 输出通道的bypass信息
     *
     * @return 是否启用bypass true-bypass启用，false-bypass不启用
     */
    public boolean isBypass() {
        // Only the value Bypass.BYPASS_ENABLE (1) counts as bypassed; any other integer stored
        // directly in the public field reads as false.
        return bypass == Bypass.BYPASS_ENABLE;
    }

    /**
     * 设置通道的bypass信息
     *
     * @param bypass true-bypass启用，false-bypass不启用
     */
    public void setBypass(boolean bypass) {
        this.bypass = bypass ? Bypass.BYPASS_ENABLE : Bypass.BYPASS_DISABLE;
    }

    /**
     * 分频器信息
     */
    public Crossover crossover = new Crossover();

    /**
     * 空参的构造函数
     */
    public Channel() {

    }

    /**
     * 构造函数
     *
     * @param eqSize 单个输出通道的频点个数
     */
    public Channel(int eqSize) {

        // eqSize must not exceed DSPConstants.EQ_FREQS.length, since point i takes EQ_FREQS[i]; a
        // larger size throws ArrayIndexOutOfBoundsException.
        eqArray = new Eq[eqSize];
        for (int i = 0; i < eqArray.length; i++) {
            eqArray[i] = new Eq();
            eqArray[i].gain = 0;
            eqArray[i].eqFactor = 5.8f;
            eqArray[i].freq = DSPConstants.EQ_FREQS[i];
        }
        crossover = new Crossover();
        gain = 0;
        delay = 0;
        phase = 0;
        chMode = 0;
        bypass = 0;
    }

    /**
     * @param eqArray  均衡频点数组
     * @param crossover 分频器信息
     * @param gain      链路增益
     * @param delay     链路延迟
     * @param mute      静音状态
     * @param phase     相位状态
     */
    public Channel(Eq[] eqArray, Crossover crossover, float gain, float delay, int mute, int phase) {

        // The array and the crossover are stored by reference, so later edits through either
        // holder affect this channel; chMode and bypass keep their default of 0.
        this.eqArray = eqArray;
        this.crossover = crossover;
        this.gain = gain;
        this.delay = delay;
        this.mute = mute;
        this.phase = phase;
    }

    @Override
    public String toString() {
        return "Channel{" + ", gain=" + gain + ", mute=" + mute + ", delay=" + delay + ", phase=" + phase
                + ", chMode=" + chMode + ", bypass=" + bypass + ", crossover=" + crossover + '}';
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        // eqSize is written as 0 when eqArray is null, and an empty eqArray list is still emitted
        // in that case, so the key is present in both branches.
        object.put("eqSize", eqArray == null ? 0 : eqArray.length);
        object.put("gain", gain);
        object.put("mute", mute);
        object.put("delay", delay);
        object.put("phase", phase);
        object.put("bypass", bypass);
        object.put("crossover", crossover.toJSONObject());

        if (eqArray == null) {
            object.put("eqArray", new JSONArray());
            return object;
        }

        JSONArray eqArr = new JSONArray();
        for (int i = 0; i < eqArray.length; i++) {
            eqArr.add(eqArray[i].toJSONObject());
        }

        object.put("eqArray", eqArr);

        return object;
    }

}
