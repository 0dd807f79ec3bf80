/*
 * Routes gain and mute calls to whichever of two volume controls is active, and reports changes to
 * the view through a Handler callback. Call switchToMainVolume or switchToSubVolume first, because
 * volumeControlManager starts null and the delegating methods dereference it. Switching and
 * adjustGain post a message; the callback later calls the view's onVolumeSwitched or onGainChanged
 * on the Handler's looper thread. setGain and setMute post nothing. The presenter must be built on
 * a thread with a Looper, because the Handler attaches to the constructing thread's Looper.
 */
package com.cyvotra.gsound.ui.presenter;

import android.os.Handler;
import android.os.Message;

import com.cyvotra.gsound.ui.BaseContract;

public class VolumeControlPresenter implements BaseContract.Presenter {

    private static final int MSG_VOLUME_CHANGED = 1;
    private static final int MSG_GAIN_CHANGED = 2;

    private MainVolumeControl mainVolumeControl = new MainVolumeControl();
    private SubVolumeControl subVolumeControl = new SubVolumeControl();

    /**
     * Points at mainVolumeControl or subVolumeControl once a switch method has run. Each control
     * keeps its own gain while the other is active.
     */
    private VolumeControlManager volumeControlManager;

    private Handler uiHandler = null;

    private BaseContract.View view;

    public VolumeControlPresenter(BaseContract.View view) {
        this.view = view;

        uiHandler = new Handler(uiHandlerCallbacks);
    }

    private Handler.Callback uiHandlerCallbacks = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_VOLUME_CHANGED:
                    view.onVolumeSwitched();
                    break;

                case MSG_GAIN_CHANGED:
                    view.onGainChanged();
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    };

    @Override
    public void switchToMainVolume() {
        volumeControlManager = mainVolumeControl;
        uiHandler.sendEmptyMessage(MSG_VOLUME_CHANGED);
    }

    @Override
    public void switchToSubVolume() {
        volumeControlManager = subVolumeControl;
        uiHandler.sendEmptyMessage(MSG_VOLUME_CHANGED);
    }

    @Override
    public boolean isMainVolumeFocus() {
        // Returns false before any switch, because the field is still null and instanceof is false
        // for null.
        return volumeControlManager instanceof MainVolumeControl;
    }

    @Override
    public void setMute(boolean isMute) {
        volumeControlManager.setMute(isMute);
    }

    @Override
    public void adjustGain(int gainSteps) {
        volumeControlManager.adjustGain(gainSteps);

        uiHandler.sendEmptyMessage(MSG_GAIN_CHANGED);
    }

    @Override
    public void setGain(int gain) {
        volumeControlManager.setGain(gain);
    }

    @Override
    public int getCurrentGain() {
        return volumeControlManager.getCurrentGain();
    }

    @Override
    public int getGainByPercentage(int percentage) {
        return volumeControlManager.getGainByPercentage(percentage);
    }

    @Override
    public int getPercentageByGain(int gain) {
        return volumeControlManager.getPercentageByGain(gain);
    }

    /**
     * Reads the main control directly, whichever control is active.
     */
    @Override
    public int getMainVolumeGain() {
        return mainVolumeControl.getCurrentGain();

    }

    @Override
    public int getSubVolumeGain() {
        return subVolumeControl.getCurrentGain();

    }
}
