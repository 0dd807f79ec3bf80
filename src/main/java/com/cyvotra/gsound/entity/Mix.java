/*
 * Plain holder for one mix setting of scene, source, channel, state and gain, all ints.
 * toJSONObject writes each field under a key equal to its name, with no validation or range
 * checks.
 */
package com.cyvotra.gsound.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * <pre>
 * @Description: 通道混音相关属性
 * </pre>
 */
public class Mix {

    public int scene;
    public int source;
    public int ch;
    public int state;
    public int gain;

    public Mix() {

    }

    @Override
    public String toString() {
        return "Mix{" + "scene=" + scene + ", source=" + source + ", ch=" + ch + ", state=" + state + ", gain=" + gain
                + '}';
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();

        object.put("scene", scene);
        object.put("source", source);
        object.put("ch", ch);
        object.put("state", state);
        object.put("gain", gain);

        return object;
    }
}
