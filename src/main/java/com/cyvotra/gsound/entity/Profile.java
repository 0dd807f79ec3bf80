/*
 * Holds one complete DSP profile: volumes, mute, selected channel, output types, a 6-by-8 input
 * gain matrix, scene data and eight output channels. The constructor allocates eight 31-point Eq
 * arrays, then initProfile reads the channel count from ProfileManager, picks six- or
 * eight-channel output defaults, fills the input matrix, rebuilds each Eq point and creates each
 * Channel with a crossover derived from its output type. initProfile needs a non-null
 * ProfileManager instance.
 */
package com.cyvotra.gsound.entity;

import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.utils.DSPConstants;

import java.util.Arrays;

/**
 * <pre>
 * @Description: 一个模式对应的所有信息
 * </pre>
 */
public class Profile {

    /**
     * log's tag
     */
    private static final String TAG = "Profile";

    /**
     * 主音量最大值
     */
    public static final int MAIN_VOLUME_MAX = 6;

    /**
     * 次音量最大值
     */
    public static final int SUB_VOLUME_MAX = 0;

    /**
     * 音量最小值
     */
    public static final int VOLUME_MIN = -60;

    /**
     * 输入源
     */
    public int source;

    /**
     * 主音量
     */
    public int mainVolume;

    /**
     * 次音量
     */
    public int subVolume;

    /**
     * 主音量静音状态
     */
    public int mainVolumeMute = 0;

    /**
     * 当前所选通道索引
     */
    public int currChannel;

    /**
     * 通道输出数量
     */
    public int channelNumber = 8;

    /**
     * 通道类型
     */
    public int[] outputs;

    /**
     * 输入信号增益
     */
    public int[][] inputs;

    /**
     * 保存的场景状态
     */
    public int[] sceneState = new int[10];

    /**
     * 场景
     */
    public int scene;

    /**
     * 每个单独输出通道的Eq
     */
    public Channel[] channels;
    /**
     * Each array is handed to one Channel by reference, so channels[k].eqArray and eqs(k+1) are
     * the same array.
     */
    private Eq[] eqs1;
    private Eq[] eqs2;
    private Eq[] eqs3;
    private Eq[] eqs4;
    private Eq[] eqs5;
    private Eq[] eqs6;
    private Eq[] eqs7;
    private Eq[] eqs8;

    /**
     * 构造函数
     */
    public Profile() {
        inputs = new int[6][8];
        eqs1 = new Eq[31];
        eqs2 = new Eq[31];
        eqs3 = new Eq[31];
        eqs4 = new Eq[31];
        eqs5 = new Eq[31];
        eqs6 = new Eq[31];
        eqs7 = new Eq[31];
        eqs8 = new Eq[31];
        initProfile();
    }

    /**
     * 重置初始化Profile
     */
    public void initProfile() {

        channelNumber = ProfileManager.getInstance().OUT_CHANNEL_NUMBER;

        if (channelNumber == 6) {
            // Arrays.copyOf forces length 8, padding a shorter default table with zeros or
            // truncating a longer one, so outputs[0] through outputs[7] below are in range.
            this.outputs = Arrays.copyOf(DSPConstants.output6Channel, 8);
        } else {
            this.outputs = Arrays.copyOf(DSPConstants.output8Channel, 8);
        }

        // source, subVolume, scene and sceneState are not touched by a reset and keep their
        // previous values.
        this.mainVolumeMute = 0;
        this.currChannel = 0;
        this.mainVolume = -5;

        // Re-allocated on each call so a reset starts from zeros; columns from channelNumber to 7
        // stay 0, e.g. with 6 channels columns 6 and 7, and a channelNumber above 8 throws
        // ArrayIndexOutOfBoundsException.
        inputs = new int[6][8];
        for (int i = 0; i < inputs.length; i++) {
            // Row 2 takes its defaults from inputLargeThan2Default; every other row uses
            // inputEqualTo2Default.
            if (i == 2) {
                for (int j = 0; j < channelNumber; j++) {
                    inputs[i][j] = DSPConstants.inputLargeThan2Default[j];
                }
            } else {
                for (int j = 0; j < channelNumber; j++) {
                    this.inputs[i][j] = DSPConstants.inputEqualTo2Default[j];
                }
            }
        }

        // New Eq objects replace the old ones inside the same arrays, so Channel objects from an
        // earlier initProfile call also see the reset points; EQ_FREQS needs at least 31 entries.
        for (int i = 0; i < eqs1.length; i++) {
            eqs1[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }

        for (int i = 0; i < eqs2.length; i++) {
            eqs2[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }
        for (int i = 0; i < eqs3.length; i++) {
            eqs3[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }
        for (int i = 0; i < eqs4.length; i++) {
            eqs4[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }
        for (int i = 0; i < eqs5.length; i++) {
            eqs5[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }
        for (int i = 0; i < eqs6.length; i++) {
            eqs6[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }
        for (int i = 0; i < eqs7.length; i++) {
            eqs7[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }
        for (int i = 0; i < eqs8.length; i++) {
            eqs8[i] = new Eq(0, 5.8f, DSPConstants.EQ_FREQS[i]);
        }

        // Each crossover is looked up from that channel's output type; out-of-range types fall
        // back to entry 0 inside getCrossoverByOutput.
        Channel chEq1 = new Channel(eqs1, Crossover.getCrossoverByOutput(outputs[0]), 0, 0, 0, 0);
        Channel chEq2 = new Channel(eqs2, Crossover.getCrossoverByOutput(outputs[1]), 0, 0, 0, 0);
        Channel chEq3 = new Channel(eqs3, Crossover.getCrossoverByOutput(outputs[2]), 0, 0, 0, 0);
        Channel chEq4 = new Channel(eqs4, Crossover.getCrossoverByOutput(outputs[3]), 0, 0, 0, 0);
        Channel chEq5 = new Channel(eqs5, Crossover.getCrossoverByOutput(outputs[4]), 0, 0, 0, 0);
        Channel chEq6 = new Channel(eqs6, Crossover.getCrossoverByOutput(outputs[5]), 0, 0, 0, 0);
        Channel chEq7 = new Channel(eqs7, Crossover.getCrossoverByOutput(outputs[6]), 0, 0, 0, 0);
        Channel chEq8 = new Channel(eqs8, Crossover.getCrossoverByOutput(outputs[7]), 0, 0, 0, 0);

        // All eight channels are created even when channelNumber is 6.
        channels = new Channel[8];
        channels[0] = chEq1;
        channels[1] = chEq2;
        channels[2] = chEq3;
        channels[3] = chEq4;
        channels[4] = chEq5;
        channels[5] = chEq6;
        channels[6] = chEq7;
        channels[7] = chEq8;
    }
}
