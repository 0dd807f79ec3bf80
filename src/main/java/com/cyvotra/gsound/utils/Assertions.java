/*
 * Range and state guards for device settings. Every numeric check returns its argument unchanged
 * when it lies within an inclusive range and throws IllegalArgumentException otherwise, so a call
 * can wrap a value inline before it is used. checkUIThread and checkFilePath throw
 * IllegalStateException instead, and checkNotNull only reports a boolean without throwing.
 */
package com.cyvotra.gsound.utils;

import android.os.Looper;

import com.cyvotra.gsound.manager.ProfileManager;

import java.io.File;

/**
 * Argument and state checks.<br>
 */
public final class Assertions {

    private Assertions() {
        // Prevents instantiation.
    }

    public static int checkChannel(int channel) {
        // The upper bound is read from the ProfileManager singleton on each call and is inclusive,
        // so a channel equal to OUT_CHANNEL_NUMBER passes.
        if (channel < 0 || channel > ProfileManager.getInstance().OUT_CHANNEL_NUMBER) {
            throw new IllegalArgumentException("currChannel num must between 0 - "
                    + ProfileManager.getInstance().OUT_CHANNEL_NUMBER
                    + ", but now :" + channel);
        }
        return channel;
    }

    public static int checkVolumeIndex(int volumeIndex) {
        if (volumeIndex < 0 || volumeIndex > 8) {
            throw new IllegalArgumentException("volume index must between 0 - 8, now is " + volumeIndex);
        }
        return volumeIndex;
    }

    public static byte checkMainVolume(byte mainVolume) {
        // Bytes are signed, so a caller casting 200 gets -56, which fails the lower bound instead
        // of wrapping into range.
        if (mainVolume < 0 || mainVolume > 40) {
            throw new IllegalArgumentException("main volume must between 0 - 40, now :" + mainVolume);
        }
        return mainVolume;
    }

    public static byte checkBaseVolume(byte baseVolume) {
        if (baseVolume < 0 || baseVolume > 25) {
            throw new IllegalArgumentException("base volume must between 0 - 25, now :" + baseVolume);
        }
        return baseVolume;
    }

    public static byte checkScene(byte scene) {
        if (scene < 0 || scene > 9) {
            throw new IllegalArgumentException("dsp scene must between 0 - 9, now :" + scene);
        }
        return scene;
    }

    public static int checkLpfChannel(int channel) {
        if (channel < 0 || channel > 7) {
            throw new IllegalArgumentException("lpf currChannel must between 0 - 7, now :" + channel);
        }
        return channel;
    }

    public static double checkFrequency(double frequency) {
        // Both bounds come from the first and last entries of EQ_FREQS, so the check relies on
        // that table being in ascending order.
        if (frequency < DSPConstants.EQ_FREQS[0] || frequency > DSPConstants.EQ_FREQS[DSPConstants.EQ_FREQS.length - 1]) {
            throw new IllegalArgumentException("lpf frequency must between "
                    + DSPConstants.EQ_FREQS[0] + " - " + DSPConstants.EQ_FREQS[DSPConstants.EQ_FREQS.length - 1]
                    + ", now :" + frequency);
        }
        return frequency;
    }

    public static int checkLpfOrder(int order) {
        if (order < 0 || order > 8) {
            throw new IllegalArgumentException("lpf order must between 1 - 8, now :" + order);
        }
        return order;
    }

    public static int checkEqBand(int band) {
        if (band < 1 || band > 31) {
            throw new IllegalArgumentException("eq band must between 1 - 31, now :" + band);
        }
        return band;
    }

    public static double checkEqGainValue(double gain) {
        // The accepted range is asymmetric: a gain of -18 passes, but 12.5 is rejected.
        if (gain < -18 || gain > 12) {
            throw new IllegalArgumentException("eq gain must between -18 - 12, now :" + gain);
        }
        return gain;
    }

    public static int checkProfilesIndex(int index) {
        if (index < 0 || index > 7) {
            throw new IllegalArgumentException("profiles index must between 0 - 7, now :" + index);
        }
        return index;
    }

    public static void checkUIThread() {
        // A thread without a Looper gets null from myLooper, which never equals the main looper,
        // so the check throws there as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must call in UI-Thread");
        }
    }

    public static String checkFilePath(String filePath) {
        File file = new File(filePath);
        // canRead is false both for a missing file and for one without read permission, so both
        // cases raise the same exception.
        if (!file.canRead()) {
            throw new IllegalStateException("file :" + filePath + " no access permission.");
        }
        return filePath;
    }

    public static boolean checkNotNull(Object object){
        // Unlike the other checks, this one never throws, so the caller must act on a false result
        // itself.
        return object != null;
    }

}
