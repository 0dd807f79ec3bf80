/*
 * Event carrying a list of byte-array settings records under one key.
 */
package com.cyvotra.gsound.event;

import java.util.List;

public class DeviceSettingsEvent extends BaseEvent {
    public static final String PARAM_DEVICE_SETTINGS = "param_device_settings";

    /**
     * Returns null when nothing was put; the cast is unchecked, so element types fail only where
     * elements are read.
     */
    @SuppressWarnings("unchecked")
    public List<byte[]> getAllDeviceSettings() {
        return (List<byte[]>) params.get(PARAM_DEVICE_SETTINGS);
    }
}
