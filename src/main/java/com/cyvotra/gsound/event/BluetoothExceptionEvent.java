/*
 * Event carrying a Throwable; getThrowable returns null when none was put.
 */
package com.cyvotra.gsound.event;

public class BluetoothExceptionEvent extends BaseEvent {
    public static final String PARAM_BLUETOOTH_EXCEPTION = "param_bluetooth_exception";
    public Throwable getThrowable() {
        return (Throwable) params.get(PARAM_BLUETOOTH_EXCEPTION);
    }
}
