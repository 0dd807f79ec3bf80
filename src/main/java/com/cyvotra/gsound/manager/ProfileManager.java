/*
 * Keeps the app's single in-memory model of a connected DSP device: per-model channel counts and
 * feature flags, the output channels with their EQ, crossover, gain and bypass, the input routing
 * masks and mixer gains per source, ten scene profiles holding source and volume, and output
 * linking. A handshake calls setModelByHandShake, which stores the model and versions and calls
 * initData. initData runs initDeviceInfo to fill counts, EQ band sizes, output codes and input
 * tables, then builds channels and scenes and loads scene 0. Device values arrive through the
 * receive methods and UI edits through the set and update methods, while toJSONString and
 * loadConfigFromLocal save and restore the state as JSON. Volume, mute and source methods act on
 * the currently loaded scene profile, which construction already sets.
 */
package com.cyvotra.gsound.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbemex.gsound.R;
import com.cyvotra.gsound.GsoundApplication;
import com.cyvotra.gsound.entity.Channel;
import com.cyvotra.gsound.entity.Crossover;
import com.cyvotra.gsound.entity.Eq;
import com.cyvotra.gsound.entity.Mix;
import com.cyvotra.gsound.entity.SceneProfile;
import com.cyvotra.gsound.event.ProfileUpdateEvent;
import com.cyvotra.gsound.utils.ByteUtils;
import com.cyvotra.gsound.utils.DSPConstants;
import com.cyvotra.gsound.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Reached only through getInstance; the private constructor builds the full state for the default
 * model on first use.
 */
public class ProfileManager {

    /**
     * False only when initDeviceInfo meets a model code its switch does not list; isValidModel
     * combines it with isAppMode.
     */
    private boolean isDevicesSupport;
    public double[] yAxisHP = new double[512];
    public double[] yAxisLP = new double[512];
    /**
     * Both current arrays are 10 rows by 512 columns, since 256 * 2 is 512.
     */
    public double[][] xAxisCurrent = new double[10][512];
    public double[][] yAxisCurrent = new double[10][256 * 2];
    /**
     * Volume ranges; the clamps in setSubVolume and adjustGain use them.
     */
    public final static byte MAX_MAIN_VOLUME = 6;
    public final static byte MIN_MAIN_VOLUME = -60;
    public final static byte MAX_SUB_VOLUME = 0;
    public final static byte MIN_SUB_VOLUME = -60;
    private final static String TAG = ProfileManager.class.getSimpleName();

    /**
     * The scene profile selected by loadScene; every volume, mute and source getter and setter
     * below reads or writes it, so it must be set before they run.
     */
    private SceneProfile profile;
    private List<SceneProfile> sceneProfileList = new ArrayList<SceneProfile>();
    private List<Channel> channelList = new ArrayList<Channel>();
    /**
     * Index into channelList; it is not checked when set, but getCurrentChannel falls back to 0
     * when it is past the end.
     */
    private int currentChannelIndex = 0;
    /**
     * reset() sets this to null rather than back to the empty string it starts with.
     */
    private String connectedBluetoothName = "";//local storage the connected bluetooth name

    private boolean linkEnable = false;
    private boolean lockEnable = false;
    /**
     * One entry per output: the index of the output it is paired with, or -1 for none.
     * setOutputLink rebuilds it and initDeviceInfo clears it.
     */
    private int[] linkOutputs;
    /**
     * Direction from the last setOutputLink call: true copies from the output with the lower
     * output code to its partner, false from the higher one.
     */
    private boolean copyFromLeft;

    /**
     * Number of output channels, 6, 8 or 10 for the listed models; it is 0 until the first
     * initDeviceInfo and keeps its old value when an unlisted model is set.
     */
    public int OUT_CHANNEL_NUMBER;
    /**
     * The nine input counts are used in the order OPT, COAX, BT, AUX, LOW, HI, DMP, UDISK, PC by
     * inputMixCounts, getCurrentSourceChannelSize and both source arrays; a count of 0 means the
     * model lacks that source.
     */
    public int OPT_INPUT_CHANNEL_NUMBER;
    public int COAX_INPUT_CHANNEL_NUMBER;
    public int BT_INPUT_CHANNEL_NUMBER;
    public int AUX_INPUT_CHANNEL_NUMBER;
    public int LOW_INPUT_CHANNEL_NUMBER;
    public int HI_INPUT_CHANNEL_NUMBER;
    public int DMP_INPUT_CHANNEL_NUMBER;
    /**
     * Largest of the nine input counts, computed after the model switch.
     */
    public int MAX_INPUT_CHANNEL_NUMBER;
    public int UDISK_INPUT_CHANNEL_NUMBER;
    public int PC_INPUT_CHANNEL_NUMBER;
    /**
     * Unlike the other flags, initDeviceInfo does not reset this one, so it keeps the value from
     * its initialiser or from the last model whose case set it.
     */
    public boolean SUPPORT_ADVANCE = true;
    public boolean SUPPORT_IRC = false;
    public boolean SUPPORT_MIXER = true;
    public boolean SUPPORT_DETECT_SUBWOOFER = false;
    public boolean SUPPORT_AMP_ON = false;
    private boolean isAppMode = false;
    private boolean isSceneReading = false;
    private int masterVer;
    private int slaveVer;
    /**
     * Per-source input counts indexed by source position 0..8; each initDeviceInfo replaces it
     * with a new array, and initInputs builds one mix row per counted input.
     */
    public int[] inputMixCounts = new int[9];
    public String MODEL_NAME = "";
    /**
     * Set and read only through setAmpMute and getAmpMute.
     */
    public boolean ampStatus = false;

    /**
     * Output code per output channel, copied from the 6-, 8- or 10-channel default table. 0 means
     * unassigned, and the code selects both the default crossover and the link partner through
     * getLinkValue. It stays null until a 6, 8 or 10 channel model has been set up.
     */
    private int[] outputs = null;
    /**
     * Keyed by source position 0..8: one int per output channel, whose bit j says that input
     * channel j of that source feeds the output.
     */
    private SparseArray<List<Integer>> inputItems = new SparseArray<>();
    /**
     * Keyed by source position: one list per input channel, each holding one Mix per output, with
     * state mirroring the matching bit in inputItems plus a gain.
     */
    private SparseArray<List<List<Mix>>> mixItems = new SparseArray<>();
    /**
     * Device model code and the key of the switch in initDeviceInfo.
     */
    private int model;
    /**
     * Written only through setCurScenceIndex in this class; loadScene does not update it.
     */
    public int curScenceIndex = 0;
    /**
     * EQ band count per output channel; the twelve slots exceed the ten outputs of the widest
     * listed model.
     */
    private int[] outEqSize = new int[12];

    /**
     * Starts from model 79, or from 94 when the application's customer string matches one value,
     * then builds all state so profile is set before any caller gets the instance.
     */
    private ProfileManager() {
        model = 79;
        if (GsoundApplication.mCustomer != null && GsoundApplication.mCustomer.equals("audiodynamics")) {
            model = 94;
        }
        initData();
    }

    /**
     * Re-reads counts, flags, EQ sizes, output codes and input tables for the new model, but
     * leaves channelList, the scene list and the cached source arrays as they were;
     * setModelByHandShake goes through initData instead.
     */
    public void setModel(int model) {
        this.model = model;
        initDeviceInfo();
    }

    /**
     * Fills all per-model settings from model. Input counts and flags are zeroed first so each
     * case only sets what it needs; afterwards the method derives the maximum input count,
     * inputMixCounts, EQ band sizes, default output codes and cleared links, and rebuilds the
     * input tables. For an unlisted model only isDevicesSupport becomes false, while
     * OUT_CHANNEL_NUMBER and MODEL_NAME keep their previous values and every input count stays 0.
     */
    private void initDeviceInfo() {
        OPT_INPUT_CHANNEL_NUMBER = 0;
        COAX_INPUT_CHANNEL_NUMBER = 0;
        BT_INPUT_CHANNEL_NUMBER = 0;
        AUX_INPUT_CHANNEL_NUMBER = 0;
        LOW_INPUT_CHANNEL_NUMBER = 0;
        HI_INPUT_CHANNEL_NUMBER = 0;
        DMP_INPUT_CHANNEL_NUMBER = 0;
        UDISK_INPUT_CHANNEL_NUMBER = 0;
        PC_INPUT_CHANNEL_NUMBER = 0;
        isDevicesSupport = true;
        SUPPORT_IRC = false;
        SUPPORT_MIXER = true;
        SUPPORT_DETECT_SUBWOOFER = false;
        SUPPORT_AMP_ON = false;

        // Runs with the previous model's output count (0 on the first call); the band sizes are
        // set again after the switch, once the new count is known.
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            outEqSize[i] = 31;
        }
        if (OUT_CHANNEL_NUMBER == 8) {
            outEqSize[6] = 11;
            outEqSize[7] = 11;
        }
        // Each case gives one model's output count, display name, input counts and feature flags;
        // a few names depend on the application's customer string.
        switch (model) {
            case 1:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS480BJ";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 19:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "Awave DSP";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 2:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS1822";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 13:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GS260A";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 0;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 5:
                OUT_CHANNEL_NUMBER = 8;
                if (GsoundApplication.mCustomer != null && GsoundApplication.mCustomer.equals("momentum")) {
                    MODEL_NAME = "DSP-8AT";
                } else {
                    MODEL_NAME = "RUS488";
                }
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                break;
            case 9:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GS1746B";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                break;
            case 17:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GS1748B";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 2;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                break;
            case 14:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS1868A";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                break;
            case 79:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "DSP68AT";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 6;
                DMP_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 82:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS4638";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 30:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "MBQUART";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 6;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 23:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "MP48A";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 22:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "KX680";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                break;
            case 66:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GTO609C";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 72:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GM-DSP46";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 25:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "AudioQURT DSP";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 77:
                OUT_CHANNEL_NUMBER = 6;
                if (GsoundApplication.mCustomer.equals("xuntu")) {
                    MODEL_NAME = "GD460";
                } else {
                    MODEL_NAME = "GS46UT";
                }
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                UDISK_INPUT_CHANNEL_NUMBER = 2;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_ADVANCE = true;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 96:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GS46UT";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                UDISK_INPUT_CHANNEL_NUMBER = 2;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_ADVANCE = false;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 89:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS48U";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 6;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                UDISK_INPUT_CHANNEL_NUMBER = 2;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_ADVANCE = true;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 92:
                OUT_CHANNEL_NUMBER = 8;
                if (GsoundApplication.mCustomer != null && GsoundApplication.mCustomer.equals("ham")) {
                    MODEL_NAME = "HAM 4.8pinDSP";
                } else {
                    MODEL_NAME = "GS48U";
                }
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                UDISK_INPUT_CHANNEL_NUMBER = 2;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_ADVANCE = true;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            // Models 21 and 29 share one setup.
            case 21:
            case 29:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GS460A";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            // Ten outputs; DMP_INPUT_CHANNEL_NUMBER is not set in this case and keeps the 0
            // written above the switch.
            case 94:
                OUT_CHANNEL_NUMBER = 10;
                if (GsoundApplication.mCustomer != null && GsoundApplication.mCustomer.equals("audiodynamics")) {
                    MODEL_NAME = "DSP1200.8AT";
                } else {
                    MODEL_NAME = "GS882";
                }
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 8;
                HI_INPUT_CHANNEL_NUMBER = 8;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                SUPPORT_AMP_ON = false;
                break;
            case 62:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS68.80";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 6;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 32:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "CASKA M8";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 6;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 33:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "DSP-6.8";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 31:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "Z8IVII";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 6;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                break;
            case 8:
                OUT_CHANNEL_NUMBER = 8;
                if (GsoundApplication.mCustomer.equals("audiodynamics")) {
                    MODEL_NAME = "ADDSP6.8";
                } else {
                    MODEL_NAME = "DSP-6.8";
                }
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 87:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "HAM6.80DSP";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 6;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                SUPPORT_AMP_ON = true;
                break;
            case 86:
                OUT_CHANNEL_NUMBER = 10;
                MODEL_NAME = "HAM8.80DSP";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 8;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = true;
                SUPPORT_AMP_ON = true;
                break;
            case 78:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "HAM12.80DSP";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 2;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 2;
                PC_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = false;
                SUPPORT_AMP_ON = true;
                SUPPORT_ADVANCE = false;
                break;
            case 4:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "M3";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 6:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GS1846A";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 7:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS1868";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 10:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "Marriola DSP";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 16:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS1748A";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 20:
                OUT_CHANNEL_NUMBER = 6;
                MODEL_NAME = "GS260B";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 0;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 0;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 42:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS480D";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 4;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 2;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            case 51:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "DSP-5";
                OPT_INPUT_CHANNEL_NUMBER = 0;
                COAX_INPUT_CHANNEL_NUMBER = 0;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 8;
                HI_INPUT_CHANNEL_NUMBER = 8;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = true;
                SUPPORT_DETECT_SUBWOOFER = false;
                break;
            case 53:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "BLAM LSP68";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 4;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                break;
            case 83:
                OUT_CHANNEL_NUMBER = 8;
                MODEL_NAME = "GS68.150";
                OPT_INPUT_CHANNEL_NUMBER = 2;
                COAX_INPUT_CHANNEL_NUMBER = 2;
                BT_INPUT_CHANNEL_NUMBER = 2;
                AUX_INPUT_CHANNEL_NUMBER = 0;
                LOW_INPUT_CHANNEL_NUMBER = 6;
                HI_INPUT_CHANNEL_NUMBER = 6;
                DMP_INPUT_CHANNEL_NUMBER = 0;
                SUPPORT_IRC = false;
                SUPPORT_MIXER = false;
                SUPPORT_DETECT_SUBWOOFER = true;
                break;
            // An unlisted code marks the device unsupported; the code after the switch still runs,
            // using the old output count and all-zero inputs.
            default:
                isDevicesSupport = false;
                break;
        }
        // Example: model 79 has counts 2, 2, 2, 0, 0, 6, 2, 0, 0, so the maximum is 6.
        MAX_INPUT_CHANNEL_NUMBER = Math.max(OPT_INPUT_CHANNEL_NUMBER, Math.max(COAX_INPUT_CHANNEL_NUMBER, Math.max(BT_INPUT_CHANNEL_NUMBER, Math.max(AUX_INPUT_CHANNEL_NUMBER, Math.max(LOW_INPUT_CHANNEL_NUMBER, Math.max(HI_INPUT_CHANNEL_NUMBER, Math.max(DMP_INPUT_CHANNEL_NUMBER, Math.max(UDISK_INPUT_CHANNEL_NUMBER, PC_INPUT_CHANNEL_NUMBER))))))));
        // This order fixes the source positions used everywhere: 0 OPT, 1 COAX, 2 BT, 3 AUX, 4
        // LOW, 5 HI, 6 DMP, 7 UDISK, 8 PC.
        inputMixCounts = new int[]{OPT_INPUT_CHANNEL_NUMBER, COAX_INPUT_CHANNEL_NUMBER, BT_INPUT_CHANNEL_NUMBER, AUX_INPUT_CHANNEL_NUMBER, LOW_INPUT_CHANNEL_NUMBER, HI_INPUT_CHANNEL_NUMBER, DMP_INPUT_CHANNEL_NUMBER, UDISK_INPUT_CHANNEL_NUMBER, PC_INPUT_CHANNEL_NUMBER};

        // Sized to the new output count, so indexes 0 to OUT_CHANNEL_NUMBER - 1 are valid.
        linkOutputs = new int[OUT_CHANNEL_NUMBER];
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            outEqSize[i] = 31;
        }
        // Eight-output models get 11 bands on outputs 6 and 7 and 31 elsewhere; for example, model
        // 79 gives six outputs of 31 followed by 11, 11. Model 87 keeps 31 on all eight.
        if (model != 87 && OUT_CHANNEL_NUMBER == 8) {
            outEqSize[6] = 11;
            outEqSize[7] = 11;
        }
        // Models 86 and 96 use 21 bands on outputs 0 to 3 and 11 on 4 to 9. Model 96 has only six
        // outputs, so slots past its last output are written too; they stay inside the twelve-slot
        // array.
        if (model == 86 || model == 96) {
            for (int i = 0; i < 10; i++) {
                if (i < 4) {
                    outEqSize[i] = 21;
                } else {
                    outEqSize[i] = 11;
                }

            }
        }
        // Model 94 gets the same split: 21 bands on its first four outputs and 11 on the other
        // six.
        if (model == 94) {
            for (int i = 0; i < 10; i++) {
                if (i < 4) {
                    outEqSize[i] = 21;
                } else {
                    outEqSize[i] = 11;
                }
            }
        }
        // Arrays.copyOf makes a new array, so later edits to outputs leave the DSPConstants tables
        // unchanged. A count other than 6, 8 or 10 leaves outputs as it was.
        if (OUT_CHANNEL_NUMBER == 6) {
            outputs = Arrays.copyOf(DSPConstants.output6Channel, OUT_CHANNEL_NUMBER);
        } else if (OUT_CHANNEL_NUMBER == 8) {
            outputs = Arrays.copyOf(DSPConstants.output8Channel, OUT_CHANNEL_NUMBER);
        } else if (OUT_CHANNEL_NUMBER == 10) {
            outputs = Arrays.copyOf(DSPConstants.output10Channel, OUT_CHANNEL_NUMBER);
        }
        // All links start cleared; setOutputLink fills them again when linking is turned on.
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            linkOutputs[i] = -1;
        }
        // The input tables depend on inputMixCounts and OUT_CHANNEL_NUMBER, so they are rebuilt
        // last.
        initInputs();
    }

    /**
     * Rebuilds everything for the current model: device info, ten blank scenes, one Channel per
     * output with its band count and default crossover, the input tables, and then scene 0. All
     * earlier channel, scene and routing state is lost.
     */
    public void initData() {
        channelList.clear();
        sceneProfileList.clear();
        initDeviceInfo();
        // Ten scenes with indexes 0 to 9, the range loadScene and updateSceneName work with.
        for (int i = 0; i < 10; i++) {
            sceneProfileList.add(new SceneProfile(i, null));
        }
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            Channel channel = new Channel(outEqSize[i]);
            // The default crossover follows the output code, so outputs must already match this
            // output count before this loop runs.
            channel.crossover.updateTo(Crossover.getCrossoverByOutput(outputs[i]));
            channelList.add(channel);
        }
        initInputs();
        // Sets profile and posts a full-update event, so listeners refresh after every rebuild.
        loadScene(0);
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the single instance is
     * created lazily and exactly once without explicit locking.
     */
    private static final class ProfileManagerInstanceHolder {
        private static final ProfileManager sInstance = new ProfileManager();
    }

    public static final ProfileManager getInstance() {
        return ProfileManagerInstanceHolder.sInstance;
    }

    /**
     * Returns the live list; changes made by the caller affect this manager.
     */
    public List<SceneProfile> getSceneProfileList() {
        return sceneProfileList;
    }

    /**
     * Serialises the model, its name, the current scene's source and volumes, the channels, the
     * input masks, the output codes and the link and lock flags into one JSON string that
     * loadConfigFromLocal reads back. Mixer gains and scenes other than the current one are not
     * written.
     */
    public String toJSONString() {
        JSONObject mConfig = new JSONObject();
        mConfig.put("model", model);
        mConfig.put("model_name", getInstance().getDeviceName());
        mConfig.put("source", getCurrentSource());
        mConfig.put("mainVolume", getMainVolume());
        mConfig.put("subVolume", getSubVolume());
        mConfig.put("mainVolumeMute", isMainVolumeMute() ? 1 : 0);
        JSONArray channels = new JSONArray();
        // Each Channel supplies its own JSON through toJSONObject, and the array order is the
        // output index.
        for (int i = 0; i < channelList.size(); i++) {
            LogUtil.e(TAG, "save :" + channelList.get(i));
            channels.add(channelList.get(i).toJSONObject());
        }
        mConfig.put("channels", channels);

        JSONArray inputs = new JSONArray();
        // SparseArray keeps its keys sorted, so array position i holds source position i whenever
        // keys 0..8 are all present, as initInputs makes them.
        for (int i = 0; i < inputItems.size(); i++) {
            JSONArray input = new JSONArray();
            input.addAll(inputItems.valueAt(i));
            inputs.add(input);
        }
        mConfig.put("inputs", inputs);


        JSONArray outputss = new JSONArray();
        // Arrays.asList on a one-element int[][] gives a list holding the single outputs array, so
        // the JSON is a nested array [[...]]; loadConfigFromLocal reads element 0 to undo this.
        outputss.addAll(Arrays.asList(new int[][]{outputs}));
        mConfig.put("outputs", outputss);
        mConfig.put("linkOutputs", null);
        mConfig.put("showChEqualizer", null);
        mConfig.put("currChannel", getCurrentChannelIndex());
        // Flags are written as 1 or 0 and turned back into booleans on load by comparing with 1.
        mConfig.put("linkMode", isLinkEnable() ? 1 : 0);
        mConfig.put("lockMode", isLockEnable() ? 1 : 0);
        return mConfig.toJSONString();
    }

    /**
     * Restores state saved by toJSONString into the current scene and the existing channel list.
     * It overwrites model without re-running initDeviceInfo, and it expects channelList and
     * outputs to be at least as long as the saved arrays. A text that parses to null leaves
     * everything unchanged.
     */
    public void loadConfigFromLocal(String jsonConfig) {
        LogUtil.e(TAG, "loadConfigFromLocal start");
        JSONObject config = JSONObject.parseObject(jsonConfig);
        if (null != config) {
            model = config.getByte("model");
            // Mute is applied before the volumes; setSubVolume clamps the saved sub volume to
            // -60..0, while the main volume is stored as saved.
            setMainVolumeMute(config.getByte("mainVolumeMute"));
            setMainVolume(config.getByte("mainVolume"));
            setSubVolume(config.getByte("subVolume"));
            currentChannelIndex = config.getIntValue("currChannel");
            // The source was saved as a number and is narrowed to a byte for the scene profile.
            setCurrentSource(config.getInteger("source").byteValue());
            JSONArray channels = config.getJSONArray("channels");
            for (int i = 0; i < channels.size(); i++) {
                // Each saved channel becomes a new Channel object that replaces the one at the
                // same index, so any reference held elsewhere still points to the old object.
                Channel channel = JSONObject.parseObject(channels.getJSONObject(i).toString(), Channel.class);
                LogUtil.e(TAG, "read :" + channel.toString());
                channelList.set(i, channel);
            }

            JSONArray input = config.getJSONArray("inputs");
            for (int i = 0; i < input.size(); i++) {
                List<Integer> inputInt = JSONArray.parseArray(input.getJSONArray(i).toString(), Integer.class);
                // Replaces the mask list for each source position; mixItems is not updated here,
                // so the Mix state values keep their earlier bits.
                inputItems.put(i, inputInt);
            }
            JSONArray outputss = config.getJSONArray("outputs");
            if (outputss.size() > 0) {
                // Copies into the existing outputs array one element at a time, so the saved list
                // must not be longer than OUT_CHANNEL_NUMBER.
                for (int i = 0; i < outputss.getJSONArray(0).size(); i++) {
                    outputs[i] = outputss.getJSONArray(0).getIntValue(i);
                }
            }
            // Only the flags are restored; linkOutputs is not recomputed, so the partner indexes
            // come from the next setOutputLink call.
            receiveLinkStatus(config.getIntValue("linkMode") == 1);
            receiveLockStatus(config.getIntValue("lockMode") == 1);
        }
        LogUtil.e(TAG, "loadConfigFromLocal finish");
    }

    /**
     * Partner index of an output, or -1 when it has none.
     */
    public int getLinkOutputs(int position) {
        return linkOutputs[position];
    }

    /**
     * The output paired with its partner, for example {0, 1}, or {3, -1} when output 3 is
     * unlinked.
     */
    public int[] getLinkChannelArray(int position) {
        return new int[]{position, getLinkOutputs(position)};
    }

    /**
     * One byte per channel in output order, each bypass value narrowed to a byte.
     */
    public byte[] getAllChannelBypassStatus() {
        byte[] bypassStatus = new byte[channelList.size()];
        for (int i = 0; i < bypassStatus.length; i++) {
            bypassStatus[i] = (byte) getChannel(i).bypass;
        }
        return bypassStatus;
    }

    public void setChannelBypass(int id, int bypass) {
        channelList.get(id).bypass = bypass;
    }

    /**
     * Turns linking on or off. When on, it pairs outputs whose codes are partners under
     * getLinkValue and copies settings across each pair. Lock always follows link. Returns up to
     * four (from, to) rows of copied pairs; rows after the last copied pair, and every row when
     * linking is off, stay {0, 0}.
     */
    public byte[][] setOutputLink(boolean linkEnable, boolean copyFromLeft) {
        byte[][] linked = new byte[4][2];
        this.linkEnable = linkEnable;
        this.lockEnable = this.linkEnable;
        this.copyFromLeft = copyFromLeft;
        if (!linkEnable) {
            for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
                linkOutputs[i] = -1;
            }
            return linked;
        }

        // Partners must both be among outputs 0-5 or both be at 6 and up, and the first match
        // wins. Example: outputs[0]=1 and outputs[1]=7; getLinkValue(1)=7 gives linkOutputs[0]=1,
        // and getLinkValue(7)=1 gives linkOutputs[1]=0.
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            int needLinkOutChannel = getLinkValue(outputs[i]);
            linkOutputs[i] = -1;

            // Code 0 marks an unassigned output; since getLinkValue(0) is also 0, skipping it
            // keeps two unassigned outputs from pairing with each other.
            if (outputs[i] == 0) {
                continue;
            }

            for (int j = 0; j < OUT_CHANNEL_NUMBER; j++) {
                if ((i != j) && needLinkOutChannel == outputs[j]) {
                    if ((i < 6 && j < 6) || (i >= 6 && j >= 6)) {
                        linkOutputs[i] = j;
                        break;
                    }
                }
            }
        }

        int count = 0;
        // Each pair is found from both sides, so only one side copies: with copyFromLeft the lower
        // code is the source, otherwise the higher. In the example, copyFromLeft copies output 0
        // to output 1 and records {0, 1}, then skips i=1 because 7 >= 1.
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            if (linkOutputs[i] != -1) {
                if (copyFromLeft) {
                    if (outputs[i] >= outputs[linkOutputs[i]]) {
                        continue;
                    }
                    linked[count][0] = (byte) i;
                    linked[count][1] = (byte) linkOutputs[i];
                    copyLink(i, linkOutputs[i]);

                } else {
                    if (outputs[i] <= outputs[linkOutputs[i]]) {
                        continue;
                    }
                    linked[count][0] = (byte) i;
                    linked[count][1] = (byte) linkOutputs[i];
                    copyLink(i, linkOutputs[i]);
                }
                // count grows only after a copy, so it always points at the next free row of
                // linked.
                count++;

            }
        }
        return linked;
    }

    /**
     * Reports whether at least one pair of outputs could be linked, using the partner rule of
     * setOutputLink but checking only the first output that carries the partner code. A pair among
     * outputs 6 and up counts only on eight-output models, so on a ten-output model only pairs
     * among outputs 0-5 return true.
     */
    public boolean isOutputLinkable() {
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {

            int needLinkValue = getLinkValue(outputs[i]);
            // 0 comes from unassigned outputs and from codes with no partner, such as 19 to 21.
            if (needLinkValue == 0) {
                continue;
            }
            for (int j = 0; j < OUT_CHANNEL_NUMBER; j++) {
                if (i == j || needLinkValue != outputs[j]) {
                    continue;
                }
                if (i >= 6 && j >= 6 && OUT_CHANNEL_NUMBER == 8) {
                    return true;
                }
                if (i < 6 && j < 6) {
                    return true;
                }
                // only the first matching channel is considered
                break;
            }
        }
        return false;
    }

    /**
     * Returns the live band array of the current channel, so edits go straight into the model.
     * Unlike getCurrentChannel, it does not fall back to 0 for an out-of-range index.
     */
    public Eq[] getCurrentChannelEqArray() {
        return channelList.get(currentChannelIndex).eqArray;
    }

    /**
     * Restores the default output codes for the current count and resets each channel's crossover
     * to match; EQ, gain, input tables and links are left as they are.
     */
    public void resetAllChannel() {
        if (OUT_CHANNEL_NUMBER == 6) {
            outputs = Arrays.copyOf(DSPConstants.output6Channel, OUT_CHANNEL_NUMBER);
        } else if (OUT_CHANNEL_NUMBER == 8) {
            outputs = Arrays.copyOf(DSPConstants.output8Channel, OUT_CHANNEL_NUMBER);
        } else if (OUT_CHANNEL_NUMBER == 10) {
            outputs = Arrays.copyOf(DSPConstants.output10Channel, OUT_CHANNEL_NUMBER);
        }
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            channelList.get(i).crossover.updateTo(Crossover.getCrossoverByOutput(outputs[i]));
        }
    }

    /**
     * Sets every output code to 0 and each crossover to the one for code 0, then rebuilds the
     * input tables with their defaults.
     */
    public void emptyAllChannel() {
        outputs = new int[OUT_CHANNEL_NUMBER];
        for (int i = 0; i < OUT_CHANNEL_NUMBER; i++) {
            channelList.get(i).crossover.updateTo(Crossover.getCrossoverByOutput(outputs[i]));
        }
        initInputs();
    }

    /**
     * Builds default routing for all nine sources. Each output gets a default mask from one of two
     * DSPConstants tables, chosen by whether the source has more than two input channels. Then one
     * Mix row per input channel records, for each output, whether that input's bit is set, with
     * gain 100 if it is routed and 0 if not. Sources with no inputs still get a mask list, but
     * their mix list is empty.
     */
    private void initInputs() {
        inputItems.clear();
        mixItems.clear();
        for (int i = 0; i < inputMixCounts.length; i++) {
            List<Integer> inputs = new ArrayList<>();
            List<List<Mix>> mixes = new ArrayList<List<Mix>>();
            for (int j = 0; j < OUT_CHANNEL_NUMBER; j++) {
                // Both mask tables are read by output index, so they need at least
                // OUT_CHANNEL_NUMBER entries.
                if (inputMixCounts[i] > 2) {
                    inputs.add(DSPConstants.inputLargeThan2Default[j]);
                } else {
                    inputs.add(DSPConstants.inputEqualTo2Default[j]);
                }
            }
            LogUtil.d("dev_reset", "inputs :" + Arrays.toString(inputs.toArray()) + ", for source :" + i);

            for (int j = 0; j < inputMixCounts[i]; j++) {
                List<Mix> mix = new ArrayList<Mix>();
                for (int k = 0; k < OUT_CHANNEL_NUMBER; k++) {
                    Mix m = new Mix();
                    m.ch = k;
                    m.source = j;
                    // Index 7 - j is read as bit j of the mask, the same bit that
                    // updateInputMixBySourceIndex sets with 1 << id; for example, mask 5 (binary
                    // 101) routes inputs 0 and 2. j reaches at most 7, which covers the largest
                    // count of 8.
                    m.state = ByteUtils.intToBinaryArray(inputs.get(k))[7 - j];
                    if (m.state == 1) {
                        m.gain = 100;
                    } else {
                        m.gain = 0;
                    }
                    mix.add(m);
                }
                mixes.add(mix);
            }
            inputItems.put(i, inputs);
            mixItems.put(i, mixes);
        }
    }

    public int getDeviceModel() {
        return model;
    }

    /**
     * The key is the source position 0..8; SparseArray.get returns null for a key that is not
     * present.
     */
    public List<Integer> getInputItemsBySource(int source) {
        return inputItems.get(source);
    }

    public List<List<Mix>> getMixItemsBySourceIndex(int sourceIndex) {
        return mixItems.get(sourceIndex);
    }


    /**
     * Same lookup as getMixItemsBySourceIndex, keyed by source position.
     */
    public List<List<Mix>> getMixItemsBySource(int source) {
        return mixItems.get(source);
    }

    /**
     * Sets bit id of output ch's mask when value is non-zero and clears it when value is 0, stores
     * the new mask, writes gain onto the Mix for input id and output ch, and returns the new mask.
     * Example: mask 3 with id 1 and value 0 gives 3 & ~2 = 1. The Mix's state field is left
     * unchanged here.
     */
    public int updateInputMixBySourceIndex(int source, int ch, int id, int value, int gain) {
        List<Integer> inputs = inputItems.get(source);
        int old = inputs.get(ch);
        if (value == 0) {
            old = old & ~(0x1 << id);
        } else {
            old = old | (0x1 << id);
        }
        inputs.set(ch, old);
        LogUtil.d("updateInputItemsBySourceIndex", "set input source " + source + " ch " + ch + " value " + old);
        Mix mix = getMixItemsBySourceIndex(source).get(id).get(ch);
        mix.gain = gain;
        return old;
    }

    /**
     * Replaces output ch's whole mask, then refreshes the state of that output's Mix in every
     * input row from the new bits; gains are kept.
     */
    public void updateInputItemsBySourceIndex(int source, int ch, int value) {
        List<Integer> inputs = inputItems.get(source);
        inputs.set(ch, value);

        List<List<Mix>> mixes = getMixItemsBySourceIndex(source);
        for (int i = 0; i < mixes.size(); i++) {
            Mix mix = mixes.get(i).get(ch);
            mix.state = ByteUtils.intToBinaryArray(value)[7 - i];
        }
    }

    /**
     * Keeps the given list object itself as the source's masks, since SparseArray stores the
     * reference, then recomputes state, ch and source on every Mix of that source. The list needs
     * at least OUT_CHANNEL_NUMBER entries.
     */
    public void receiveInputItemsBySourceIndex(int sourceIndex, List<Integer> inputs) {
        LogUtil.d("receiveInput", "sourceIndex=" + sourceIndex + ",inputs=" + Arrays.toString(inputs.toArray()));
        inputItems.put(sourceIndex, inputs);
        List<List<Mix>> mixes = getMixItemsBySourceIndex(sourceIndex);
        for (int i = 0; i < mixes.size(); i++) {
            List<Mix> mix = mixes.get(i);

            for (int j = 0; j < OUT_CHANNEL_NUMBER; j++) {
                Mix m = mix.get(j);
                m.ch = j;
                m.source = i;
                m.state = ByteUtils.intToBinaryArray(inputs.get(j))[7 - i];
            }
            LogUtil.d("receiveInput", "mixes :" + Arrays.toString(mix.toArray()) + ", for source :" + sourceIndex);
        }
    }

    /**
     * Sets the gains of input channel inCh across all outputs; gains is read by output index and
     * must hold at least one value per output.
     */
    public void receiveMixGainsBySourceIndex(int sourceIndex, int inCh, List<Integer> gains) {
        LogUtil.d("receiveInput", "mixer: for source :" + sourceIndex + " in_ch:" + inCh + " " + Arrays.toString(gains.toArray()));
        List<Mix> mix = getMixItemsBySourceIndex(sourceIndex).get(inCh);
        for (int i = 0; i < mix.size(); i++) {
            Mix m = mix.get(i);
            m.gain = gains.get(i);
        }
    }

    public int getChannelOutputStatus(int position) {
        return outputs[position];
    }

    /**
     * Returns the live array, so writes through it change the model's output codes.
     */
    public int[] getOutputs() {
        return outputs;
    }

    /**
     * Changes only the output code, unlike receiveOutputAt, which also writes the channel's
     * chMode; crossover and links are not refreshed.
     */
    public void setChannelOutputStatus(int position, int status) {
        outputs[position] = status;
    }

    public int getCurrentChannelIndex() {
        return currentChannelIndex;
    }

    public void setCurrentChannelIndex(int index) {
        this.currentChannelIndex = index;
    }

    /**
     * An index past the end, for example after initData builds fewer channels, is reset to 0
     * before use.
     */
    public Channel getCurrentChannel() {
        if (currentChannelIndex >= channelList.size()) {
            currentChannelIndex = 0;
        }
        return channelList.get(currentChannelIndex);
    }

    public Channel getChannel(int index) {
        return channelList.get(index);
    }

    /**
     * Same effect as setChannelBypass.
     */
    public void receiveBypassAt(int id, int bypass) {
        channelList.get(id).bypass = bypass;
    }

    /**
     * Sets only the flag; unlike setOutputLink, it leaves the link state alone.
     */
    public void receiveLockStatus(boolean status) {
        lockEnable = status;
    }

    public boolean isLockEnable() {
        return lockEnable;
    }

    /**
     * Sets only the flag; linkOutputs and the channel settings stay as they are.
     */
    public void receiveLinkStatus(boolean status) {
        linkEnable = status;
    }

    public boolean isLinkEnable() {
        return linkEnable;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    /**
     * Keeps outputs and the channel's chMode in step for output id.
     */
    public void receiveOutputAt(int id, int chMode) {
        Channel channel = channelList.get(id);
        outputs[id] = chMode;
        channel.chMode = chMode;
    }

    /**
     * These single-field receive setters write the channel at id without any range check on the
     * value.
     */
    public void receivePhaseAt(int id, int phase) {
        channelList.get(id).phase = phase;
    }

    public void receiveGainMuteAt(int id, int mute) {
        channelList.get(id).mute = mute;
    }

    public void receiveGainAt(int id, int gain) {
        channelList.get(id).gain = gain;
    }

    public void receiveDelayAt(int id, float delay) {
        channelList.get(id).delay = delay;
    }

    /**
     * Clamps the incoming band to the DSPConstants gain, factor and frequency limits, then copies
     * its three values into stored band eqId of channel id. The clamping writes into the argument
     * object itself, and eqId must be below the channel's band count of 31, 21 or 11.
     */
    public void receiveEqAt(int id, int eqId, Eq eq) {
        Eq eqItem = channelList.get(id).eqArray[eqId];
        if (eq.gain > DSPConstants.EQ_GAIN_MAX) {
            eq.gain = DSPConstants.EQ_GAIN_MAX;
        }
        if (eq.gain < DSPConstants.EQ_GAIN_MIN) {
            eq.gain = DSPConstants.EQ_GAIN_MIN;
        }
        if (eq.eqFactor > DSPConstants.EQ_FACTOR_MAX) {
            eq.eqFactor = DSPConstants.EQ_FACTOR_MAX;
        }
        if (eq.eqFactor < DSPConstants.EQ_FACTOR_MIN) {
            eq.eqFactor = DSPConstants.EQ_FACTOR_MIN;
        }
        if (eq.freq > DSPConstants.EQ_FREQ_MAX) {
            eq.freq = DSPConstants.EQ_FREQ_MAX;
        }
        if (eq.freq < DSPConstants.EQ_FREQ_MIN) {
            eq.freq = DSPConstants.EQ_FREQ_MIN;
        }
        eqItem.freq = eq.freq;
        eqItem.eqFactor = eq.eqFactor;
        eqItem.gain = eq.gain;
    }

    public void receiveCrossoverAt(int id, Crossover crossover) {
        channelList.get(id).crossover.updateTo(crossover);
    }

    /**
     * Resets every scene and clears the scene-reading flag; the Bluetooth name becomes null
     * instead of the initial empty string, so getConnectedBluetoothName can return null
     * afterwards.
     */
    public void reset() {
        for (int i = 0; i < sceneProfileList.size(); i++) {
            sceneProfileList.get(i).reset();
        }
        connectedBluetoothName = null;
        isSceneReading = false;
    }

    /**
     * Labels as many buttons as there are both buttons and scenes. An empty name falls back to the
     * default string formatted with the 1-based number, so scene index 2 shows 3. The tag keeps
     * the 0-based scene index.
     */
    public void updateSceneName(Context context, List<RadioButton> buttons) {

        for (int i = 0; i < buttons.size() && i < sceneProfileList.size(); i++) {
            SceneProfile profile = sceneProfileList.get(i);
            RadioButton button = buttons.get(i);
            if (profile != null && button != null) {
                button.setText(TextUtils.isEmpty(profile.getSceneName()) ?
                        context.getResources().getString(R.string.scene_profile_default_name, (i + 1)) :
                        profile.getSceneName());
                button.setTag(R.id.bounded_scene_id, i);
            }
        }
    }

    public void setSceneReading(boolean isSceneReading) {
        this.isSceneReading = isSceneReading;
    }

    public boolean isSceneReading() {
        return isSceneReading;
    }

    /**
     * Any exception, such as one from a position outside 0..9, is caught and ignored, so in that
     * case the name is simply not stored.
     */
    public void receivePositionName(int position, String name) {
        try {
            sceneProfileList.get(position).updateSceneName(name);
        } catch (Exception e) {

        }

    }

    public void setCurScenceIndex(int curScenceIndex) {
        this.curScenceIndex = curScenceIndex;
    }

    /**
     * True only after a handshake reported app mode and the model is one that the switch in
     * initDeviceInfo lists.
     */
    public boolean isValidModel() {
        return isAppMode && isDevicesSupport;
    }

    /**
     * index must be 0..9. Switching scenes changes what every volume, mute and source method reads
     * and writes, and every listener is told to refresh fully; curScenceIndex is not updated here.
     */
    public void loadScene(int index) {
        profile = sceneProfileList.get(index);
        ProfileUpdateEvent event = new ProfileUpdateEvent();
        event.put(ProfileUpdateEvent.PARAM_UPDATE_FLAG, ProfileUpdateEvent.FLAG_UPDATE_ALL);
        EventBus.getDefault().post(event);
    }

    /**
     * Name set by the last listed model; an unlisted model leaves the previous name in place.
     */
    public String getDeviceName() {
        return MODEL_NAME;
    }

    /**
     * Needs both parts to be non-zero: 1 and 3 give v1.3, while a zero in either part gives an
     * empty string.
     */
    public String getDevicelVersion() {
        if (masterVer != 0 && slaveVer != 0) {
            return "v" + masterVer + "." + slaveVer;
        }
        return "";
    }

    /**
     * Caches built by getSourceArray and getSourceCode; since they depend on the input counts,
     * setModelByHandShake clears them before rebuilding.
     */
    String[] sourceStringArray;
    int[] sourceCodeArray;

    /**
     * Stores the handshake result and rebuilds all state. The byte model is widened to int with
     * its sign, and the source caches are cleared first so the next lookups use the new counts.
     */
    public void setModelByHandShake(boolean isAppMode, byte model, byte masterVer, byte slaveVer) {
        LogUtil.d(TAG, "setModelByHandShake isAppMode=" + isAppMode + " model=" + model + " slaveVer=" + slaveVer);
        this.isAppMode = isAppMode;
        this.model = model;
        this.masterVer = masterVer;
        this.slaveVer = slaveVer;
        sourceCodeArray = null;
        sourceStringArray = null;
        initData();
    }

    /**
     * Filters the nine-entry source_list resource down to the sources whose count is above 0,
     * keeping the OPT-to-PC order. For model 79, entries 0, 1, 2, 5 and 6 remain. The result is
     * cached, and its positions line up with getSourceCode.
     */
    public String[] getSourceArray(Context context) {
        if (sourceStringArray != null) {
            return sourceStringArray;
        } else {
            List<String> sourceTempList = new ArrayList<String>();
            String[] sourceList = context.getResources().getStringArray(R.array.source_list);
            if (OPT_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[0]);
            }
            if (COAX_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[1]);
            }
            if (BT_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[2]);
            }
            if (AUX_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[3]);
            }
            if (LOW_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[4]);
            }
            if (HI_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[5]);
            }
            if (DMP_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[6]);
            }
            if (UDISK_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[7]);
            }
            if (PC_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[8]);
            }
            sourceStringArray = new String[sourceTempList.size()];
            for (int i = 0; i < sourceTempList.size(); i++) {
                sourceStringArray[i] = sourceTempList.get(i);
            }
        }
        return sourceStringArray;
    }

    /**
     * Same filtering as getSourceArray, applied to source_code_list, so position i here holds the
     * code for name i there.
     */
    public int[] getSourceCode(Context context) {
        if (sourceCodeArray != null) {
            return sourceCodeArray;
        } else {
            List<Integer> sourceTempList = new ArrayList<Integer>();
            int[] sourceList = context.getResources().getIntArray(R.array.source_code_list);
            if (OPT_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[0]);
            }
            if (COAX_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[1]);
            }
            if (BT_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[2]);
            }
            if (AUX_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[3]);
            }
            if (LOW_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[4]);
            }
            if (HI_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[5]);
            }
            if (DMP_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[6]);
            }
            if (UDISK_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[7]);
            }
            if (PC_INPUT_CHANNEL_NUMBER > 0) {
                sourceTempList.add(sourceList[8]);
            }
            sourceCodeArray = new int[sourceTempList.size()];
            for (int i = 0; i < sourceTempList.size(); i++) {
                sourceCodeArray[i] = sourceTempList.get(i);
            }
        }
        return sourceCodeArray;
    }

    /**
     * Maps a position 0..8 in the inputMixCounts order to that source's count; any other value
     * gives 0.
     */
    public int getCurrentSourceChannelSize(int source) {
        int size = 0;
        switch (source) {
            case 0:
                size = OPT_INPUT_CHANNEL_NUMBER;
                break;
            case 1:
                size = COAX_INPUT_CHANNEL_NUMBER;
                break;
            case 2:
                size = BT_INPUT_CHANNEL_NUMBER;
                break;
            case 3:
                size = AUX_INPUT_CHANNEL_NUMBER;
                break;
            case 4:
                size = LOW_INPUT_CHANNEL_NUMBER;
                break;
            case 5:
                size = HI_INPUT_CHANNEL_NUMBER;
                break;
            case 6:
                size = DMP_INPUT_CHANNEL_NUMBER;
                break;
            case 7:
                size = UDISK_INPUT_CHANNEL_NUMBER;
                break;
            case 8:
                size = PC_INPUT_CHANNEL_NUMBER;
                break;
        }
        return size;
    }

    /**
     * Writes to the current scene profile only.
     */
    public void setCurrentSource(byte source) {
        profile.setSource(source);
    }

    /**
     * Stored without clamping, unlike setSubVolume and adjustGain.
     */
    public void setMainVolume(byte gain) {
        profile.setMainVolume(gain);
    }

    /**
     * Clamps to MIN_SUB_VOLUME..MAX_SUB_VOLUME before storing, so 5 becomes 0 and -70 becomes -60.
     */
    public void setSubVolume(byte gain) {
        if (gain > MAX_SUB_VOLUME) {
            gain = MAX_SUB_VOLUME;
        }
        if (gain < MIN_SUB_VOLUME) {
            gain = MIN_SUB_VOLUME;
        }
        profile.setSubVolume(gain);
    }

    public void setMainVolumeMute(byte mute) {
        profile.setMainVolumeMute(mute);
    }

    public void setAmpMute(boolean mute) {
        this.ampStatus = mute;
    }

    public boolean getAmpMute() {
        return ampStatus;
    }

    public byte getCurrentSource() {
        return profile.getSource();
    }

    /**
     * Finds the position of the current scene's source code in the filtered code array, building
     * the cache first if needed; a code that is not found gives 0. The byte source is widened to
     * int before the subtraction, so j is 0 only when the two values are equal.
     */
    public int getSourceIndex(Context context) {
        if (sourceCodeArray == null) {
            getSourceCode(context);
        }
        for (int i = 0; i < sourceCodeArray.length; i++) {
            int j = getCurrentSource() - sourceCodeArray[i];
            if (j == 0) {
                return i;
            }
        }
        return 0;
    }

    public byte getMainVolume() {
        return profile.getMainVolume();
    }

    public byte getSubVolume() {
        return profile.getSubVolume();
    }

    /**
     * The scene stores mute as a byte, and only the value 1 counts as muted.
     */
    public boolean isMainVolumeMute() {
        return profile.getMainVolumeMute() == 1;
    }

    public void setMainVolumeFocus(boolean focus) {
        profile.setMainVolumeFocus(focus);
    }

    /**
     * Sends the value to the main or sub volume according to the scene's focus, without clamping.
     */
    public void setVolumeGain(byte gain) {
        if (isMainVolumeFocus()) {
            profile.setMainVolume(gain);
        } else {
            profile.setSubVolume(gain);
        }
    }

    public boolean isMainVolumeFocus() {
        return profile.isMainVolumeFocus();
    }

    public void setConnectedBluetoothName(String connectedBluetoothName) {
        this.connectedBluetoothName = connectedBluetoothName;
    }

    public String getConnectedBluetoothName() {
        return connectedBluetoothName;
    }

    /**
     * Maps progress 0..100 to a gain of -60..6 when the main volume has focus and -60..0
     * otherwise. The int cast drops the fraction toward zero: main progress 50 gives 0.5 * 66 - 60
     * = -27, and progress 33 gives -38.22, which becomes -38.
     */
    public int getGainByDutyProgress(int progress) {
        float p = progress * 1.0f / 100;
        int max = 0;
        int min = -60;
        if (isMainVolumeFocus()) {
            max = 6;
        }
        return (int) (p * (max - min) + min);
    }

    /**
     * Inverse of getGainByDutyProgress for the focused volume: main -27 gives (33 / 66) * 100 =
     * 50, and sub -30 gives 50. Because both directions truncate, a round trip can land one step
     * off; main progress 2 gives -58, which maps back to 3.
     */
    public int getDutyProgressByGain() {
        float g = 0;
        float p = 1;
        int min = -60;
        int max = 0;
        if (isMainVolumeFocus()) {
            g = getMainVolume();
            max = 6;
        } else {
            g = getSubVolume();
        }
        p = ((g - min) * 1.0f) / (max - min);
        return (int) (p * 100);
    }

    /**
     * Moves the focused volume by one step, up when k is positive and down otherwise, so a k of 0
     * also lowers it. The result is clamped, so main volume at 6 with k = 1 stays at 6, and a
     * gain-update event is posted even when the value did not change.
     */
    public void adjustGain(int k) {
        if (isMainVolumeFocus()) {
            byte gain = getMainVolume();
            if (k > 0) {
                gain += 1;
            } else {
                gain -= 1;
            }
            if (gain > MAX_MAIN_VOLUME) {
                gain = MAX_MAIN_VOLUME;
            } else if (gain < MIN_MAIN_VOLUME) {
                gain = MIN_MAIN_VOLUME;
            }
            profile.setMainVolume(gain);
        } else {
            byte gain = getSubVolume();
            if (k > 0) {
                gain += 1;
            } else {
                gain -= 1;
            }
            if (gain > MAX_SUB_VOLUME) {
                gain = MAX_SUB_VOLUME;
            } else if (gain < MIN_SUB_VOLUME) {
                gain = MIN_SUB_VOLUME;
            }
            profile.setSubVolume(gain);
        }
        ProfileUpdateEvent event = new ProfileUpdateEvent();
        event.put(ProfileUpdateEvent.PARAM_UPDATE_FLAG, ProfileUpdateEvent.FLAG_UPDATE_GAIN);
        EventBus.getDefault().post(event);
    }

    /**
     * Copies EQ, crossover, gain and bypass from one output to another; the target keeps its own
     * phase, delay, mute and chMode.
     */
    private void copyLink(int left, int right) {
        copyChannelEq(left, right);
        copyChannelCrossover(left, right);
        copyChannelGain(left, right);
        copyChannelBypass(left, right);
    }

    /**
     * Only the bands both channels have are copied, e.g. 11 of 21 into an 11-band channel.
     */
    private void copyChannelEq(int from, int to) {
        Channel channelForm = channelList.get(from);
        Channel channelTo = channelList.get(to);
        for (int i = 0; i < Math.min(channelForm.eqArray.length, channelTo.eqArray.length); i++) {
            channelTo.eqArray[i].freq = channelForm.eqArray[i].freq;
            channelTo.eqArray[i].eqFactor = channelForm.eqArray[i].eqFactor;
            channelTo.eqArray[i].gain = channelForm.eqArray[i].gain;
        }
    }

    private void copyChannelCrossover(int from, int to) {
        Channel channelForm = channelList.get(from);
        Channel channelTo = channelList.get(to);
        channelTo.crossover.updateTo(channelForm.crossover);
    }

    private void copyChannelGain(int from, int to) {
        Channel channelForm = channelList.get(from);
        Channel channelTo = channelList.get(to);
        channelTo.gain = channelForm.gain;
    }

    private void copyChannelBypass(int from, int to) {
        Channel channelForm = channelList.get(from);
        Channel channelTo = channelList.get(to);
        channelTo.bypass = channelForm.bypass;
    }

    /**
     * Returns the partner output code: 1-6 pair with 7-12 by an offset of 6, 13-15 pair with 16-18
     * by an offset of 3, and 22 pairs with 23. For example, 3 gives 9 and 17 gives 14. Any other
     * code, including 0, gives 0, meaning no partner.
     */
    public int getLinkValue(int value) {
        switch (value) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return value + 6;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return value - 6;
            case 13:
            case 14:
            case 15:
                return value + 3;
            case 16:
            case 17:
            case 18:
                return value - 3;
            case 22:
                return 23;
            case 23:
                return 22;
        }
        return 0;
    }
}
