package com.cyvotra.gsound.entity;

/**
 * @Description EQ的bypass标志位枚举
 */
public class Bypass {

    /**
     * bypass不启用
     */
    public static final int BYPASS_DISABLE = 0;
    /**
     * bypass启用
     */
    public static final int BYPASS_ENABLE = 1;
}
