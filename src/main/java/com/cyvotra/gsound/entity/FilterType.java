package com.cyvotra.gsound.entity;

/**
 * @Description 滤波器的类型
 */
public class FilterType {

    /**
     * 巴特沃斯
     */
    public static final int BUTTER_WORTH = 1;
    /**
     * Linkwitz-Riley
     */
    public static final int LINKWITZ_RILEY = 2;
    /**
     * 贝塞尔
     */
    public static final int BESSEL = 3;
}
