/*
 * Holds app-wide device connection state: a connected flag, the connected device number and a
 * tooltip flag. Clearing the connection, or calling isSixChannelDevice while disconnected, resets
 * the number to 5, so the six-channel check is true only while connected with number 4.
 */
package com.cyvotra.gsound.entity;

/**
 * 记录apk中的变量信息
 */
public class AppInfo {
    /**
     * 是否有连接dsp设备
     */
    private boolean deviceConnected = false;
    /**
     * 已经连接设备的编号，未连接时为5
     */
    private int connectedDeviceNo = 5;

    /**
     * 是否显示通道静音的tooltip
     */
    public boolean chMuteTip = true;

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected = deviceConnected;
        if (!this.deviceConnected) {
            this.connectedDeviceNo = 5;
        }
    }

    public int getConnectedDeviceNo() {
        return connectedDeviceNo;
    }

    public void setConnectedDeviceNo(int connectedDeviceNo) {
        this.connectedDeviceNo = connectedDeviceNo;
    }

    public boolean isSixChannelDevice() {
        if (!deviceConnected) {
            this.connectedDeviceNo = 5;
        }
        return connectedDeviceNo == 4;
    }
}
