/*
 * Keeps a single ordered pipeline of command frames to the audio processor over an OutputStream,
 * with at most one frame awaiting a reply. Callers build frames through DspCommandManager and hand
 * them to sendValue, which queues them; execute writes the head of the queue on an RxJava io
 * thread and arms an 8000 ms timeout on mHandler. A reply fed to receiveData frees the slot
 * through sendNext and is then parsed into ProfileManager state and EventBus events. A timeout is
 * sorted by command code into a retry notice, a skip to the next frame, or a send error that
 * empties the queue. connect must supply a stream before anything is accepted, and disconnect
 * drops everything pending.
 */
package com.cyvotra.gsound.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.cyvotra.gsound.dsp2.DspCommandManager;
import com.cyvotra.gsound.entity.Channel;
import com.cyvotra.gsound.entity.Crossover;
import com.cyvotra.gsound.entity.Eq;
import com.cyvotra.gsound.event.BluetoothExceptionEvent;
import com.cyvotra.gsound.event.ChannelUpdateEvent;
import com.cyvotra.gsound.event.DeviceSettingsEvent;
import com.cyvotra.gsound.event.HandShakeEvent;
import com.cyvotra.gsound.event.IrcStatusEvent;
import com.cyvotra.gsound.event.MainVolReadEvent;
import com.cyvotra.gsound.event.SceneReadEvent;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.ByteUtils;
import com.cyvotra.gsound.utils.DataSplitUtil;
import com.cyvotra.gsound.utils.DSPConstants;
import com.cyvotra.gsound.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * service发指令的单例类，保证指令按顺序逐条发出。
 * 每条命令发送前间隔 50ms，收到回复或超时后才发送下一条。
 */

public class SendManager {

    /**
     * Milliseconds between a write and waitTimeRunnable firing; sendNext, sendHandshake and
     * disconnect cancel it before it runs.
     */
    private static final int MAX_STREAM_WAIT_TIMES = 8000;
    /**
     * Compared in isHandshakeCountNotLimited, so the first three handshake timeouts only report
     * state 0 and from the fourth on a send error is also raised.
     */
    private static final int MAX_HANDSHAKE_COUNT = 3;

    private String TAG = SendManager.class.getSimpleName();
    /**
     * Set by connect and cleared by disconnect; nothing in this class reads it.
     */
    public volatile boolean isServiceConnected;
    private OutputStream mOutStream;
    /**
     * Frame most recently written by execute, kept so handleSendTimeOut can tell which command
     * went unanswered; handleSendTimeOut replaces it with its split form.
     */
    private byte[] currCommands;
    /**
     * FIFO of frames not yet written. put in sendValue waits for space once 1024 frames are
     * queued; connect, disconnect, sendHandshake, sendCommandError and bluetoothThrowable all
     * empty it.
     */
    private BlockingQueue<byte[]> sendValues = new ArrayBlockingQueue<byte[]>(1024);
    private DspCommandManager commandManager = new DspCommandManager();
    /**
     * Set true only by a handshake reply in application mode; cleared on connect, disconnect, a
     * non-application reply, a send error and a link error.
     */
    public boolean handShake;
    /**
     * Counts handshake timeouts; only connect and disconnect reset it, so timeouts add up across
     * repeated sendHandshake calls.
     */
    private int handshakeCount = 0;
    /**
     * Only cleared here, by syncAllSettings; this class never sets it.
     */
    public boolean mainPageOnResumeNeedSync = false;

    /**
     * True from the moment execute claims the slot until sendNext, sendHandshake, disconnect, a
     * write failure or an empty queue releases it; while it is set execute writes nothing, which
     * is what keeps one frame in flight.
     */
    private boolean needWait = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the first getInstance call
     * has to happen on a thread with a Looper, and timeouts then run on that thread.
     */
    private Handler mHandler;

    private SendManager() {
        this.mHandler = new Handler();
    }

    /**
     * The instance is created when the holder class is first initialised, on the first call here,
     * and the JVM's class initialisation makes it a single instance.
     */
    public static SendManager getInstance() {
        return SendManagerInstanceHolder.sInstance;
    }

    /**
     * Error path shared by write failures in execute and by errors delivered to the Rx
     * subscription: drops all pending frames, marks the handshake as lost and posts
     * BluetoothExceptionEvent carrying the throwable.
     */
    private Consumer<Throwable> bluetoothThrowable = throwable -> {
        LogUtil.d(TAG, "getInstance a bluetooth throwable :" + throwable.toString());
        handShake = false;
        sendValues.clear();

        BluetoothExceptionEvent event = new BluetoothExceptionEvent();
        event.put(BluetoothExceptionEvent.PARAM_BLUETOOTH_EXCEPTION, throwable);
        EventBus.getDefault().post(event);
    };

    /**
     * Must run before any command is issued, since sendValue and execute ignore everything while
     * mOutStream is null. Leftover frames from an earlier link are dropped and the handshake state
     * and retry count start over.
     */
    public void connect(OutputStream out) {
        handshakeCount = 0;
        this.mOutStream = out;
        sendValues.clear();
        this.isServiceConnected = true;
        handShake = false;
        if (commandManager == null) {
            commandManager = new DspCommandManager();
        }
    }

    /**
     * With mOutStream cleared, sendValue and execute return early, so commands issued after this
     * are dropped, not queued. Releasing needWait lets the first command after the next connect go
     * out, and the reply timeout of a command still in flight is cancelled.
     */
    public void disconnect() {
        mHandler.removeCallbacks(waitTimeRunnable);
        handshakeCount = 0;
        this.mOutStream = null;
        handShake = false;
        needWait = false;
        this.isServiceConnected = false;
        sendValues.clear();
    }


    /**
     * 握手命令
     * 最原始的发送命令方法，无其余依赖
     */
    public void sendHandshake() {
        //发起握手前，首先清空其余的命令队列
        needWait = false;
        // Together with releasing needWait above, this lets the handshake be written at once, even
        // while an earlier command is still waiting for its reply, whose timeout is cancelled.
        sendValues.clear();
        mHandler.removeCallbacks(waitTimeRunnable);

        // The handshake frame then goes through the normal sendValue path, landing at the head of
        // the just-emptied queue.
        byte[] shakehandCmd = commandManager.getShakeHandCommand();
        this.sendValue(shakehandCmd);
    }

    /**
     * 设置主音量
     * 最原始的发送命令方法，无其余依赖
     */
    public void setMainVolume(byte val) {
        // The volume byte is handed to the generator unchanged and queued like any other frame.
        byte[] cmd = commandManager.genSetMainVolumeCmd(val);
        this.sendValue(cmd);
    }

    /**
     * 设置重低音
     */
    public void setSubVolume(byte val) {
        // Same path as setMainVolume, using the subwoofer generator.
        byte[] cmd = commandManager.genSetSubwooferVolumeCmd(val);
        this.sendValue(cmd);
    }


    public void readScene(byte sceneId) {
        // The second argument is fixed at 0. A timeout on a scene read is not treated as an error
        // by handleSendTimeOut; the queue just moves on.
        byte[] cmd = commandManager.getGenReadSceneCmd(sceneId, (byte) 0);
        this.sendValue(cmd);
    }

    /**
     * set source
     */
    public void setSource(byte source) {
        // The byte sent is source + 0x51, and parseDSPACKCommand subtracts the same offset on
        // reply, so source 2 goes out as 0x53 and a reply of 0x53 is stored back as 2.
        byte[] cmd = commandManager.genSetSourceSwitchCmd((byte) (source + 0x51));
        this.sendValue(cmd);
    }


    public void setMainVolumeMute(boolean isMute) {
        byte[] values = commandManager.genSetMuteCmd(isMute);
        this.sendValue(values);
    }

    public void setAmpMute(boolean isAmpMute) {
        // The flag is sent as a single byte, 1 for muted and 0 otherwise; parseDSPACKCommand reads
        // it back the same way.
        byte[] values = commandManager.genSetAmpMuteCmd(isAmpMute ? (byte) 0x01 : (byte) 0x00);
        this.sendValue(values);
    }


    public void setAmpPlay(byte openLevel){
        // openLevel is passed to the generator unchanged.
        byte[] values= commandManager.genAmpPlayCmd(openLevel);
        sendValue(values);
    }


    /**
     * Queues the full read-back batch from generateCommands in order; each reply updates
     * ProfileManager through parseDataFromDevice, and the reply to the last scene-name read posts
     * DeviceSettingsEvent.
     */
    public void syncAllSettings() {
        mainPageOnResumeNeedSync = false;
        List<byte[]> commands = generateCommands();
        for (byte[] cmd : commands) {
            sendValue(cmd);
        }
    }

    public void syncMainVol() {
        // Reads the main volume back; the reply is stored by parseDSPACKCommand, which posts
        // MainVolReadEvent.
        byte[] values = commandManager.genGetMainVolumeCommand();
        this.sendValue(values);
    }

    /**
     * 更新通道滤波器设置 LPF HPF
     * 最原始的发送命令方法，无其余依赖
     *
     * @param channel
     * @param c       通道
     */
    public void updateChannelFilter(int channel, Channel c) {
        // Filter kind 1 carries the low-pass settings and kind 2 the high-pass settings; both
        // frames are built first, then queued LPF before HPF, so the device receives them in that
        // order.
        byte[] valueLPF = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                channel,
                1,
                c.crossover.getLPFs(),
                c.crossover.getLPSlope(),
                c.crossover.getLPType());
        byte[] valueHPF = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                channel,
                2,
                c.crossover.getHPFs(),
                c.crossover.getHPSlope(),
                c.crossover.getHPType());
        sendValue(valueLPF);
        sendValue(valueHPF);
    }

    /**
     * 更新通道mute设置
     * 最原始的发送命令方法，无其余依赖
     *
     * @param firstChannel
     * @param endChannel
     * @param data
     */
    public void updateChannelMute(int firstChannel,
                                  int endChannel,
                                  byte[] data) {
        // The channel bounds are narrowed to bytes; the device's reply for this command carries
        // one byte per channel from firstChannel to endChannel.
        byte[] valueMute = commandManager.genSetMuteChCmd((byte) 0x00,
                (byte) 0x00,
                (byte) firstChannel,
                (byte) endChannel,
                data);
        sendValue(valueMute);
    }

    /**
     * 设置通道类型
     * 最原始的发送命令方法，无其余依赖
     *
     * @param firstChannel
     * @param endChannel
     * @param data
     */
    public void setChannelType(int firstChannel,
                               int endChannel,
                               int[] data) {
        // The ints are narrowed to bytes by ByteUtils before being logged and framed.
        byte[] usedData = ByteUtils.convertIntArrayToByteArray(data);
        LogUtil.d("test", "DSP_CMD_CH_TYPE :" + AppUtils.getHexString(usedData));
        byte[] valueChType = commandManager.genSetChTypeCmd((byte) 0x00,
                (byte) 0x00,
                (byte) firstChannel,
                (byte) endChannel,
                usedData);
        sendValue(valueChType);
    }

    /**
     * 设置锁定
     */
    public void setLockStatus(byte data) {
        // The first argument is fixed at 0; the lock reply is read back as data[3] == 1 in
        // parseDSPACKCommand.
        byte[] values = commandManager.genSetCHLockCommand((byte) 0x00, data);
        this.sendValue(values);
    }


    /**
     * 设置链接
     * 最原始的发送命令方法，无其余依赖
     *
     * @param index
     * @param status   输出link状态
     * @param channel  id
     * @param statuses 滤波器状态
     */
    public void setLinkStatus(int index,
                              byte status,
                              int channel,
                              byte[][] statuses) {
        // index and channel are narrowed to bytes; status and the filter statuses go into the
        // frame as given.
        byte[] values = commandManager.genSetCHLinkCommand((byte) index,
                status,
                (byte) channel,
                statuses);
        this.sendValue(values);
    }

    /**
     * 更新通道增益 Gain
     *
     * @param firstChannel
     * @param endChannel
     * @param gain
     */
    public void updateChannelTrimGain(int firstChannel, int endChannel, byte[] gain) {
        // One command covers the whole channel range; an acknowledgement to it posts
        // ChannelUpdateEvent in parseDSPACKCommand.
        byte[] valueGain = commandManager.genSetTrimCmd((byte) 0x00,
                (byte) 0x00,
                (byte) firstChannel,
                (byte) endChannel,
                gain);
        sendValue(valueGain);
    }

    /**
     * 更新通道相位
     *
     * @param firstChannel
     * @param endChannel
     * @param data
     */
    public void updateChannelPhase(int firstChannel, int endChannel, byte[] data) {
        // Phase values for firstChannel..endChannel are framed as given.
        byte[] phaseData = commandManager.genSetPhaseChCmd((byte) 0x00,
                (byte) 0x00,
                (byte) firstChannel,
                (byte) endChannel,
                data);
        sendValue(phaseData);
    }

    /**
     * 设置输入通道MIX
     *
     * @param mixItem
     * @param channel
     * @param data
     */
    public void updateChannelInputState(int mixItem, int channel, int data) {
        // The channel is used as both start and end of the range, so the frame touches exactly one
        // channel.
        byte[] usedData = new byte[]{(byte) data};
        byte[] mixDatas = commandManager.genSetMixCHCommand((byte) 0x00,
                (byte) mixItem,
                (byte) channel,
                (byte) channel,
                usedData);
        sendValue(mixDatas);
    }

    /**
     * 更新所有通道
     *
     * @param channels
     */
    public void updateAllChannel(List<Channel> channels) {
        // Builds the whole batch before queuing: for each channel an LPF frame, an HPF frame and
        // one frame per EQ band with its stored gain (disabled bands included, unlike
        // updateLinkChannelEq); a single trim frame for every channel comes last.
        List<byte[]> cmds = new ArrayList<>();
        byte[] gains = new byte[channels.size()];
        for (int i = 0, size = channels.size(); i < size; i++) {
            Channel channel = channels.get(i);

            byte[] valueLPF = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                    i,
                    1,
                    channel.crossover.getLPFs(),
                    channel.crossover.getLPSlope(),
                    channel.crossover.getLPType());
            byte[] valueHPF = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                    i,
                    2,
                    channel.crossover.getHPFs(),
                    channel.crossover.getHPSlope(),
                    channel.crossover.getHPType());
            cmds.add(valueLPF);
            cmds.add(valueHPF);

            // j is the band index within the channel, from 0 to eqArray.length - 1.
            for (int j = 0, len = channel.eqArray.length; j < len; j++) {
                Eq eq = channel.eqArray[j];
                byte[] values = commandManager.genSetEqCommand(
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) i,
                        (byte) j,
                        eq.freq,
                        eq.eqFactor,
                        eq.gain);
                cmds.add(values);
            }

            // The trim byte is the negated channel gain: a gain of 6 is sent as -6 and a gain of
            // -3 as 3.
            gains[i] = (byte) (0 - channel.gain);

        }
        // The range 0..size-1 matches the indices of gains, so 8 channels give a trim frame for
        // channels 0 to 7.
        byte[] valueGain = commandManager.genSetTrimCmd((byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) (channels.size() - 1),
                gains);
        cmds.add(valueGain);
        for (byte[] cmd : cmds) {
            sendValue(cmd);
        }
    }

    /**
     * 更新通道延时
     */
    public void updateChannelDelay(int firstChannel, int endChannel, float[] data) {
        // The float delays are passed to the generator unchanged; the reply is decoded in the
        // DSP_CMD_DELAY_CH case of parseDSPACKCommand.
        byte[] delayData = commandManager.genSetDelayCmd((byte) 0x00,
                (byte) 0x00,
                (byte) firstChannel,
                (byte) endChannel,
                data);
        sendValue(delayData);
    }

    /**
     * 发送通道滤波链接指令
     */
    public void updateChannelSingleFilterLink(int[] channels, boolean isHPF) {
        // Frames are collected first and queued afterwards, one per channel, in the order the
        // array lists them.
        List<byte[]> cmds = new ArrayList<>();
        for (int channelIndex : channels) {
            // -1 marks an empty slot in the channel group and produces no frame.
            if (channelIndex == -1) {
                continue;
            }
            // The filter settings come from ProfileManager's stored channel, not from the caller.
            Channel channel = ProfileManager.getInstance().getChannel(channelIndex);
            byte[] valueFilter = null;
            if (isHPF) {
                valueFilter = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                        channelIndex,
                        2,
                        channel.crossover.getHPFs(),
                        channel.crossover.getHPSlope(),
                        channel.crossover.getHPType());
            } else {
                valueFilter = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                        channelIndex,
                        1,
                        channel.crossover.getLPFs(),
                        channel.crossover.getLPSlope(),
                        channel.crossover.getLPType());
            }
            cmds.add(valueFilter);
        }
        for (byte[] cmd : cmds) {
            sendValue(cmd);
        }
    }

    /**
     * 修改指定 index 的滤波器数据
     *
     * @param index
     * @param channel
     * @param isHPF
     */
    public void updateChannelSingleFilter(int index, Channel channel, boolean isHPF) {
        // index is the channel number written into the frame; kind 2 sends the high-pass settings
        // and kind 1 the low-pass settings.
        byte[] valueFilter;
        if (isHPF) {
            valueFilter = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                    index,
                    2,
                    channel.crossover.getHPFs(),
                    channel.crossover.getHPSlope(),
                    channel.crossover.getHPType());
        } else {
            valueFilter = commandManager.genSetFilterCommand((byte) 0x00, (byte) 0x00,
                    index,
                    1,
                    channel.crossover.getLPFs(),
                    channel.crossover.getLPSlope(),
                    channel.crossover.getLPType());
        }
        sendValue(valueFilter);
    }

    public void resetChannelEq(byte[] channels) {
        // The channel count is the array length narrowed to a byte and precedes the channel list
        // in the frame.
        byte[] values = commandManager.genSetPeqRestCommand((byte) 0,
                (byte) 0,
                (byte) channels.length,
                channels);
        sendValue(values);
    }

    /**
     * @param channel
     */
    public void updateChannelEq(int channel, int eqIndex) {
        // Single-channel case of updateLinkChannelEq.
        updateLinkChannelEq(new int[]{channel}, eqIndex);
    }

    /**
     * 更新通道的eq设置
     */
    public void updateLinkChannelEq(int[] channels, int eqIndex) {
        // Frames are built for all listed channels before any is queued.
        ArrayList<byte[]> cmds = new ArrayList<>();

        for (int i = 0; i < channels.length; i++) {
            int channel = channels[i];
            // Entries equal to -1, and channels without band eqIndex, are skipped.
            if (channel != -1 && eqIndex < ProfileManager.getInstance().getChannel(channel).eqArray.length){
                Eq eq = ProfileManager.getInstance().getChannel(channel).eqArray[eqIndex];
                // A disabled band is sent with gain 0.0, so it is flat on the device while its
                // stored gain is kept in ProfileManager.
                byte[] values = commandManager.genSetEqCommand(
                        (byte) 0,
                        (byte) 0,
                        (byte) channel,
                        (byte) eqIndex,
                        eq.freq,
                        eq.eqFactor,
                        eq.enable ? eq.gain : 0.0F);
                cmds.add(values);
            }
          }
        for (byte[] cmd : cmds) {
            sendValue(cmd);
        }
    }

    /**
     * 统一设置所有通道是否bypass
     */
    public void setChannelsPEqBypass() {
        // One bypass byte per output channel from ProfileManager, framed over channels
        // 0..OUT_CHANNEL_NUMBER-1.
        byte[] status = ProfileManager.getInstance().getAllChannelBypassStatus();
        byte[] values = commandManager.genSetPeqBypassCommand((byte) 0x00,
                (byte) 0x00,
                (byte) 0,
                (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1),
                status);
        sendValue(values);
    }

    public void saveScene(byte index) {
        // The second argument is fixed at 1; handleSendTimeOut treats a timeout on a scene save as
        // a skip to the next frame rather than an error.
        byte[] values = commandManager.genSaveSceneCommand(index, (byte) 1);
        this.sendValue(values);
    }

    public void updateChannelMixGain(int index, int channel, int source, int gain) {
        // The channel is both start and end of the range; source and gain are narrowed to bytes.
        byte[] values = commandManager.genSetMixGainCommand((byte) 0,
                (byte) index,
                (byte) channel,
                (byte) channel,
                (byte) source,
                new byte[]{(byte) gain});
        this.sendValue(values);
    }

    public void ircCtrlStatus(int status, int ircCh, int eqMode) {
        LogUtil.d(TAG, "setIrcCtrlStatus " + "status=" + status + ",ircCh=" + ircCh + ",eqMode=" + eqMode);
        // ircCh is passed as an int while status and eqMode are narrowed to bytes; the reply is
        // forwarded as an IrcStatusEvent with TYPE_IRC_STATUS.
        byte[] data = commandManager.genIrcCtrlCmd((byte) status, ircCh, (byte) eqMode);
        this.sendValue(data);
    }

    public void ircGetStatus() {
        // The reply comes back through the DSP_IRC_CTRL case as the raw data bytes.
        byte[] data = commandManager.genIrcGetStatusCmd();
        this.sendValue(data);
    }

    public void ircGetEq(int eqIndex, int eqMode, int ircCh) {
        // The reply is forwarded unparsed in an IrcStatusEvent with TYPE_IRC_EQ.
        byte[] data = commandManager.genIrcGetEqCmd((byte) eqIndex, (byte) eqMode, (byte) ircCh);
        this.sendValue(data);
    }

    public void ircGetSpectrum(int spectrumIndex, int spectrumMode, int ircCh) {
        // The reply is forwarded unparsed in an IrcStatusEvent with TYPE_IRC_SPECTRUM.
        byte[] data = commandManager.genIrcGetSpectrumCmd((byte) spectrumIndex, (byte) spectrumMode, (byte) ircCh);
        this.sendValue(data);
    }

    /**
     * 结束等待状态
     */
    public void sendNext() {
        // Called for every incoming frame through receiveData and for a timed-out scene read or
        // save: cancels the pending timeout, frees the slot and starts the next queued frame, if
        // any.
        mHandler.removeCallbacks(waitTimeRunnable);
        needWait = false;
        execute();
    }

    /**
     * Shares the instance lock with execute, so queuing and the in-flight check do not interleave.
     * With no stream the frame is dropped without notice.
     */
    public synchronized void sendValue(byte[] value) {
        if (this.mOutStream == null) {
            return;
        }
        try {
            sendValues.put(value);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        execute();
    }


    public void receiveData(byte[] rxValue) {
        // The slot is released before parsing, so the next frame's 50 ms pause starts while this
        // reply is parsed. Any incoming frame counts as the reply, whether or not it matches the
        // command in flight.
        sendNext();
        parseDataFromDevice(rxValue);
    }

    /**
     * 发送命名的实际执行方法，
     */
    private synchronized void execute() {
        if (this.mOutStream == null) {
            return;
        }
        // Another frame is in flight; the one just queued waits until sendNext calls execute
        // again.
        if (needWait) {
            return;
        }
        // Claimed before the asynchronous write, so calls arriving during the 50 ms pause or while
        // a reply is awaited return at the check above.
        needWait = true;
        if (!sendValues.isEmpty()) {
            // The one-byte emission only serves to run the body once on the io scheduler; its
            // value is never used.
            Observable.just(new byte[1])
                    .subscribeOn(Schedulers.io())
                    .subscribe(bytes -> {
                        try {
                            // The 50 ms pause runs on an RxJava io thread, not the caller's
                            // thread. The head of the queue is taken only after the pause, so it
                            // is read at write time, not when execute was called. A queue that a
                            // handshake, disconnect or error emptied meanwhile leaves nothing to
                            // send.
                            Thread.sleep(50);
                            currCommands = sendValues.poll();
                            if (currCommands == null) {
                                return;
                            }
                            LogUtil.i(TAG, "发送数据: " + AppUtils.getHexString(currCommands));
                            mOutStream.write(currCommands);
                            // The timeout is armed only after a successful write; sendNext removes
                            // it when a reply arrives.
                            mHandler.postDelayed(waitTimeRunnable, MAX_STREAM_WAIT_TIMES);
                        } catch (Exception e) {
                            // A failed write is a link error: the slot is released and the
                            // error path runs.
                            e.printStackTrace();
                            needWait = false;
                            bluetoothThrowable.accept(e);
                            // bluetoothThrowable has emptied the queue, so this call claims the
                            // slot, finds nothing and releases it again.
                            execute();
                        }
                    }, bluetoothThrowable);
        } else {
            // Nothing to send: the slot is released at once so the next sendValue writes
            // immediately.
            needWait = false;
        }
    }

    /**
     * Posted by execute after each write; it fires only if no reply or handshake cancelled it
     * within MAX_STREAM_WAIT_TIMES.
     */
    private Runnable waitTimeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "8000ms时间到");
            handleSendTimeOut();
        }
    };


    /**
     * Works out which command went unanswered from currCommands. Frames of 5 bytes or fewer are
     * ignored; otherwise splitData yields a command code followed by data, read exactly as
     * parseDataFromDevice reads replies. Codes other than the three handled here do nothing.
     */
    private void handleSendTimeOut() {

        if (currCommands == null || currCommands.length <= 5)
            return;
        // currCommands is overwritten with the split result, so a second timeout for the same
        // write would split it again.
        currCommands = DataSplitUtil.splitData(currCommands);
        if (currCommands == null)
            return;

        byte commandCode = currCommands[0];
        byte[] data = Arrays.copyOfRange(currCommands, 1, currCommands.length);

        switch (commandCode) {
            case DSPConstants.CMD_MCU:
                //握手命令超时
                if (data[0] == DSPConstants.MCU_CMD_HANDSHAKE){
                    // Trace: handshakeCount goes 0→1, 1→2, 2→3 on the first three timeouts with
                    // only the state-0 event; on the fourth, 3 < 3 fails, so sendCommandError runs
                    // before the event as well.
                    if (!isHandshakeCountNotLimited()) {
                        sendCommandError();
                    }
                    handshakeCount++;
                    HandShakeEvent event = new HandShakeEvent();
                    event.put(HandShakeEvent.PARAM_HANDSHAKE_STATE, 0);
                    EventBus.getDefault().post(event);
                } else {
                    // Any other MCU command that times out is a send error.
                    sendCommandError();
                }
                break;

            case DSPConstants.CMD_FLASH:
                //0x09、0x08 超时不视为错误
                if (data[0] != DSPConstants.FLASH_CMD_SCENE_READ && data[0] != DSPConstants.FLASH_CMD_SCENE_SAVE) {
                    sendCommandError();
                } else {
                    // The queue goes on as if the reply had come.
                    sendNext();
                }
                break;

            case DSPConstants.CMD_DSP:
                // Every DSP-command timeout is a send error.
                sendCommandError();
                break;
        }
    }


    /**
     * True while fewer than MAX_HANDSHAKE_COUNT handshake timeouts have been recorded since the
     * last connect or disconnect.
     */
    public boolean isHandshakeCountNotLimited() {
        return handshakeCount < MAX_HANDSHAKE_COUNT;//小于3次
    }

    /**
     * Drops all pending frames, clears the handshake flag and posts BluetoothExceptionEvent with a
     * timeout throwable. needWait is not touched here; the next incoming frame, sendHandshake or
     * disconnect releases it.
     */
    private void sendCommandError() {
        handShake = false;
        sendValues.clear();
        BluetoothExceptionEvent event = new BluetoothExceptionEvent();
        event.put(BluetoothExceptionEvent.PARAM_BLUETOOTH_EXCEPTION,
                new Throwable("send command time out"));
        EventBus.getDefault().post(event);
    }


    /**
     * Read requests in the order the device is queried: source, volumes, mute, channel types,
     * link, lock, filters, EQ, delay, phase, channel mute, trim, bypass, mixer routing and gains,
     * scene index, amp mute, then scene names.
     */
    private List<byte[]> generateCommands() {
        List<byte[]> commands = new ArrayList<>();

        byte[] values = commandManager.genGetSourceCommand();
        commands.add(values);

        values = commandManager.genGetMainVolumeCommand();
        commands.add(values);
        values = commandManager.genGetSubVolumeCommand();
        commands.add(values);

        values = commandManager.genGetMainVolumeMuteCommand();
        commands.add(values);

        values = commandManager.getCHTypeCommand((byte) 0, (byte) 0, (byte) 0, (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
        commands.add(values);

        values = commandManager.genGetCHLinkCommand((byte) 0);
        commands.add(values);

        values = commandManager.genGetCHLockCommand((byte) 0);
        commands.add(values);

        // Filters are read two channels per frame: with 8 output channels this gives ranges 0–1,
        // 2–3, 4–5 and 6–7; with 5 channels the last range is 4–5.
        for (int channel = 0; channel < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; channel += 2) {
            values = commandManager.genGetFilterCommand((byte) 0,
                    (byte) 0,
                    (byte) channel,
                    (byte) (channel + 1));
            commands.add(values);
        }

        //每次最多读取 8 段 EQ
        for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
            Channel channel = ProfileManager.getInstance().getChannel(i);
            // Each frame reads at most 8 bands: a channel with 31 bands gives ranges 0–7, 8–15,
            // 16–23 and 24–30; with 16 bands the second range ends at length - 1, giving 8–15.
            for (int eqCount = 0, length = channel.eqArray.length; eqCount < length; eqCount += 8) {
                if ((eqCount + 8) < length) {
                    values = commandManager.genGetEQCommand((byte) 0,
                            (byte) 0,
                            (byte) i,
                            (byte) eqCount,
                            (byte) (eqCount + 8 - 1));
                } else {
                    values = commandManager.genGetEQCommand((byte) 0,
                            (byte) 0,
                            (byte) i,
                            (byte) eqCount,
                            (byte) (length - 1));
                }
                commands.add(values);
            }
        }


        values = commandManager.genGetDelayCommand((byte) 0x00,
                (byte) 0x00,
                (byte) 0,
                (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
        commands.add(values);

        values = commandManager.genGetPhaseCommand((byte) 0x00,
                (byte) 0x00,
                (byte) 0,
                (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
        commands.add(values);

        values = commandManager.genGetMuteCHCommand((byte) 0x00,
                (byte) 0x00,
                (byte) 0,
                (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
        commands.add(values);

        values = commandManager.genGetTrimCommand((byte) 0x00,
                (byte) 0x00,
                (byte) 0,
                (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
        commands.add(values);


        values = commandManager.genGetPEQBypassCommand((byte) 0x00,
                (byte) 0x00,
                (byte) 0,
                (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
        commands.add(values);


        // One routing read per mix source 0 to 6, each covering every output channel.
        for (int i = 0; i < 7; i++) {
            values = commandManager.genGetMixCHCommand((byte) 0x00,
                    (byte) i,
                    (byte) 0,
                    (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
            commands.add(values);
        }

        // Gain reads only when the mixer is supported: one frame per source i and per input j, up
        // to inputMixCounts[i].
        if (ProfileManager.getInstance().SUPPORT_MIXER) {
            for (int i = 0; i < 7; i++) {

                for (int j = 0; j < ProfileManager.getInstance().inputMixCounts[i]; j++) {
                    values = commandManager.genGetMixGainCommand((byte) 0x00,
                            (byte) i,
                            (byte) j,
                            (byte) 0,
                            (byte) (ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1));
                    commands.add(values);
                }
            }
        }

        values = commandManager.genGetSceneIndexCommand();
        commands.add(values);

        // The amp mute state is read only when the profile supports it; the reply is handled in
        // the DSP_AMP_MUTE case.
        if (ProfileManager.getInstance().SUPPORT_AMP_ON) {
            values = commandManager.genGetAmpMuteCmd();
            commands.add(values);
        }

        // Scene names 1 to 10; parseDSPFlashCommand stores them as 0 to 9, and the reply for 10
        // (stored as 9) posts the sync-complete event.
        for (int i = 1; i < 11; i++) {
            values = commandManager.genGetSceneNameCommand(i);
            commands.add(values);
        }
        return commands;
    }

    /**
     * 解析设备发来的byte数据
     *
     * @param buffer 由相关方法得到的回传字节数组
     */
    public void parseDataFromDevice(byte[] buffer) {

        // Frames that split to null or to nothing are ignored; otherwise the first byte selects
        // the parser and the rest is passed on as data.
        buffer = DataSplitUtil.splitData(buffer);
        if (buffer == null || buffer.length == 0) {
            return;
        }

        byte commandCode = buffer[0];
        byte[] data = Arrays.copyOfRange(buffer, 1, buffer.length);

        switch (commandCode) {
            case DSPConstants.CMD_MCU:
                parseMCUACKCommand(data);
                break;

            case DSPConstants.CMD_FLASH:
                parseDSPFlashCommand(data);
                break;

            case DSPConstants.CMD_DSP:
                //DSP_CMD
                this.parseDSPACKCommand(data);
                break;
        }
    }

    /**
     * Used by the parsers to skip channels outside the profile while still consuming their bytes,
     * so later channels stay aligned.
     */
    private boolean isOutChannel(int index) {
        return index >= 0 && index < ProfileManager.getInstance().OUT_CHANNEL_NUMBER;
    }

    private void parseDSPACKCommand(byte[] data) {
        if (data.length < 2) {
            return;
        }
        byte commandIndex = data[0];
        byte commandStatus = data[1];
        // Number of per-channel blocks consumed so far; every case indexes from it and it starts
        // at 0 on each call.
        int count = 0;
        // OP_UPDATE marks a reply carrying values; any other status is treated as an
        // acknowledgement of a set command.
        if (commandStatus == DSPConstants.OP_UPDATE) {
            switch (commandIndex) {
                case DSPConstants.DSP_CMD_SOURCE_SWITCH:
                    if (data.length < 3) break;
                    int source = data[2];
                    LogUtil.d(TAG, "source : " + source);
                    // Reverses the +0x51 offset that setSource applies.
                    ProfileManager.getInstance().setCurrentSource((byte) (source - 0x51));
                    break;

                case DSPConstants.DSP_CMD_MAIN_VOLUME:
                    if (data.length < 3) break;
                    int vel = data[2];
                    LogUtil.d(TAG, "main volume :" + vel);
                    ProfileManager.getInstance().setMainVolume((byte) vel);

                    //通知刷新音量UI
                    EventBus.getDefault().post(new MainVolReadEvent());
                    break;

                case DSPConstants.DSP_CMD_SUBWOOFER_VOLUME:
                    if (data.length < 3) break;
                    int subVol = data[2];
                    LogUtil.d(TAG, "sub volume :" + subVol);
                    ProfileManager.getInstance().setSubVolume((byte) subVol);
                    break;

                case DSPConstants.DSP_CMD_MUTE:
                    if (data.length < 3) break;
                    int muteStatus = data[2];
                    LogUtil.d(TAG, "mute status :" + muteStatus);
                    ProfileManager.getInstance().setMainVolumeMute((byte) muteStatus);
                    break;

                case DSPConstants.DSP_CMD_FILTER_SET:
                    LogUtil.d(TAG, "getInstance DSP_CMD_FILTER_SET");
                    if (data.length < 6) break;
                    // Range bounds sit at data[4] and data[5]; from data[6] each channel takes 8
                    // bytes: HP type, HP frequency high and low, HP slope, then LP type, LP
                    // frequency high and low, LP slope.
                    int startIndex = data[4];
                    int endIndex = data[5];
                    Crossover c = new Crossover();
                    // The loop stops at the range end or when a block's last byte (offset 13)
                    // would fall past the array, so a short reply stores only its complete blocks.
                    for (int i = startIndex; i <= endIndex && 13 + count * 8 < data.length; i++) {
                        c.setHpType(data[6 + count * 8]);
                        // The high byte is shifted and the low byte masked to unsigned: bytes 0x01
                        // and 0xF4 give 256 + 244 = 500.
                        c.setHPFs((data[7 + count * 8] << 8) | (data[8 + count * 8] & 0xFF));
                        c.setHPSlope(data[9 + count * 8]);

                        c.setLpType(data[10 + count * 8]);
                        c.setLPFs((data[11 + count * 8] << 8) | (data[12 + count * 8] & 0xFF));
                        c.setLPSlope(data[13 + count * 8]);
                        LogUtil.e("quinn_cross", "cross[" + i + "] is :" + c.toString());
                        if (isOutChannel(i)) {
                            ProfileManager.getInstance().receiveCrossoverAt(i, c);
                        }
                        count++;
                    }
                    break;

                case DSPConstants.DSP_CMD_EQ_CH:
                    if (data.length < 7) break;
                    byte ch = data[4];
                    // Channel at data[4] and band range at data[5]..data[6]; each band then takes
                    // 6 bytes from data[7].
                    int startEQband = data[5];
                    int endEQband = data[6];
                    if (!isOutChannel(ch)) break;
                    int eqBands = ProfileManager.getInstance().getChannel(ch).eqArray.length;

                    LogUtil.d(TAG, "getInstance DSP_CMD_EQ_CH from :" + startEQband + " to :" + endEQband + "\n" + ByteUtils.getHexString(data));

                    Eq eq = new Eq();
                    for (int i = startEQband; i <= endEQband && 12 + count * 6 < data.length; i++) {
                        eq.freq = (data[7 + count * 6] << 8) | (data[8 + count * 6] & 0xFF);
                        // Q is an integer byte plus hundredths: bytes 1 and 41 give 1.41.
                        eq.eqFactor = (float) data[9 + count * 6] + (float) (data[10 + count * 6] * 0.01);
                        // Gain is an integer byte plus tenths, stored minus 18: bytes 18 and 5
                        // give 18.5 - 18 = 0.5, and bytes 0 and 0 give -18.
                        float gain = data[11 + count * 6] + (float) (data[12 + count * 6] * 0.1);
                        eq.gain = gain - 18;
                        eq.enable = true;

                        LogUtil.e(TAG, "DSP_CMD_EQ_CH ch :" + ch + ", i :" + i + ", eq :" + eq);
                        // Bands beyond the channel's eqArray are decoded but not stored.
                        if (i >= 0 && i < eqBands) {
                            ProfileManager.getInstance().receiveEqAt(ch, i, eq);
                        }

                        count++;
                    }
                    break;

                case DSPConstants.DSP_CMD_DELAY_CH:
                    LogUtil.d(TAG, "getInstance DSP_CMD_DELAY_CH");
                    if (data.length < 6) break;
                    int sChannel = data[4];
                    int eChannel = data[5];
                    // Each channel takes 3 bytes from data[6], all read as unsigned.
                    for (int i = sChannel; i <= eChannel && 8 + count * 3 < data.length; i++) {
                        //byte 取值范围为-128~127，需要转换为无符号值再进行计算
                        float time1 = data[6 + count * 3] < 0 ? data[6 + count * 3] + 256 : data[6 + count * 3];
                        float time2 = data[7 + count * 3] < 0 ? data[7 + count * 3] + 256 : data[7 + count * 3];
                        float time3 = data[8 + count * 3] < 0 ? data[8 + count * 3] + 256 : data[8 + count * 3];

                        float base1 = 256 * time2 + time3 * 1;
                        // delay = b0 + (256·b1 + b2)·0.001: bytes 2, 0x01, 0xF4 give 2 + 500·0.001
                        // = 2.5.
                        float delay = time1 + base1 * 0.001f;
                        LogUtil.d("quinn_delay", "source =" + data[3] + " receive ch [" + i + "] delay= " + delay);
                        if (isOutChannel(i)) {
                            ProfileManager.getInstance().receiveDelayAt(i, delay);
                        }

                        count++;
                    }
                    break;

                case DSPConstants.DSP_CMD_TRIM_CH:
                    LogUtil.d(TAG, "getInstance DSP_CMD_TRIM_CH");
                    if (data.length < 6) break;
                    int trimStartIndex = data[4];
                    int trimEndIndex = data[5];
                    // Trim, mute, phase, channel type and bypass replies share this layout: range
                    // at data[4]..data[5] and one byte per channel from data[6].
                    for (int i = trimStartIndex; i <= trimEndIndex && 6 + count < data.length; i++) {
                        int trimValue = data[6 + count];
                        if (isOutChannel(i)) {
                            ProfileManager.getInstance().receiveGainAt(i, (byte) trimValue);
                        }
                        count++;
                    }
                    break;

                case DSPConstants.DSP_CMD_MUTE_CH:
                    LogUtil.d(TAG, "getInstance DSP_CMD_MUTE_CH");
                    if (data.length < 6) break;
                    int muteStartIndex = data[4];
                    int muteEndIndex = data[5];
                    for (int i = muteStartIndex; i <= muteEndIndex && 6 + count < data.length; i++) {
                        int muteValue = data[6 + count];
                        if (isOutChannel(i)) {
                            ProfileManager.getInstance().receiveGainMuteAt(i, (byte) muteValue);
                        }
                        count++;
                    }
                    break;

                case DSPConstants.DSP_CMD_PHASE_CH:
                    LogUtil.d(TAG, "getInstance DSP_CMD_PHASE_CH");
                    if (data.length < 6) break;
                    int phaseStartIndex = data[4];
                    int phaseEndIndex = data[5];
                    for (int i = phaseStartIndex; i <= phaseEndIndex && 6 + count < data.length; i++) {
                        int phaseValue = data[6 + count];
                        if (isOutChannel(i)) {
                            ProfileManager.getInstance().receivePhaseAt(i, (byte) phaseValue);
                        }
                        count++;
                    }
                    break;

                case DSPConstants.DSP_CMD_MIX_CH:
                    LogUtil.d(TAG, "getInstance DSP_CMD_MIX_CH");
                    if (data.length < 6) break;
                    int sourceParam = data[3];
                    List<Integer> mixCHInputList = new ArrayList<>();
                    int mixStartIndex = data[4];
                    int mixEndIndex = data[5];
                    // Every channel in the range is collected, in order, without the isOutChannel
                    // filter, and the list is handed over with the source byte from data[3].
                    for (int i = mixStartIndex; i <= mixEndIndex && 6 + count < data.length; i++) {
                        int mixValue = data[6 + count];
                        mixCHInputList.add(mixValue);
                        count++;
                    }
                    LogUtil.d("quinn_source", "source :" + sourceParam + ", array :" + Arrays.toString(mixCHInputList.toArray()));
                    ProfileManager.getInstance().receiveInputItemsBySourceIndex(sourceParam, mixCHInputList);
                    break;

                case DSPConstants.DSP_CMD_CH_TYPE:
                    LogUtil.d(TAG, "getInstance DSP_CMD_CH_TYPE");
                    if (data.length < 6) break;
                    int chTyStart = data[4];
                    int chTyEnd = data[5];
                    for (int i = chTyStart; i <= chTyEnd && 6 + count < data.length; i++) {
                        int chTyParam = data[6 + count];
                        if (isOutChannel(i)) {
                            ProfileManager.getInstance().receiveOutputAt(i, (byte) chTyParam);
                        }
                        count++;
                    }
                    break;

                case DSPConstants.DSP_CMD_CH_LINK:
                    LogUtil.d(TAG, "getInstance DSP_CMD_CH_LINK");
                    if (data.length < 4) break;
                    // Link and lock replies carry a single flag at data[3]; 1 means on, anything
                    // else off.
                    boolean isLink = data[3] == 1;
                    ProfileManager.getInstance().setOutputLink(isLink, true);
                    ProfileManager.getInstance().receiveLinkStatus(isLink);
                    break;

                case DSPConstants.DSP_CMD_CH_LOCK:
                    LogUtil.d(TAG, "getInstance DSP_CMD_CH_LOCK");
                    if (data.length < 4) break;
                    boolean isLock = data[3] == 1;
                    ProfileManager.getInstance().receiveLockStatus(isLock);
                    break;

                case DSPConstants.DSP_CMD_EQ_BYPASS:
                    if (data.length < 6) break;
                    int startBypassCH = data[4];
                    int endBypassCH = data[5];
                    for (int i = startBypassCH; i <= endBypassCH && 6 + count < data.length; i++) {
                        byte ch_bypass;
                        ch_bypass = data[6 + count];
                        LogUtil.e(TAG, "DSP_CMD_EQ_BYPASS ch :" + i + ", bypass :" + ch_bypass);
                        if (isOutChannel(i)) {
                            ProfileManager.getInstance().receiveBypassAt(i, ch_bypass);
                        }
                        count++;
                    }
                    break;

                // IRC replies are not decoded here; subscribers get the whole data array, with the
                // command index and status in its first two bytes.
                case DSPConstants.DSP_IRC_CTRL: {
                    IrcStatusEvent event = new IrcStatusEvent();
                    event.put(IrcStatusEvent.PARAM_IRC_TYPE, IrcStatusEvent.TYPE_IRC_STATUS);
                    event.put(IrcStatusEvent.PARAM_RESPONSE, data);
                    EventBus.getDefault().post(event);
                    break;
                }

                case DSPConstants.DSP_IRC_EQ: {
                    IrcStatusEvent event = new IrcStatusEvent();
                    event.put(IrcStatusEvent.PARAM_IRC_TYPE, IrcStatusEvent.TYPE_IRC_EQ);
                    event.put(IrcStatusEvent.PARAM_RESPONSE, data);
                    EventBus.getDefault().post(event);
                    break;
                }

                case DSPConstants.DSP_IRC_SPECTRUM: {
                    IrcStatusEvent event = new IrcStatusEvent();
                    event.put(IrcStatusEvent.PARAM_IRC_TYPE, IrcStatusEvent.TYPE_IRC_SPECTRUM);
                    event.put(IrcStatusEvent.PARAM_RESPONSE, data);
                    EventBus.getDefault().post(event);
                    break;
                }

                case DSPConstants.DSP_INPUT_MIX_CH_TRIM:
                    LogUtil.d(TAG, "getInstance DSP_INPUT_MIX_CH_TRIM");
                    if (data.length < 7) break;
                    byte mixGainSource = data[3];
                    byte mixGainInput = data[4];
                    List<Integer> mixGainList = new ArrayList<>();
                    // Source at data[3], input at data[4], channel range at data[5]..data[6], then
                    // one gain byte per channel from data[7].
                    for (int i = data[5]; i <= data[6] && 7 + count < data.length; i++) {
                        mixGainList.add((int) data[7 + count]);
                        count++;
                    }
                    ProfileManager.getInstance().receiveMixGainsBySourceIndex(mixGainSource, mixGainInput, mixGainList);
                    break;

                case DSPConstants.DSP_AMP_MUTE:
                    if (data.length < 3) break;
                    byte ampMute = data[2];
                    LogUtil.d(TAG, "get amp mute status :" + ampMute);
                    // 1 means muted, matching the 1/0 that setAmpMute sends.
                    ProfileManager.getInstance().setAmpMute(ampMute == 1);
                    break;
            }
        } else {
            // Acknowledgement of a set command; only a trim acknowledgement posts
            // ChannelUpdateEvent.
            LogUtil.d(TAG, "getInstance set ack :0x" + Integer.toHexString(commandStatus));
            if (commandIndex == DSPConstants.DSP_CMD_TRIM_CH) {
                EventBus.getDefault().post(new ChannelUpdateEvent());
            }
        }
    }

    private void parseMCUACKCommand(byte[] data) {
        if (data.length < 2) {
            return;
        }
        byte commandIndex = data[0];
        byte commandStatus = data[1];
        if (commandStatus == DSPConstants.OP_UPDATE) {
            //握手回复
            if (commandIndex == DSPConstants.MCU_CMD_HANDSHAKE && data.length >= 3) {
                int isApplicationStatus = data[2];
                HandShakeEvent handShakeEvent = new HandShakeEvent();
                // Application mode needs 6 bytes: model, master volume and slave volume at
                // data[3..5] are handed to ProfileManager.
                if (isApplicationStatus == DSPConstants.MCU_MODE_IS_APPLICATION_MODE && data.length >= 6) {
                    int modelIndex = data[3];
                    int masterVel = data[4];
                    int slaveVol = data[5];
                    //query model
                    LogUtil.d(TAG, "mcu is application mode. model :" + modelIndex
                            + ", masterVel :" + masterVel + ", slaveVel :" + slaveVol);

                    ProfileManager.getInstance().setModelByHandShake(true, (byte) modelIndex, (byte) masterVel, (byte) slaveVol);
                    handShake = true;
                    handShakeEvent.put(HandShakeEvent.PARAM_HANDSHAKE_STATE, 1);
                } else {
                    LogUtil.d(TAG, "mcu is not application mode.");
                    // Any other mode, or a reply too short to hold the three values, resets the
                    // model in ProfileManager and marks the handshake failed.
                    ProfileManager.getInstance().setModelByHandShake(false, (byte) 0, (byte) 0, (byte) 0);
                    handShake = false;
                    handShakeEvent.put(HandShakeEvent.PARAM_HANDSHAKE_STATE, -1);
                }
                EventBus.getDefault().post(handShakeEvent);
            }
        } else {
            LogUtil.d(TAG, "getInstance set ack :" + Integer.toHexString(commandStatus));
        }
    }

    private void parseDSPFlashCommand(byte[] data) {
        if (data.length < 2) {
            return;
        }
        byte commandIndex = data[0];
        byte commandStatus = data[1];
        if (commandStatus == DSPConstants.OP_UPDATE) {
            switch (commandIndex) {
                case DSPConstants.FLASH_CMD_SCENE_READ_INDEX:
                    if (data.length < 3) break;
                    LogUtil.d(TAG, "getInstance current scence index  :" + data[2]);
                    // The scene index byte is stored as received.
                    ProfileManager.getInstance().setCurScenceIndex(data[2]);
                    break;

                case DSPConstants.FLASH_CMD_SCENE_NAME:
                    if (data.length < 5) break;
                    // The device numbers scenes from 1; the stored index is 0-based, so scene 10
                    // becomes 9.
                    int name_scene_index = data[2] - 1;
                    // The name spans data[3] up to but not including the last two bytes: a 12-byte
                    // data array gives bytes 3 to 9.
                    byte[] bytes = Arrays.copyOfRange(data, 3, data.length - 2);
                    String name = null;
                    try {
                        name = new String(bytes, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (name != null) {
                        name = name.trim();
                    }
                    LogUtil.e(TAG, "FLASH_CMD_SCENE_NAME scene dest = " + name_scene_index + " ,name:" + name);
                    // A blank or whitespace-only name leaves the scene's default name in place.
                    if (!TextUtils.isEmpty(name)) {
                        LogUtil.d(TAG, "getInstance scene name :" + name + "end.");
                        ProfileManager.getInstance().receivePositionName(name_scene_index, name);
                    } else {
                        LogUtil.d(TAG, "scene with default name and id :" + name_scene_index);
                    }

                    // Index 9 is the reply to the last name read queued by generateCommands, so it
                    // marks the end of the full sync.
                    if (name_scene_index >= 9) {
                        //所有场景名都已获取，通知同步完成
                        LogUtil.d(TAG, "send sync complete event to show message!");
                        EventBus.getDefault().post(new DeviceSettingsEvent());
                    }
                    break;

                case DSPConstants.FLASH_CMD_SCENE_READ:
                    LogUtil.d(TAG, "getInstance FLASH_CMD_SCENE_READ");
                    break;
            }
        } else {
            LogUtil.d(TAG, "getInstance set ack :0x" + Integer.toHexString(commandStatus));
            if (commandStatus == DSPConstants.OP_ACK) {
                // An acknowledgement of a scene read reports success with the scene id from
                // data[2].
                if (commandIndex == DSPConstants.FLASH_CMD_SCENE_READ && data.length >= 3) {
                    SceneReadEvent readEvent = new SceneReadEvent();
                    readEvent.put(SceneReadEvent.PARAM_IS_SUCCESS, true);
                    readEvent.put(SceneReadEvent.PARAM_CURRENT_SCENE_ID, data[2]);
                    EventBus.getDefault().post(readEvent);
                }
            }
        }
    }


    /**
     * Holder idiom: sInstance is built when this class is first initialised, which happens on the
     * first getInstance call.
     */
    private static final class SendManagerInstanceHolder {
        private static final SendManager sInstance = new SendManager();
    }
}
