package com.cyvotra.gsound.entity;

/**
 * @Description 相位的0,180标志位对象
 */
public class Phase {

    /**
     * 0相位
     */
    public static final int POSITIVE_PHASE = 0;
    /**
     * 180相位
     */
    public static final int NEGATIVE_PHASE = 1;
}
