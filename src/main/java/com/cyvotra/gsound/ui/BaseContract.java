/*
 * Declares the paired view and presenter contracts for gain and volume control. The presenter
 * sets, steps and mutes gain, switches focus between a main and a sub volume, and converts between
 * raw gain values and percentages. The view is told when gain or volume focus has changed.
 */
package com.cyvotra.gsound.ui;

public interface BaseContract {
    interface View {

        void onGainChanged();

        void onVolumeSwitched();
    }

    interface Presenter {

        void setGain(int gainPercentage);

        void adjustGain(int step);


        int getCurrentGain();


        void setMute(boolean isMute);


        boolean isMainVolumeFocus();

        void switchToMainVolume();

        void switchToSubVolume();

        int getMainVolumeGain();

        int getSubVolumeGain();

        /**
         * Both conversions are declared separately, so callers can move between a stored gain
         * value and a percentage in either direction.
         */
        int getPercentageByGain(int gainValue);

        int getGainByPercentage(int gainPercentage);
    }
}
