/*
 * Holds the main volume's gain on a 0 to 35 scale and converts between gain and percentage. A
 * nudge moves the gain one step and is clamped to that range. setGain stores the given value as
 * is.
 */
package com.cyvotra.gsound.ui.presenter;

public class MainVolumeControl extends VolumeControlManager {

    private static final int MAX_GAIN = 35;

    private int currentGain = 10;

    boolean isMute = false;

    @Override
    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    @Override
    public void adjustGain(int gainSteps) {
        // Only the sign of gainSteps counts: any positive value adds one, and zero or any negative
        // value subtracts one.
        if (gainSteps > 0) {
            currentGain++;
        } else {
            currentGain--;
        }

        if (currentGain > MAX_GAIN) {
            currentGain = MAX_GAIN;
        } else if (currentGain < 0) {
            currentGain = 0;
        }
    }

    @Override
    public void setGain(int gain) {
        this.currentGain = gain;
    }

    @Override
    public int getCurrentGain() {
        return currentGain;
    }

    @Override
    public int getGainByPercentage(int percentage) {
        // Example: 50 percent gives 50 * 35 / 100 = 17.5, which the cast truncates to 17.
        return (int) (1.0f * percentage * MAX_GAIN / 100);
    }

    @Override
    public int getPercentageByGain(int gain) {
        // Example: gain 17 gives 17 / 35 * 100 = 48.57, truncated to 48, so a round trip from 50
        // percent comes back as 48.
        return (int) (1.0f * gain / MAX_GAIN * 100);
    }
}
