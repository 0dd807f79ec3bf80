// Stand-in for the amplifier device under the Robolectric host; not part of the app.
package com.cyvotra.gsound.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cyvotra.gsound.utils.DSPConstants;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the amplifier: the car-audio DSP device that the app controls over Bluetooth serial
 * (SPP). It is not a rebuild of the device, only a plain one that keeps its settings and answers
 * each request frame with exactly one frame built from that state: the handshake in application
 * mode with its model code, every read of the full sync in the form the app parses, sets stored,
 * scene store and recall, scene names, amp, play and the IRC status steps.
 * Under the Robolectric host it is the classic Bluetooth device "GS-DSP" that discovery finds
 * (StandInBluetoothAdapter), and it serves the app's RFCOMM socket on its own thread.
 * <p>
 * Settings are kept in the app's read domain, which is not always the byte the app sets: main
 * volume is set as 6 - v, sub volume and trim negated, and PEQ Q as whole and tenths while it is
 * read back as whole and hundredths.
 */
public class StandInAmplifier {

    public static final String NAME = "GS-DSP";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    /** ADDSP6.8, the model the audiodynamics build expects before the handshake. */
    public static final int DEFAULT_MODEL = 8;
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Most outputs of any model (86 and 94). */
    static final int CHANNELS = 10;
    static final int BANDS = DSPConstants.EQ_FREQS.length;
    /** Source indexes 0 opt .. 8 pc. */
    static final int SOURCES = 9;
    static final int INPUTS = 8;
    static final int SCENES = 10;

    /** A device in range at a time: starting one switches off the one started before. */
    private static StandInAmplifier running;

    /** The settings a scene holds, as the app reads them back. */
    public static class Settings {
        public int source = 5;
        public int mainVolume = -5;
        public int subVolume = 0;
        public int mute;
        public int link;
        public int lock;
        /** Output code (0..24) per channel. */
        public int[] outputs = new int[CHANNELS];
        /** Per channel: HP type, HP Hz, HP slope, LP type, LP Hz, LP slope. */
        public int[][] filters = new int[CHANNELS][];
        /** Per channel and band: Hz, Q in hundredths, gain + 18 dB in tenths. */
        public int[][][] bands = new int[CHANNELS][BANDS][];
        /** Thousandths of a millisecond. */
        public int[] delay = new int[CHANNELS];
        /** dB, 0 down to -60. */
        public int[] trim = new int[CHANNELS];
        public int[] channelMute = new int[CHANNELS];
        public int[] phase = new int[CHANNELS];
        public int[] bypass = new int[CHANNELS];
        /** Input mask per source and output; bit j is input j. */
        public int[][] routing = new int[SOURCES][CHANNELS];
        /** 0..100 per source, input and output. */
        public int[][][] mixGains = new int[SOURCES][INPUTS][CHANNELS];

        /**
         * Factory settings of a model, the defaults the app itself starts from: output codes by
         * output count, crossovers by output code (flat on model 8), PEQ bands at EQ_FREQS with Q
         * 5.8 and 0 dB, default input masks and full gain on every routed input.
         */
        Settings(int model) {
            int count = outputCount(model);
            int[] codes = count == 6 ? DSPConstants.output6Channel
                    : count == 10 ? DSPConstants.output10Channel : DSPConstants.output8Channel;
            boolean flat = model == 8;
            for (int c = 0; c < CHANNELS; c++) {
                int out = c < count ? codes[c] : 0;
                outputs[c] = out;
                filters[c] = new int[]{DSPConstants.hplpType[out],
                        (flat ? DSPConstants.hpFrequency20 : DSPConstants.hpFrequency)[out],
                        (flat ? DSPConstants.hpSlopes0 : DSPConstants.hpSlopes)[out],
                        DSPConstants.hplpType[out],
                        (flat ? DSPConstants.lpFrequency2K : DSPConstants.lpFrequency)[out],
                        (flat ? DSPConstants.lpSlopes0 : DSPConstants.lpSlopes)[out]};
                for (int b = 0; b < BANDS; b++) {
                    bands[c][b] = new int[]{DSPConstants.EQ_FREQS[b], 580, 180};
                }
                for (int s = 0; s < SOURCES; s++) {
                    routing[s][c] = DSPConstants.inputLargeThan2Default[c];
                    for (int in = 0; in < INPUTS; in++) {
                        mixGains[s][in][c] = (routing[s][c] >> in & 1) * 100;
                    }
                }
            }
        }

        private Settings() {
        }

        /** The one value per channel that a trim, mute, phase, output or bypass command holds. */
        int[] perChannel(int sub) {
            switch (sub) {
                case DSPConstants.DSP_CMD_TRIM_CH:
                    return trim;
                case DSPConstants.DSP_CMD_MUTE_CH:
                    return channelMute;
                case DSPConstants.DSP_CMD_PHASE_CH:
                    return phase;
                case DSPConstants.DSP_CMD_CH_TYPE:
                    return outputs;
                default:
                    return bypass;
            }
        }

        Settings copy() {
            Settings s = new Settings();
            s.source = source;
            s.mainVolume = mainVolume;
            s.subVolume = subVolume;
            s.mute = mute;
            s.link = link;
            s.lock = lock;
            s.outputs = deepCopy(outputs);
            s.filters = deepCopy(filters);
            s.bands = deepCopy(bands);
            s.delay = deepCopy(delay);
            s.trim = deepCopy(trim);
            s.channelMute = deepCopy(channelMute);
            s.phase = deepCopy(phase);
            s.bypass = deepCopy(bypass);
            s.routing = deepCopy(routing);
            s.mixGains = deepCopy(mixGains);
            return s;
        }
    }

    public final int model;
    /** Firmware version the handshake reports after the model. */
    public final int masterVersion = 1;
    public final int slaveVersion = 2;
    /** False answers the handshake as a device in its bootloader. */
    public volatile boolean applicationMode = true;
    public volatile Settings live;
    /** Scene n (1..10) is kept at n - 1; each starts as the factory settings. */
    public final Settings[] scenes = new Settings[SCENES];
    public final String[] sceneNames = new String[SCENES];
    /** Current scene, 1..10. */
    public volatile int scene = 1;
    public volatile int ampMute;
    public volatile boolean playing;
    public volatile int track = 1;
    /** -1 while no room correction runs, else the number of status reads since it started. */
    public volatile int ircStep = -1;
    public volatile int ircChannel;

    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private BluetoothDevice device;
    private Link link;

    public StandInAmplifier() {
        this(DEFAULT_MODEL);
    }

    /**
     * @param model the code the handshake reports, e.g. 8 (ADDSP6.8), 87 (amp on/off and mixer),
     *              89 (USB play buttons and mixer) or 94 (10 outputs and mixer)
     */
    public StandInAmplifier(int model) {
        this.model = model;
        live = new Settings(model);
        for (int n = 0; n < SCENES; n++) {
            scenes[n] = new Settings(model);
            sceneNames[n] = "Preset " + (n + 1);
        }
    }

    /** Output count of a model code, as ProfileManager.initDeviceInfo sets it. */
    static int outputCount(int model) {
        switch (model) {
            case 86:
            case 94:
                return 10;
            case 4: case 6: case 9: case 10: case 13: case 17: case 19: case 20: case 21:
            case 25: case 29: case 72: case 77: case 96:
                return 6;
            default:
                return 8;
        }
    }

    /** Switches the device on: discovery finds it, and it waits for the app's connection. */
    public synchronized void start() {
        if (running != null && running != this) {
            running.stop();
        }
        running = this;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        StandInBluetoothAdapter.setDeviceInRange(device);
        listen();
    }

    /**
     * Loses the link as a device going out of range does: it stops reading and writing, so the
     * app's pending read fails. The device then waits for the app to connect again.
     */
    public synchronized void close() {
        endLink();
        listen();
    }

    /**
     * Switches the device off: the link ends, discovery no longer finds it, and a connect to the
     * socket the app gets fails.
     */
    public synchronized void stop() {
        endLink();
        StandInBluetoothAdapter.setDeviceInRange(null);
        try {
            ShadowBluetoothDevice.reset();
            // A closed socket makes the app's connect() throw "socket closed".
            device.createRfcommSocketToServiceRecord(SPP_UUID).close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (running == this) {
            running = null;
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Every request frame the app wrote, in order. */
    public List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /**
     * Robolectric hands every createRfcommSocketToServiceRecord call one shared socket, so a new
     * one replaces the socket whose streams the app closed when the last link ended.
     */
    private void listen() {
        ShadowBluetoothDevice.reset();
        try {
            link = new Link(device.createRfcommSocketToServiceRecord(SPP_UUID));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        link.start();
    }

    private void endLink() {
        if (link != null) {
            link.dropped = true;
            link.interrupt();
            link = null;
        }
    }

    private synchronized void hungUp(Link ended) {
        if (link == ended) {
            listen();
        }
    }

    /** Serves one connection: reads the app's requests and writes one reply to each. */
    private class Link extends Thread {
        private final ShadowBluetoothSocket socket;
        private final PipedInputStream requests = new PipedInputStream();
        private volatile boolean dropped;

        Link(BluetoothSocket socket) throws IOException {
            super("StandInAmplifier");
            this.socket = shadowOf(socket);
            // A pipe wakes its waiting reader on flush, else only once a second, and the app
            // writes without flush; the device's end of the link flushes every request it gets.
            this.socket.setOutputStream(new PipedOutputStream(requests) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    super.write(b, off, len);
                    flush();
                }
            });
            setDaemon(true);
        }

        @Override
        public void run() {
            OutputStream replies = socket.getInputStreamFeeder();
            try {
                while (!dropped) {
                    try {
                        byte[] request = readFrame(requests);
                        if (request == null) {
                            // The app closed its end; the device waits for the next connection.
                            hungUp(this);
                            return;
                        }
                        received.add(request);
                        replies.write(answer(request));
                        replies.flush();
                    } catch (IOException e) {
                        // The pipe fails a read once the app thread that wrote last has ended (its
                        // writes come from pooled threads) and a write once its reader has ended.
                        // The next write from a live thread works again.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            } finally {
                new Thread(this::breakOff).start();
            }
        }

        /**
         * Once this thread has ended, wakes the app's pending read three times: the pipe fails a
         * read whose writer has ended only on its third look, and looks once a second unless
         * woken. The app so sees the broken link at once, as on a device.
         */
        private void breakOff() {
            try {
                join();
                for (int i = 0; i < 3; i++) {
                    socket.getInputStreamFeeder().flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // Nothing is left to wake.
            }
        }
    }

    /**
     * Reads one frame as the app's ReceiveThread does: skip to 0xAA, drop both bytes unless 0x66
     * follows, then the length byte (signed), that many bytes and one more (the checksum).
     * Returns null once the app has closed its end.
     */
    static byte[] readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != -1) {
            if (b != 0xAA) {
                continue;
            }
            if ((b = in.read()) != 0x66) {
                if (b == -1) {
                    return null;
                }
                continue;
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0xAA);
            frame.write(0x66);
            int length = in.read();
            if (length == -1) {
                return null;
            }
            frame.write(length);
            for (int i = Math.max((byte) length, 0); i >= 0; i--) {
                if ((b = in.read()) == -1) {
                    return null;
                }
                frame.write(b);
            }
            return frame.toByteArray();
        }
        return null;
    }

    /** Stores what a request sets and builds the one frame that answers it. */
    synchronized byte[] answer(byte[] request) {
        int main = request[3];
        int sub = request[4] & 0xFF;
        byte[] p = Arrays.copyOfRange(request, 6, request.length - 1);
        if (main == DSPConstants.CMD_MCU && sub == DSPConstants.MCU_CMD_HANDSHAKE) {
            byte[] reply = applicationMode
                    ? new byte[]{DSPConstants.MCU_MODE_IS_APPLICATION_MODE, (byte) model,
                            (byte) masterVersion, (byte) slaveVersion}
                    : new byte[]{DSPConstants.MCU_MODE_IS_BOOTLOADER_MODE, 0, 0, 0};
            return frame(main, sub, DSPConstants.OP_UPDATE, reply);
        }
        if (request[5] == DSPConstants.OP_SET) {
            set(main, sub, p);
            // A recalled scene is reported with its number; every other set gets a bare ack.
            boolean recall = main == DSPConstants.CMD_FLASH
                    && sub == DSPConstants.FLASH_CMD_SCENE_READ;
            return frame(main, sub, DSPConstants.OP_ACK, recall ? new byte[]{p[0]} : new byte[0]);
        }
        if (main != DSPConstants.CMD_DSP && main != DSPConstants.CMD_FLASH) {
            return frame(main, sub, DSPConstants.OP_ACK, new byte[0]);
        }
        // A read reply echoes the request's payload, then the values.
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        values.write(p, 0, p.length);
        if (main == DSPConstants.CMD_FLASH) {
            readScenes(sub, p, values);
        } else {
            read(sub, p, values);
        }
        return frame(main, sub, DSPConstants.OP_UPDATE, values.toByteArray());
    }

    private void readScenes(int sub, byte[] p, ByteArrayOutputStream v) {
        if (sub == DSPConstants.FLASH_CMD_SCENE_READ_INDEX) {
            v.write(scene);
        } else if (sub == DSPConstants.FLASH_CMD_SCENE_NAME) {
            // [n]: the name in a 12-byte field padded with NUL, then two more bytes.
            byte[] name = Arrays.copyOf(sceneNames[p[0] - 1].getBytes(StandardCharsets.UTF_8), 12);
            v.write(name, 0, name.length);
            v.write(0);
            v.write(0);
        }
    }

    private void read(int sub, byte[] p, ByteArrayOutputStream v) {
        Settings s = live;
        switch (sub) {
            case DSPConstants.DSP_CMD_SOURCE_SWITCH:
                v.write(s.source + DSPConstants.SOURCE_ORDER_OPT);
                break;
            case DSPConstants.DSP_CMD_MAIN_VOLUME:
                v.write(s.mainVolume);
                break;
            case DSPConstants.DSP_CMD_SUBWOOFER_VOLUME:
                v.write(s.subVolume);
                break;
            case DSPConstants.DSP_CMD_MUTE:
                v.write(s.mute);
                break;
            case DSPConstants.DSP_AMP_MUTE:
                v.write(ampMute);
                break;
            case DSPConstants.DSP_CMD_CH_LINK:
                v.write(s.link);
                break;
            case DSPConstants.DSP_CMD_CH_LOCK:
                v.write(s.lock);
                break;
            case DSPConstants.DSP_CMD_FILTER_SET:
                // [0, 0, first, last]: per channel the HP record, then the LP record.
                for (int c = p[2]; c <= p[3]; c++) {
                    int[] f = s.filters[c];
                    writeFilter(v, f[0], f[1], f[2]);
                    writeFilter(v, f[3], f[4], f[5]);
                }
                break;
            case DSPConstants.DSP_CMD_EQ_CH:
                // [0, 0, channel, first, last]: Hz high, low, Q, hundredths, gain + 18, tenths.
                for (int b = p[3]; b <= p[4]; b++) {
                    int[] band = s.bands[p[2]][b];
                    v.write(band[0] >> 8);
                    v.write(band[0]);
                    v.write(band[1] / 100);
                    v.write(band[1] % 100);
                    v.write(band[2] / 10);
                    v.write(band[2] % 10);
                }
                break;
            case DSPConstants.DSP_CMD_DELAY_CH:
                // [0, 0, first, last]: whole ms, then thousandths in two bytes.
                for (int c = p[2]; c <= p[3]; c++) {
                    v.write(s.delay[c] / 1000);
                    v.write(s.delay[c] % 1000 >> 8);
                    v.write(s.delay[c] % 1000);
                }
                break;
            case DSPConstants.DSP_CMD_TRIM_CH:
            case DSPConstants.DSP_CMD_MUTE_CH:
            case DSPConstants.DSP_CMD_PHASE_CH:
            case DSPConstants.DSP_CMD_CH_TYPE:
            case DSPConstants.DSP_CMD_EQ_BYPASS:
                // [0, 0, first, last]: one byte per channel.
                writeRange(v, s.perChannel(sub), p[2], p[3]);
                break;
            case DSPConstants.DSP_CMD_MIX_CH:
                // [0, source, first, last]
                writeRange(v, s.routing[p[1]], p[2], p[3]);
                break;
            case DSPConstants.DSP_INPUT_MIX_CH_TRIM:
                // [0, source, input, first, last]
                writeRange(v, s.mixGains[p[1]][p[2]], p[3], p[4]);
                break;
            case DSPConstants.DSP_IRC_CTRL:
                // Each status read moves a started run one step on, 1 (speaker check) to 10 (done).
                int status = ircStep < 0 ? 0 : Math.min(++ircStep, DSPConstants.IRC_RET_TEST_DONE);
                v.write(status);
                v.write(ircChannel);
                v.write(0);
                v.write(status * 10);
                break;
            case DSPConstants.DSP_IRC_EQ:
                // [channel, first, last]: the correction is the channel's own bands, Q in tenths.
                for (int b = p[1]; b <= p[2]; b++) {
                    int[] band = s.bands[p[0]][b];
                    v.write(band[0] >> 8);
                    v.write(band[0]);
                    v.write(0);
                    v.write(band[1] / 10);
                    v.write(band[2] / 10);
                    v.write(band[2] % 10);
                }
                break;
            case DSPConstants.DSP_IRC_SPECTRUM:
                // [channel, first, last]: a flat measured response, 121 points, 20 Hz to 20 kHz.
                for (int i = p[1]; i <= p[2]; i++) {
                    // The points are computed, not measured: hz = 20 × 1000^(i/120), so i = 0
                    // gives 20 Hz, i = 60 about 632 Hz and i = 120 gives 20 kHz, each at level 0.
                    // A real room correction reports what was picked up in the room.
                    double hz = 20 * Math.pow(1000, i / 120.0);
                    v.write((int) hz >> 8);
                    v.write((int) hz);
                    v.write((int) ((hz - (int) hz) * 100));
                    v.write(0);
                    v.write(0);
                }
                break;
            default:
                break;
        }
    }

    private void set(int main, int sub, byte[] p) {
        Settings s = live;
        if (main == DSPConstants.CMD_FLASH) {
            // [n, 1] stores the live settings as scene n, [n, 0] recalls them.
            if (sub == DSPConstants.FLASH_CMD_SCENE_SAVE) {
                scenes[p[0] - 1] = s.copy();
                scene = p[0];
            } else if (sub == DSPConstants.FLASH_CMD_SCENE_READ) {
                live = scenes[p[0] - 1].copy();
                scene = p[0];
            }
            return;
        }
        if (main == DSPConstants.CMD_MCU) {
            // [0] previous track, [1] next, [2] play or pause.
            if (sub == DSPConstants.MCU_CMD_PLAY) {
                if (p[0] == 2) {
                    playing = !playing;
                } else {
                    track += p[0] == 1 ? 1 : -1;
                }
            }
            return;
        }
        switch (sub) {
            case DSPConstants.DSP_CMD_SOURCE_SWITCH:
                s.source = p[0] - DSPConstants.SOURCE_ORDER_OPT;
                break;
            case DSPConstants.DSP_CMD_MAIN_VOLUME:
                s.mainVolume = DSPConstants.MAIN_VOLUME_MAX - p[0];
                break;
            case DSPConstants.DSP_CMD_SUBWOOFER_VOLUME:
                s.subVolume = -p[0];
                break;
            case DSPConstants.DSP_CMD_MUTE:
                s.mute = p[0];
                break;
            case DSPConstants.DSP_AMP_MUTE:
                ampMute = p[0];
                break;
            case DSPConstants.DSP_CMD_CH_LINK:
                // [0, on, pairs, (from, to)...]: linking copies each from-channel's crossover, EQ,
                // trim and bypass into its to-channel.
                s.link = p[1];
                for (int i = 3; p[1] == 1 && i < 3 + 2 * p[2]; i += 2) {
                    s.filters[p[i + 1]] = s.filters[p[i]].clone();
                    s.bands[p[i + 1]] = deepCopy(s.bands[p[i]]);
                    s.trim[p[i + 1]] = s.trim[p[i]];
                    s.bypass[p[i + 1]] = s.bypass[p[i]];
                }
                break;
            case DSPConstants.DSP_CMD_CH_LOCK:
                s.lock = p[1];
                break;
            case DSPConstants.DSP_CMD_FILTER_SET: {
                // [0, 0, channel, 1 LP or 2 HP, type, Hz high, Hz low, slope]
                int at = p[3] == 2 ? 0 : 3;
                int[] f = s.filters[p[2]];
                f[at] = p[4];
                f[at + 1] = (p[5] & 0xFF) << 8 | p[6] & 0xFF;
                f[at + 2] = p[7];
                break;
            }
            case DSPConstants.DSP_CMD_EQ_CH:
                // [0, 0, channel, band, Hz high, Hz low, Q whole, Q tenths, gain + 18, tenths]
                s.bands[p[2]][p[3]] = new int[]{(p[4] & 0xFF) << 8 | p[5] & 0xFF,
                        p[6] * 100 + p[7] * 10, p[8] * 10 + p[9]};
                break;
            case DSPConstants.DSP_CMD_DELAY_CH:
                // [0, 0, first, last, (whole ms, thousandths high, low)...]
                for (int c = p[2], i = 4; c <= p[3]; c++, i += 3) {
                    s.delay[c] = (p[i] & 0xFF) * 1000 + ((p[i + 1] & 0xFF) << 8 | p[i + 2] & 0xFF);
                }
                break;
            case DSPConstants.DSP_CMD_TRIM_CH:
            case DSPConstants.DSP_CMD_MUTE_CH:
            case DSPConstants.DSP_CMD_PHASE_CH:
            case DSPConstants.DSP_CMD_CH_TYPE:
            case DSPConstants.DSP_CMD_EQ_BYPASS:
                // [0, 0, first, last, values...]; trim comes negated.
                storeRange(s.perChannel(sub), p, 2, sub == DSPConstants.DSP_CMD_TRIM_CH);
                break;
            case DSPConstants.DSP_CMD_MIX_CH:
                // [0, source, first, last, masks...]
                storeRange(s.routing[p[1]], p, 2, false);
                break;
            case DSPConstants.DSP_INPUT_MIX_CH_TRIM:
                // [0, source, input, first, last, gains...]
                storeRange(s.mixGains[p[1]][p[2]], p, 3, false);
                break;
            case DSPConstants.DSP_CMD_EQ_RESET:
                // [0, 0, count, channels...]: each channel's bands back to 0 dB; 0xFF is none.
                for (int i = 3; i < 3 + p[2]; i++) {
                    if (p[i] != -1) {
                        for (int[] band : s.bands[p[i]]) {
                            band[2] = 180;
                        }
                    }
                }
                break;
            case DSPConstants.DSP_IRC_CTRL:
                // [command, mask high, mask low, mode]: start runs on the first selected channel.
                if (p[0] == DSPConstants.IRC_CTRL_STATUS_START) {
                    int mask = p[2] & 0xFF;
                    ircChannel = mask == 0 ? 0 : Integer.numberOfTrailingZeros(mask);
                    ircStep = 0;
                } else {
                    ircStep = -1;
                }
                break;
            default:
                break;
        }
    }

    private static void writeFilter(ByteArrayOutputStream v, int type, int hz, int slope) {
        v.write(type);
        v.write(hz >> 8);
        v.write(hz);
        v.write(slope);
    }

    private static void writeRange(ByteArrayOutputStream v, int[] values, int first, int last) {
        for (int c = first; c <= last; c++) {
            v.write(values[c]);
        }
    }

    /** Stores a range set [.., first, last, values...] whose first index is at p[at]. */
    private static void storeRange(int[] values, byte[] p, int at, boolean negate) {
        for (int c = p[at], i = at + 2; c <= p[at + 1]; c++, i++) {
            values[c] = negate ? -p[i] : p[i] & 0xFF;
        }
    }

    /** A frame as DspCommandManager.GenCtrlCmd builds one: CS zeroes the sum from LEN on. */
    static byte[] frame(int main, int sub, byte status, byte[] payload) {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x66;
        frame[2] = (byte) (payload.length + 3);
        frame[3] = (byte) main;
        frame[4] = (byte) sub;
        frame[5] = status;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        int sum = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        return frame;
    }

    @SuppressWarnings("unchecked")
    private static <T> T deepCopy(T array) {
        if (array instanceof int[]) {
            return (T) ((int[]) array).clone();
        }
        Object[] copy = ((Object[]) array).clone();
        for (int i = 0; i < copy.length; i++) {
            copy[i] = deepCopy(copy[i]);
        }
        return (T) copy;
    }
}
