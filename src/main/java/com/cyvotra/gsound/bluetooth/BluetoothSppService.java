/*
 * Keeps a single Bluetooth Classic serial link to one device. It finds candidate devices, opens an
 * RFCOMM socket on a worker thread and reads framed bytes on a second thread. setupService must
 * run first so the broadcast receiver feeds found-device, ACL and discovery events in. scanDevice
 * then gathers devices from profile proxies and discovery, and handleFundDevice filters each one
 * before passing it to the listener. connectDevice starts a ConnectThread whose success posts
 * message 7 to SppHandler, which gives the output stream to SendManager and starts ReceiveThread;
 * received frames come back as message 10. The flag deviceConnected and the two stream fields are
 * shared by the handler and both worker threads, and closeConnection resets them on message 11 or
 * in stopService.
 */
package com.cyvotra.gsound.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.cyvotra.gsound.event.BluetoothExceptionEvent;
import com.cyvotra.gsound.event.ConnectedEvent;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.ByteUtils;
import com.cyvotra.gsound.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * A process-wide singleton: all state lives in instance fields of the one object the holder
 * builds, so every caller shares one connection and one listener.
 */
public class BluetoothSppService {
    private static final String TAG = "BluetoothSppService";

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord on the first try of each
     * attempt; the second try opens a fixed RFCOMM channel instead.
     */
    static final private UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The JVM builds sppService when this holder is first used, that is on the first getInstance
     * call, so the adapter lookup and the SppHandler binding happen on that caller's thread.
     */
    private static final class BluetoothSppServiceInstanceHolder {
        private static BluetoothSppService sppService = new BluetoothSppService();
    }

    /**
     * Profile chosen by addConnectedDevice for getProfileProxy and reused by stopService to close
     * the proxy; -1 means none chosen yet, and it is not reset when a later check finds no
     * connected profile.
     */
    private int profileFlag = -1;
    /**
     * Proxy delivered asynchronously by profileListener; null until onServiceConnected and again
     * after onServiceDisconnected.
     */
    private BluetoothProfile bluetoothProfile;
    /**
     * Set by ConnectThread on success and again by message 7, cleared by closeConnection;
     * ReceiveThread loops only while it is true, and handleFundDevice reports nothing while it is
     * true.
     */
    private boolean deviceConnected = false; // 是否已经连接设备
    /**
     * Empty before any connection, the device name after one, and null after closeConnection, so
     * getDeviceName callers can see all three.
     */
    private String connectedDeviceName = ""; // 已经连接设备的名称
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LogUtil.d(TAG, "BluetoothProfile onServiceConnected :" + profile + ", profile :" + proxy);
            bluetoothProfile = proxy;
            // 搜索目前所有已连接的设备
            List<BluetoothDevice> connectedDevices = bluetoothProfile.getConnectedDevices();
            if (connectedDevices != null && connectedDevices.size() > 0) { // 如果有已连接设备
                for (BluetoothDevice device : connectedDevices) {
                    LogUtil.d(TAG, "connected device name:" + device.getName());
                    // 判断是否为Gsound设备，再决定是否通知监听者
                    handleFundDevice(device);
                }
            } else {
                LogUtil.d(TAG, "没有已连接的设备");
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            LogUtil.d(TAG, "BluetoothProfile onServiceDisconnected :" + profile);
            bluetoothProfile = null;
        }
    };
    private Context mContext;

    /**
     * Started by scanDevice: reports startSearch, requests profile-connected devices, then after
     * 1000 ms starts classic discovery, whose results arrive as ACTION_FOUND broadcasts.
     */
    private Runnable scanDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothConnectionListener != null) {
                bluetoothConnectionListener.startSearch();
            }
            // 搜索已连接的设备
            addConnectedDevice();
            // 搜索扫描到的设备
            mHandler.postDelayed(addPairedRunnable, 1000);
        }
    };
    /**
     * Streams of the connected socket, published by ConnectThread before it posts 7 and nulled by
     * closeConnection; SendManager writes to mOutStream and ReceiveThread reads mInStream.
     */
    private InputStream mInStream;
    private OutputStream mOutStream;
    private ReceiveThread receiveThread;
    /**
     * Starts classic discovery; posted 1 s after a scan begins and 1 s after an ACL connect while
     * no serial link is up.
     */
    private Runnable addPairedRunnable = new Runnable() {
        @Override
        public void run() {
            // 搜索设备
            mBluetoothAdapter.startDiscovery();
        }
    };

    /**
     * 单例模式，返回BluetoothService对象
     */
    public static BluetoothSppService getInstance() {
        return BluetoothSppServiceInstanceHolder.sppService;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public String getDeviceName() {
        return connectedDeviceName;
    }

    /**
     * 构造函数，初始化BluetoothService对象
     */
    private BluetoothSppService() {
    }

    /**
     * 系统默认蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * 用于连接过程和连接成功后的通讯
     */
    private SppHandler mHandler = new SppHandler();

    /**
     * Set as soon as a ConnectThread is built, before its socket connects; the ACL disconnect
     * handler compares its address to decide whether the lost link is this one.
     */
    private BluetoothDevice mConnectedDevice;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created the singleton; that thread needs a Looper, and every listener callback posted here
     * runs on it. Codes: 7 connected, 10 data, 11 link lost, 12 connect timeout, 13 search ended.
     */
    private class SppHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:// 连接成功
                    // ConnectThread already set this before posting 7; ReceiveThread started below
                    // needs it true, or its loop exits at once.
                    deviceConnected = true;
                    // 通知SendManager连接成功
                    SendManager.getInstance().connect(mOutStream);
                    receiveThread = new ReceiveThread();
                    receiveThread.start();
                    // 通知profile已连接蓝牙
                    ProfileManager.getInstance().setConnectedBluetoothName(connectedDeviceName);
                    if (bluetoothConnectionListener != null) {
                        bluetoothConnectionListener.onConnected();
                    }
                    EventBus.getDefault().post(new ConnectedEvent());
                    // cancelDiscovery also removes the pending 30 s message 12 from connectDevice,
                    // so a successful connect suppresses onConnectTimeOut.
                    cancelDiscovery();
                    break;
                case 10:// 接收数据
                    // msg.obj is the whole frame built by ReceiveThread, header and trailing byte
                    // included; arg1 carries its length.
                    byte[] data = (byte[]) msg.obj;
                    SendManager.getInstance().receiveData(data);
                    break;
                // Posted when ReceiveThread hits any read exception or the ACL link of
                // mConnectedDevice drops; closeConnection below also calls onDisconnected on the
                // listener.
                case 11:// 蓝牙异常
                    // 通知ProfileManager清空蓝牙名称
                    ProfileManager.getInstance().setConnectedBluetoothName(null);
                    // 停止搜索
                    cancelDiscovery();
                    // 关闭流
                    closeConnection();
                    EventBus.getDefault().post(new BluetoothExceptionEvent());
                    break;
                // Posted 30 s after connectDevice unless removed first; the ConnectThread keeps
                // running, so a connect may still succeed after this callback.
                case 12:// 连接超时
                    // 通知ProfileManager清空蓝牙名称
                    ProfileManager.getInstance().setConnectedBluetoothName(null);
                    if (bluetoothConnectionListener != null) {
                        bluetoothConnectionListener.onConnectTimeOut();
                    }
                    break;
                // Posted 60 s after scanDevice or at once when discovery finishes, whichever comes
                // first.
                case 13:// 搜索超时
                    if (bluetoothConnectionListener != null) {
                        bluetoothConnectionListener.onSearchTimeOut();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 注册广播,需要开启监听的Action这里添加
     */
    public void setupService(Context context) {
        // Must be called before scanning, since addConnectedDevice passes mContext to
        // getProfileProxy.
        this.mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);// 搜索到新设备
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);// 开始搜索
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 结束搜索
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 本地蓝牙适配器状态改变
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);// 蓝牙连接状态变化
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // 设备已连接(ACL)
        filter.addAction((BluetoothDevice.ACTION_ACL_DISCONNECTED)); // 设备已断开(ACL)
        this.mContext.registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * 停止服务
     */
    public void stopService() {
        // 停止搜索设备
        cancelDiscovery();
        // 移除所有Handler任务
        mHandler.removeCallbacksAndMessages(null);
        // 停止通讯线程
        closeConnection();
        // 关闭Profile的监听
        if (bluetoothProfile != null) {
            // Uses the profileFlag the proxy was requested with; closeConnection above has already
            // reset the connection fields.
            mBluetoothAdapter.closeProfileProxy(profileFlag, bluetoothProfile);
        }
    }

    /**
     * true waits 300 ms before scanning. Any pending search timeout is dropped and a new one is
     * set 60 s from now, so two calls within a minute lead to one onSearchTimeOut.
     */
    public void scanDevice(boolean delayTime) {
        if (delayTime) {
            mHandler.postDelayed(scanDeviceRunnable, 300);
        } else {
            mHandler.post(scanDeviceRunnable);
        }
        if (mHandler.hasMessages(13)) {
            mHandler.removeMessages(13);
        }
        mHandler.sendEmptyMessageDelayed(13, 60 * 1000);
    }

    /**
     * 取消搜索蓝牙设备
     */
    public void cancelDiscovery() {
        // Besides stopping discovery, this drops pending messages 12 and 13, so neither
        // onConnectTimeOut nor onSearchTimeOut fires for them afterwards.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // 清除Handler消息
        if (mHandler.hasMessages(12)) {
            mHandler.removeMessages(12);
        }
        if (mHandler.hasMessages(13)) {
            mHandler.removeMessages(13);
        }
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (null == action) return;
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:// 搜索到新设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.e(TAG, "搜索到设备:" + device.getName());
                    // Found devices take the same filter as profile-connected ones, so only non-LE
                    // devices whose names AppUtils.isGsoundDevice accepts reach the listener, and
                    // none while a link is up.
                    handleFundDevice(device);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:// 开始搜索
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:// 结束搜索
                    LogUtil.e(TAG, "搜索设备完成");
                    // The end of discovery posts 13 at once, so onSearchTimeOut also reports a
                    // normal finish well before 60 s. It replaces the delayed 13 from scanDevice.
                    mHandler.removeMessages(13);
                    mHandler.sendEmptyMessage(13);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:// 本地蓝牙适配器状态改变
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_ON) {
                        LogUtil.d(TAG, "系统蓝牙打开" + " is device connect ? " + deviceConnected);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        LogUtil.d(TAG, "系统蓝牙关闭" + " is device connect ? " + deviceConnected);
                    }
                    break;
                // Only logged; tearing down the serial link is driven by ACL_DISCONNECTED below.
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    int state1 = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    LogUtil.e(TAG, "ACTION_CONNECTION_STATE_CHANGED state1=" + state1);
                    if (state1 == BluetoothAdapter.STATE_DISCONNECTED) {
                        LogUtil.e(TAG, "蓝牙断开连接");
                    } else if (state1 == BluetoothAdapter.STATE_DISCONNECTING) {
                        LogUtil.e(TAG, "蓝牙断开连接2");
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED: // 设备已连接(ACL)
                    BluetoothDevice pairdDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.d(TAG, "device :" + pairdDevice.getName() + " paired" + ", is connect ? " + deviceConnected);
                    // While no serial link exists, a new ACL connection triggers a fresh discovery
                    // 1 s later so the device can appear through ACTION_FOUND.
                    if (!deviceConnected) {
                        LogUtil.d(TAG, "send delay addPairedRunnable");
                        mHandler.postDelayed(addPairedRunnable, 1000);
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: // 设备已断开(ACL)
                    BluetoothDevice unpairdDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.d(TAG, "device :" + unpairdDevice.getName() + " unpaired"
                            + ", is connect ? " + deviceConnected);
                    // Only the drop of the device last given to ConnectThread, matched by address,
                    // tears down the serial link; other devices disconnecting are ignored.
                    if (deviceConnected && mConnectedDevice != null && mConnectedDevice.getAddress().equals(unpairdDevice.getAddress())) {
                        LogUtil.d(TAG, "send command to  release bluetooth resource");
                        mHandler.sendEmptyMessage(11);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Single listener; each setBluetoothConnectionListener call replaces the previous one, and
     * null is checked before every callback except startConnect in connectDevice.
     */
    private BluetoothConnectionListener bluetoothConnectionListener;

    public void setBluetoothConnectionListener(BluetoothConnectionListener connectionListener) {
        this.bluetoothConnectionListener = connectionListener;
    }

    public interface BluetoothConnectionListener {
        void onConnected();
        void onDisconnected();
        void onConnectTimeOut();
        void searchedDevice(BluetoothDevice device);
        void startConnect();
        void startSearch();
        void onSearchTimeOut();
    }

    /**
     * Latest connect worker; connectDevice builds a new one only when this is null or has finished
     * its attempts.
     */
    private ConnectThread bluetoothConnectThread; // 保存工作线程

    /**
     * 搜索已连接的设备
     */
    private void addConnectedDevice() {
        LogUtil.d(TAG, "搜索已连接设备");
        // Profiles are checked in the order A2DP, HEADSET, HEALTH, and the first connected one
        // wins; for example a device connected on both A2DP and HEADSET leads to an A2DP proxy.
        int a2dpState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headsetState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int healthState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
            profileFlag = BluetoothProfile.A2DP;
        } else if (headsetState == BluetoothProfile.STATE_CONNECTED) {
            profileFlag = BluetoothProfile.HEADSET;
        } else if (healthState == BluetoothProfile.STATE_CONNECTED) {
            profileFlag = BluetoothProfile.HEALTH;
        }
        if (profileFlag != -1) { // 有已连接的Profile，获取已连接设备
            // The proxy arrives later in profileListener.onServiceConnected, which forwards its
            // connected devices to handleFundDevice.
            mBluetoothAdapter.getProfileProxy(mContext, profileListener, profileFlag);
        }
    }

    /**
     * 关闭所有连接的流
     */
    public void closeConnection() {
        // cancel only clears deviceConnected, so ReceiveThread leaves its loop once its current
        // read returns or throws; a throw there posts message 11.
        if (receiveThread != null) {
            receiveThread.cancel();
        }
        if (mInStream != null) {
            try {
                mInStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mInStream = null;
            }
        }
        if (mOutStream != null) {
            try {
                mOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mOutStream = null;
            }
        }
        // 全部为设备断开状态，清空已经连接的设备名称
        deviceConnected = false;
        // null here, unlike the empty string held before the first connection.
        connectedDeviceName = null;
        // Runs on every call, even when nothing was connected, so the listener can see
        // onDisconnected without an earlier onConnected.
        SendManager.getInstance().disconnect();
        if (bluetoothConnectionListener != null) {
            bluetoothConnectionListener.onDisconnected();
        }
    }

    /**
     * 搜索已配对的设备，配对成功的设备也会收到扫描广播
     */
    private void addPairedDevice() {
        // Bonded devices take the same filter as found ones, so a bonded device out of range can
        // still be reported.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        LogUtil.d(TAG, "搜索到已配对设备数:" + pairedDevices.size());
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice pairedDevice : pairedDevices) {
                LogUtil.d(TAG, "已配对设备:" + pairedDevice.getName());
                handleFundDevice(pairedDevice);
            }
        }
    }

    /**
     * 判断是否为Gsound设备，再决定是否通知监听者
     */
    private void handleFundDevice(BluetoothDevice device) {
        if (device != null) {
            String deviceName = device.getName();
            LogUtil.d(TAG, "getType =" + device.getType());
            // 类型2为仅低功耗(LE)设备，跳过
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                return;
            }
            if (deviceConnected) {// 如果已连接设备，不再继续
                return;
            }
            if (AppUtils.isGsoundDevice(deviceName)) {
                if (bluetoothConnectionListener != null) {
                    bluetoothConnectionListener.searchedDevice(device);
                }
            }
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice(BluetoothDevice device) {
        // A null device is ignored without any callback.
        if (device == null) {
            return;
        }
        // A new attempt starts only when no earlier ConnectThread is still in its retry loop; a
        // call during an attempt is dropped silently.
        if (bluetoothConnectThread == null || !bluetoothConnectThread.isDeviceConnecting()) {
            LogUtil.e(TAG, "current not connect to any device, start to connect :" + device.getName());
            // The listener must be set before this call, since startConnect is called on it
            // without a null check.
            bluetoothConnectionListener.startConnect();
            bluetoothConnectThread = new ConnectThread(device);
            // 如果Handler存在多个连接超时消息，全部清除
            if (mHandler.hasMessages(12)) {
                mHandler.removeMessages(12);
            }
            // Message 12 fires 30 s later unless the cancelDiscovery run by a successful connect
            // removes it.
            mHandler.sendEmptyMessageDelayed(12, 30 * 1000);
        }
    }

    /**
     * 接收线程
     */
    private class ReceiveThread extends Thread {

        @Override
        public void run() {
            // Frames are 0xaa 0x66, a length byte L, L body bytes and one trailing byte, L + 4
            // bytes in all. For example aa 66 02 10 20 5c becomes a 6-byte array posted as message
            // 10 with arg1 6. A first byte other than 0xaa is logged and dropped; 0xaa followed by
            // any other byte drops both.
            List<Integer> list = new ArrayList<>();
            int inByte;byte[] contents;
            // Ends when cancel or closeConnection clears deviceConnected, or on any read
            // exception.
            while (deviceConnected) {
                try {
                    inByte = mInStream.read();
                    if (inByte == 0xaa) {
                        list.add(inByte);
                        inByte = mInStream.read();
                        if (inByte == 0x66) {
                            list.add(inByte);
                            // 获得长度
                            if (list.get(0) == 0xaa && list.get(1) == 0x66) {
                                inByte = mInStream.read();
                                list.add(inByte);
                                // Taken as a signed byte, so the body loop runs only for length
                                // bytes 0x00 to 0x7f; from 0x80 up the count is negative and no
                                // body bytes are read before the trailing byte.
                                byte len = list.get(2).byteValue();
                                long beginReadTime = System.currentTimeMillis(); // 开始读取的时间
                                for (int i = 0; i < len; i++) {
                                    inByte = mInStream.read();
                                    list.add(inByte);
                                    // The 5 s limit is measured from the moment the length byte
                                    // was read; once passed, the bytes gathered so far are logged
                                    // and dropped from the list.
                                    if (System.currentTimeMillis() - beginReadTime > 5 * 1000) {
                                        byte[] cache1 = new byte[list.size()];
                                        for (int i1 = 0; i1 < list.size(); i1++) {
                                            cache1[i1] = list.get(i1).byteValue();
                                        }
                                        LogUtil.e(TAG, "读取超时,跳过数据:" + AppUtils.getHexString(cache1));
                                        list.clear();
                                    }
                                }
                                inByte = mInStream.read();
                                list.add(inByte);
                            }
                            contents = new byte[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                contents[i] = list.get(i).byteValue();
                            }
                            LogUtil.d(TAG, "接收数据: length=" + contents.length + "," + AppUtils.getHexString(contents));
                            // A new array is built per frame and handed to the handler thread as
                            // msg.obj, so the reader never reuses it.
                            mHandler.obtainMessage(10,
                                    contents.length, -1, contents).sendToTarget();
                            list.clear();
                        } else {
                            contents = new byte[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                contents[i] = list.get(i).byteValue();
                            }
                            LogUtil.e(TAG, "跳过数据2:" + AppUtils.getHexString(contents));
                            list.clear();
                        }
                    } else {
                        LogUtil.e(TAG, "跳过数据1:" + ByteUtils.getHexString((byte) inByte));
                        list.clear();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "接收异常:" + e.getMessage());
                    mHandler.sendEmptyMessage(11);
                    break;
                }
            }
        }

        /**
         * Only lowers the shared flag; a read already blocked keeps waiting until data arrives or
         * the stream fails.
         */
        private void cancel() {
            deviceConnected = false;
        }
    }

    /**
     * 该线程负责连接蓝牙设备
     */
    private class ConnectThread extends Thread {
        int connectTimes = 0; // 连接次数
        BluetoothDevice mDevice = null; // 连接设备
        /**
         * Handle for the same address, fetched again from the adapter in run and used to create
         * every socket.
         */
        BluetoothDevice device = null;
        BluetoothSocket mBluetoothSocket = null;
        InputStream tmpIn;
        OutputStream tmpOut;
        /**
         * Number of outer attempts; each tries the service-record socket and, if that throws, a
         * socket on RFCOMM channel 1, so up to four connect calls per thread.
         */
        int tryConnectTimes = 2; // 尝试连接次数
        /**
         * Set only by this thread's own success; together with deviceConnected it ends the retry
         * loop.
         */
        boolean connected = false;
        private boolean isConnecting = false; // 该设备是否还在连接中

        /**
         * 构造函数，实例化ConnectThread对象
         *
         * @param pairedDevice 一个BluetoothDevice对象
         */
        public ConnectThread(BluetoothDevice pairedDevice) {
            // 把设备对象全局化
            mDevice = pairedDevice;
            // Recorded before any socket attempt, so the ACL disconnect check matches this device
            // even while or after the connect fails.
            mConnectedDevice = pairedDevice;
            // Set before the thread runs, so a second connectDevice call right after this one is
            // ignored.
            isConnecting = true;
            start();
        }

        public boolean isDeviceConnecting() {
            return isConnecting;
        }

        public void run() {
            isConnecting = true;
            connectTimes = 0;
            device = mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
            // Stops when deviceConnected is set, this thread succeeded, or tryConnectTimes
            // attempts are spent. With two failures: attempt 1, 500 ms pause, attempt 2, 500 ms
            // pause, then exit with a log line.
            while (!deviceConnected && !connected) {
                if (connectTimes < tryConnectTimes) {
                    connectDevice(); // 开始连接设备
                    if (deviceConnected && connected) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            if (!deviceConnected && !connected) {
                LogUtil.d(TAG, "still cannot connect device :" + mDevice.getName());
            }
            // Cleared only after the loop, which is what lets the outer connectDevice start a new
            // thread.
            isConnecting = false;
        }

        /**
         * 该方法尝试连接蓝牙设备，当连接上后，保存相应的数据，后启动接收线程。
         */
        private void connectDevice() {
            // Counted before trying, so both tries in this call share one attempt number.
            connectTimes++;
            try {
                // 根据UUID创建BluetoothSocket对象
                LogUtil.d(TAG, "try " + connectTimes + " times connected to: " + mDevice.getName());
                // try 1 step
                mBluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // connect blocks until the link is up or throws, and a throw moves on to the
                // second try.
                if (!mBluetoothSocket.isConnected()) {
                    mBluetoothSocket.connect();
                }
                tmpIn = mBluetoothSocket.getInputStream();
                tmpOut = mBluetoothSocket.getOutputStream();
                // Only the first success publishes its streams and posts 7; when a link already
                // exists these streams are not used.
                if (!deviceConnected) {
                    connected = true;
                    deviceConnected = true;
                    mInStream = tmpIn;
                    mOutStream = tmpOut;
                    connectedDeviceName = mDevice.getName();
                    // The handler then starts ReceiveThread and hands mOutStream to SendManager.
                    mHandler.sendEmptyMessage(7);
                }
            } catch (Exception e) {
                // The failed socket is closed before the reflective try creates another.
                closeSocket();
                try {
                    // try 2: 通过反射在通道1上创建socket
                    LogUtil.d(TAG, "try 2 " + connectTimes + " times connected to: " + mDevice.getName());
                    // Calls BluetoothDevice's hidden createRfcommSocket through reflection to open
                    // channel 1 directly without a service record lookup; any lookup, invoke or
                    // connect failure ends this attempt.
                    mBluetoothSocket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket",
                            new Class[]{int.class}).invoke(device, 1);
                    if (!mBluetoothSocket.isConnected()) {
                        mBluetoothSocket.connect();
                    }
                    tmpIn = mBluetoothSocket.getInputStream();
                    tmpOut = mBluetoothSocket.getOutputStream();
                    if (!deviceConnected) {
                        connected = true;
                        deviceConnected = true;
                        mInStream = tmpIn;
                        mOutStream = tmpOut;
                        connectedDeviceName = mDevice.getName();
                        mHandler.sendEmptyMessage(7);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // After both tries fail the socket is closed, and run decides whether another
                    // attempt follows.
                    closeSocket();
                }
            }
        }

        /**
         * Closes the socket of a failed attempt before the next one.
         */
        private void closeSocket() {
            if (mBluetoothSocket != null) {
                try {
                    mBluetoothSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
