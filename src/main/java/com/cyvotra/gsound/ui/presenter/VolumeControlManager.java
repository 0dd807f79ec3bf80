/*
 * Declares the gain and mute operations shared by the main and sub volume controls, so the
 * presenter can swap one for the other and call either the same way.
 */
package com.cyvotra.gsound.ui.presenter;

public abstract class VolumeControlManager {

    public abstract void setMute(boolean isMute);

    public abstract void adjustGain(int gainSteps);

    public abstract void setGain(int gain);

    public abstract int getCurrentGain();

    public abstract int getGainByPercentage(int percentage);

    public abstract int getPercentageByGain(int gain);
}
