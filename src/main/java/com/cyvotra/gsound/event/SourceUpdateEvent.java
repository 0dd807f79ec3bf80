/*
 * Event carrying an int code, one of the three FROM constants.
 */
package com.cyvotra.gsound.event;

public class SourceUpdateEvent extends BaseEvent {
    public static final String PARAM_FROM = "param_from";

    public static final int FROM_MIX = 1;
    public static final int FROM_MAIN = 2;
    public static final int FROM_CHANNEL = 3;

    /**
     * Throws NullPointerException on unboxing if no code was put.
     */
    public int getUpdateFrom() {
        return (int) params.get(PARAM_FROM);
    }
}
