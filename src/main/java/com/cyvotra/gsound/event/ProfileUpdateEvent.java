/*
 * Event carrying an int bit flag; the constants are masks, and the ALL value sets every low 16
 * bits.
 */
package com.cyvotra.gsound.event;

public class ProfileUpdateEvent extends BaseEvent {
    public static final String PARAM_UPDATE_FLAG = "param_update_flag";

    public static final int FLAG_UPDATE_MAIN_SUB_SWITCH = 0x0001;
    public static final int FLAG_UPDATE_GAIN = 0x0010;
    public static final int FLAG_UPDATE_ALL = 0xFFFF;

    /**
     * Unboxes without a null check, so a missing flag throws NullPointerException.
     */
    public int getUpdateFlag() {
        return (int) params.get(PARAM_UPDATE_FLAG);
    }
}
