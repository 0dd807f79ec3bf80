/*
 * Integer codes for output channel roles, numbered consecutively from 0x00 to 0x18, so every code
 * fits in one byte.
 */
package com.cyvotra.gsound.dsp2;

public class DspOutPutType {
    public static final int EMPTY_OUT = 0x00;
    /**
     * Front codes run left from 0x01 to 0x06 and then right from 0x07 to 0x0C, with each side
     * listing the same six roles in the same order.
     */
    public static final int FRONT_LEFT_HIGH = 0x01;
    public static final int FRONT_LEFT_MID = 0x02;
    public static final int FRONT_LEFT_LOW = 0x03;
    public static final int FRONT_LEFT_MID_HIGH = 0x04;
    public static final int FRONT_LEFT_MID_LOW = 0x05;
    public static final int FRONT_LEFT_ALL = 0x06;
    public static final int FRONT_RIGHT_HIGH = 0x07;
    public static final int FRONT_RIGHT_MID = 0x08;
    public static final int FRONT_RIGHT_LOW = 0x09;
    public static final int FRONT_RIGHT_MID_HIGH = 0x0A;
    public static final int FRONT_RIGHT_MID_LOW = 0x0B;
    public static final int FRONT_RIGHT_ALL = 0x0C;

    /**
     * Rear and centre positions have only three roles each, high, low and all, and the numbering
     * continues from 0x0D with no gaps.
     */
    public static final int REAR_LEFT_HIGH = 0x0D;
    public static final int REAR_LEFT_LOW = 0x0E;
    public static final int REAR_LEFT_ALL = 0x0F;
    public static final int REAR_RIGHT_HIGH = 0x10;
    public static final int REAR_RIGHT_LOW = 0x11;
    public static final int REAR_RIGHT_ALL = 0x12;
    public static final int CENTER_HIGH = 0x13;
    public static final int CENTER_LOW = 0x14;
    public static final int CENTER_ALL = 0x15;
    /**
     * The three subwoofer codes close the range at 0x18.
     */
    public static final int SUBWOOF_LEFT = 0x16;
    public static final int SUBWOOF_RIHGT = 0x17;
    public static final int SUBWOOF_LOW = 0x18;
}
