/*
 * Holds one parametric EQ point: frequency, Q factor, gain and an enabled flag, with defaults of
 * 12500, 5.8, 0 and true. toJSONObject writes the enabled flag as 1 or 0 rather than as a boolean.
 */
package com.cyvotra.gsound.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * <pre>
 * @Description: EQ均衡器属性
 * </pre>
 */
public class Eq {

    /**
     * 当前EQ频率
     */
    public int freq = 12500;
    /**
     * Q
     */
    public float eqFactor = 5.8f;
    /**
     * Eq的增益
     */
    public float gain = 0;
    /**
     * EQ是否启用
     */
    public boolean enable = true;

    /**
     * EQ的默认构造函数
     */
    public Eq() {
    }

    /**
     * Argument order is gain, Q, then frequency; Profile calls it as (0, 5.8f, frequency).
     */
    public Eq(float gain, float eqFactor, int freq) {
        this.enable = true;
        this.freq = freq;
        this.gain = gain;
        this.eqFactor = eqFactor;
    }

    @Override
    public String toString() {
        return "Eq{" + "gain=" + gain + ", eqFactor=" + eqFactor + ", freq=" + freq + '}';
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        object.put("freq", freq);
        object.put("eqFactor", eqFactor);
        object.put("gain", gain);
        object.put("enable", enable ? 1 : 0);

        return object;
    }
}
