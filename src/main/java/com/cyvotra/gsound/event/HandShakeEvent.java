/*
 * Event carrying an int handshake status and the raw response bytes.
 */
package com.cyvotra.gsound.event;

public class HandShakeEvent extends BaseEvent {
    public static final String PARAM_HANDSHAKE_STATE = "param_handshake_state";
    public static final String PARAM_HANDSHAKE_RESPONSE = "param_handshake_response";

    /**
     * Defaults to 0 when no status was put, so the unboxing cast below never meets null.
     */
    public int getHandshakeStatus() {
        if (params.get(PARAM_HANDSHAKE_STATE) == null) {
            return 0;
        }
        return (int) params.get(PARAM_HANDSHAKE_STATE);
    }

    /**
     * Null when no response was put.
     */
    public byte[] getHandshakeResponse() {
        return (byte[]) params.get(PARAM_HANDSHAKE_RESPONSE);
    }
}
