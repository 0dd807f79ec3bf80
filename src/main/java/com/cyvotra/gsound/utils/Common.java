package com.cyvotra.gsound.utils;

/**
 * Common constants.<br>
 * <br>
 * Used to store gs-related constants.<br>
 * <br>
 */
public class Common {

    /**
     * All timeouts and delays are in milliseconds. The int products are widened to long and stay
     * far below overflow.
     */
    public static final long CONNECT_DEVICE_TIME_OUT = 30 * 1000;  // 连接设备超时时间
    public static final long SEARCH_DEVICE_TIME_OUT = 60 * 1000;   // 搜索设备超时时间
    public static final long DEFAULT_SYNC_TIME_OUT = 15 * 1000;     // 同步超时时间
    public static final long DEFAULT_READ_TIME_OUT = 6 * 1000;      // 读超时时间
    public static final long SEND_CH_CMD_DELAY = 150;               // 发送通道命令延时时间
    public static final long ON_TOUCH_SELECT_ALL_DELAY = 200;     // select all on touch 延时时间

    /**
     * Java bytes are signed, so 0xFF is stored as -1. Compare received bytes against this
     * constant, not against the int 255.
     */
    public static final byte ACK = (byte) 0xFF;     // Acknowledge，（肯定）确定
    public static final byte NACK = (byte) 0x00;    // Non-Acknowledge，否定确定

    public static final String DSP_BASE_NAME1 = "BT880";
    public static final String DSP_BASE_NAME2 = "zapco dsp music BT";
    public static final String DSP_BASE_NAME3 = "Zapco dsp music BT";
    public static final String DSP_BASE_NAME4 = "GS";
    public static final String DSP_BASE_NAME5 = "venom";
    public static final String DSP_BASE_NAME6 = "caska";

    /**
     * This is the standard Serial Port Profile UUID used for RFCOMM connections.
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    public static final String PIN_PWD = "000000";

    public static final String AUTH_PASSWORD = "88888888";

    /**
     * These codes must stay distinct so that activity results and permission results can be told
     * apart.
     */
    public static final int REQUEST_CODE_SETTINGS = 20;                 // 选项设置
    public static final int REQUEST_ENABLE_BLUETOOTH = 21;              // 启用蓝牙
    public static final int REQUEST_PERMISSION_ACCESS_LOCATION = 22;    // 授予位置权限

    /**
     * Receive packet from remote device.<br>
     */
    public static final String ACTION_RECEIVE_DATA = "com.cyvotra.gsound.action.RECEIVER_DATA";

    /**
     * Receive exception from remote device.<br>
     */
    public static final String ACTION_RECEIVE_EXCEPTION = "com.cyvotra.gsound.action.RECEIVER_EXCEPTION";

    /**
     * Open-Scene success or fail.<br>
     */
    public static final String ACTION_OPEN_SCENE_EXCEPTION = "com.cyvotra.gsound.action.OPEN_SCENE_EXCEPTION";

    /**
     * Save-Scene success or fail.<br>
     */
    public static final String ACTION_SAVE_SCENE_EXCEPTION = "com.cyvotra.gsound.action.SAVE_SCENE_EXCEPTION";

    /**
     * Sync Internal Profile & User Profile success or fail.<br>
     */
    public static final String ACTION_SYNC_EXCEPTION = "com.cyvotra.gsound.action.SYNC_EXCEPTION";

    /**
     * Notify Profile data update.<br>
     */
    public static final String ACTION_PROFILE_UPDATE = "com.cyvotra.gsound.action.PROFILE_UPDATE";

    /**
     * The code that puts an extra and the code that reads it must use the same key.
     */
    public static final String EXTRA_DATA_PACKET = "data";
    public static final String EXTRA_DATA_ORDER_TYPE = "orderType";

    public static final int CURR_ACTIVITY_MAIN = 0x0001;            // MainActivity
    public static final int CURR_ACTIVITY_ADVANCED_SETUP = 0x0002; // AdvancedSetupActivity

    /**
     * These are Handler message codes and must be unique within one Handler. Codes 7 and 8 sit
     * outside the 10–13 run, so new codes must avoid both.
     */
    public static final int MESSAGE_RECEIVE = 10; // Process Packet
    public static final int MESSAGE_EXCEPTION_RECEIVE = 11; // Receiver Exception
    public static final int MESSAGE_CONNECT_TIME_OUT = 12;
    public static final int MESSAGE_SEARCH_TIME_OUT = 13;
    public static final int MESSAGE_CONNECT_SUCCEED = 7;
    public static final int MESSAGE_DISCONNECTED = 8;

}
