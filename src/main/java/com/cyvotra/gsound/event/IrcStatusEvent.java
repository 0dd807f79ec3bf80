/*
 * Event carrying raw response bytes plus an int type code, expected to be one of the three TYPE
 * constants.
 */
package com.cyvotra.gsound.event;

public class IrcStatusEvent extends BaseEvent {
    public static final String PARAM_IRC_TYPE = "PARAM_IRC_TYPE";
    public static final String PARAM_RESPONSE = "PARAM_STATUS_RESPONSE";

    public static final int TYPE_IRC_STATUS = 1;
    public static final int TYPE_IRC_SPECTRUM = 2;
    public static final int TYPE_IRC_EQ = 3;

    public byte[] getIrcResponse() {
        return (byte[]) params.get(PARAM_RESPONSE);
    }

    /**
     * Unlike the handshake status, there is no default: unboxing throws NullPointerException if no
     * type was put.
     */
    public int getIrcType(){
        return (int) params.get(PARAM_IRC_TYPE);
    }
}
