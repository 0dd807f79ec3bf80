/*
 * Shows up to ten output-channel strips and keeps them, the shared ProfileManager state and the
 * device in step. Each user edit follows one path: the profile is changed first, the affected
 * strips are redrawn from it, and SendManager sends the new values. Empty and reset do this for
 * every channel at once. Views are found in onCreateView and listeners are installed in
 * onActivityCreated. refreshUI then rebuilds names, values and the lock box from the profile on
 * every onResume, and EventBus is registered between onStart and onStop so that update and
 * Bluetooth error events close the progress indicator.
 */
package com.cyvotra.gsound.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Channel;
import com.cyvotra.gsound.entity.Crossover;
import com.cyvotra.gsound.event.BluetoothExceptionEvent;
import com.cyvotra.gsound.event.ChannelUpdateEvent;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.ui.view.ChannelView;
import com.cyvotra.gsound.ui.view.SelectOutputNameView;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.FastClickHelper;
import com.cyvotra.gsound.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Display names indexed by output status number; they are loaded in onCreateView before
     * initView reads them.
     */
    private String[] outputNameArray;

    private SelectOutputNameView selectOutputView;

    /**
     * Ten channel strips in layout order, so list position equals channel index everywhere in this
     * class; the list is cleared in initView so a recreated view does not append a second set.
     */
    private List<ChannelView> channelViewList = new ArrayList<ChannelView>();

    private CheckBox lockOutputBtn;
    private Button resetOutputBtn;
    private Button emptyOutputBtn;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initView, which indexes this array by each channel's output status.
        outputNameArray = getResources().getStringArray(R.array.output_name_array);
        rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        TAG = ChannelFragment.class.getSimpleName();
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are installed here, after onCreateView has found selectOutputView and
        // lockOutputBtn, so neither is null.
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume() isOutputLock=" + ProfileManager.getInstance().isLockEnable());
        // Redraws everything from the profile, so changes made on other screens while this one was
        // paused appear on return.
        refreshUI();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Tells every strip the keyboard is gone so that an edit in progress is finished before
        // the fragment leaves the screen.
        onSoftKeyBoardHide();
    }

    @Override
    public void onSoftKeyBoardHide() {
        for (int i = 0; i < channelViewList.size(); i ++) {
            channelViewList.get(i).onSoftKeyBoardHide();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 1000 ms of the last accepted one are dropped, so one quick double tap
        // cannot empty or reset and send everything twice.
        if (FastClickHelper.isFastClick(1000)) {
            LogUtil.d(TAG, "click is too frequently");
            return;
        }
        switch (v.getId()) {
            case R.id.emptyOutputBtn:
                // Empty and reset are refused while the output lock is on. The order matters: the
                // profile is changed and redrawn, the whole range 0 to OUT_CHANNEL_NUMBER - 1 gets
                // its channel types, then each channel gets its filter read back from the profile.
                if (!ProfileManager.getInstance().isLockEnable()) {
                    ProfileManager.getInstance().emptyAllChannel();
                    refreshUI();
                    SendManager.getInstance().setChannelType(0, ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1,
                            ProfileManager.getInstance().getOutputs());
                    for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
                        SendManager.getInstance().updateChannelFilter(i, ProfileManager.getInstance().getChannelList().get(i));
                    }
                }
                break;
            case R.id.resetOutputBtn:
                // Same sequence as empty, using the profile's reset values instead of emptied
                // ones.
                if (!ProfileManager.getInstance().isLockEnable()) {
                    ProfileManager.getInstance().resetAllChannel();
                    refreshUI();
                    SendManager.getInstance().setChannelType(0, ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1, ProfileManager.getInstance().getOutputs());
                    for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
                        SendManager.getInstance().updateChannelFilter(i, ProfileManager.getInstance().getChannelList().get(i));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        selectOutputView = rootView.findViewById(R.id.selectOutputView);
        emptyOutputBtn = rootView.findViewById(R.id.emptyOutputBtn);
        emptyOutputBtn.setOnClickListener(this);
        resetOutputBtn = rootView.findViewById(R.id.resetOutputBtn);
        resetOutputBtn.setOnClickListener(this);
        lockOutputBtn = rootView.findViewById(R.id.lockOutputBtn);

        channelViewList.clear();
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView1));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView2));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView3));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView4));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView5));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView6));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView7));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView8));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView9));
        channelViewList.add((ChannelView) rootView.findViewById(R.id.channelChSetView10));

        // Only strips below OUT_CHANNEL_NUMBER get an output name now; every strip gets both
        // listeners, and initChannel later decides which strips are shown.
        for (int i = 0; i < channelViewList.size(); i++) {
            ChannelView channelView = channelViewList.get(i);
            if (i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER) {
                int channelOutputStatus = ProfileManager.getInstance().getChannelOutputStatus(i);
                channelView.setOutputNameText(outputNameArray[channelOutputStatus], channelOutputStatus);
            }
            channelView.setOnChannelChangeListener(onChannelChangeListener);
            channelView.setOnClickListener(onChannelViewClickListener);
        }
    }

    /**
     * Tapping a strip closes the keyboard both inside the strips and for the fragment.
     */
    private View.OnClickListener onChannelViewClickListener = v -> {
        onSoftKeyBoardHide();
        hideSoftKeyBoard();
    };
    private ChannelView.OnChannelChangeListener onChannelChangeListener = new ChannelView.OnChannelChangeListener() {

        // Called by a strip after it has changed channel ch, with updateFlag bits naming what
        // changed. A gain change is first spread in the profile and on screen to the paired
        // subwoofer output and to linked channels, then one command for ch alone is sent.
        @Override
        public void channelChange(int ch, Channel channel, int updateFlag) {
            // flag 4: trim gain changed; output status 22/23: subwoofer outputs sharing one volume
            if ((updateFlag & FLAG_GAIN_CHANGED) != 0
                    && (ProfileManager.getInstance().getChannelOutputStatus(ch) == 22
                    || ProfileManager.getInstance().getChannelOutputStatus(ch) == 23)
            ) {
                ProfileManager.getInstance().setSubVolume((byte) channel.gain);
                // Two slots for subwoofer channel indices, filled in channel order by the loop
                // below; -1 marks a slot that stayed unused.
                int[] allSubChannel = new int[]{-1, -1};
                int index = 0;
                for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
                    if (ProfileManager.getInstance().getChannelOutputStatus(i) == 22
                            || ProfileManager.getInstance().getChannelOutputStatus(i) == 23
                    ) {
                        allSubChannel[index] = i;
                        index++;
                    }
                }
                for (int sub : allSubChannel) {
                    // The edited channel already holds the new gain, so only the other subwoofer
                    // channel is copied and its strip redrawn.
                    if (sub != ch && sub != -1) {
                        ProfileManager.getInstance().getChannel(sub).gain = channel.gain;
                        channelViewList.get(sub).setChannelValue(sub, ProfileManager.getInstance().getChannel(sub), false);
                    }
                }
                ProfileManager.getInstance().setSubVolume((byte) channel.gain);
            }


            if ((updateFlag & FLAG_GAIN_CHANGED) != 0
                    && ProfileManager.getInstance().isLinkEnable()
            ) {
                // The link group is taken from the profile's current channel index, not from ch,
                // and gain is copied only when ch belongs to that group. Example: group {2, 3},
                // channel 2 set to gain 5 gives channel 3 gain 5 and a redrawn strip 3.
                int linkChannel[] = ProfileManager.getInstance()
                        .getLinkChannelArray(ProfileManager.getInstance().getCurrentChannelIndex());
                if (AppUtils.searchInArray(linkChannel, ch) != -1) {
                    float gain = ProfileManager.getInstance().getChannel(ch).gain;
                    for (int channelIndex : linkChannel) {
                        if (channelIndex != ch && channelIndex != -1) {
                            ProfileManager.getInstance().getChannel(channelIndex).gain = gain;
                            channelViewList.get(channelIndex)
                                    .setChannelValue(channelIndex, ProfileManager.getInstance().getChannel(channelIndex), false);
                        }
                    }
                }
            }

            // Single-element arrays, because each command below covers only the range ch to ch.
            byte[] gains = new byte[1];
            byte[] mutes = new byte[1];
            byte[] phases = new byte[1];
            // Gain is sent negated: a stored gain of 6 goes out as the byte -6.
            gains[0] = (byte) (0 - ProfileManager.getInstance().getChannel(ch).gain);
            mutes[0] = (byte) ProfileManager.getInstance().getChannel(ch).mute;
            phases[0] = (byte) ProfileManager.getInstance().getChannel(ch).phase;
            LogUtil.d("channelChange", "gains :" + Arrays.toString(gains) + ", mutes :" + Arrays.toString(mutes) + ", phases :" + Arrays.toString(phases));
            // flags: 4 = trim gain, 1 = mute, 2 = phase
            if ((updateFlag & FLAG_GAIN_CHANGED) != 0) {
                SendManager.getInstance().updateChannelTrimGain(ch, ch, gains);
            } else if ((updateFlag & FLAG_MUTE_CHANGED) != 0) {
                SendManager.getInstance().updateChannelMute(ch, ch, mutes);
            } else if ((updateFlag & FLAG_PHASE_CHANGED) != 0) {
                SendManager.getInstance().updateChannelPhase(ch, ch, phases);
            }
        }

        @Override
        public void inputStateChange(int ch, int inputState) {
            LogUtil.d(TAG, "input state changed : ch = " + ch + ", state :" + inputState);
            // Input state is kept per source, so it is written under the current source in the
            // profile and then sent for that same source.
            ProfileManager.getInstance().updateInputItemsBySourceIndex(ProfileManager.getInstance().getCurrentSource(), ch, inputState);
            SendManager.getInstance()
                    .updateChannelInputState(ProfileManager.getInstance().getCurrentSource(), ch, inputState);
        }

        @Override
        public void freqNameClick(int ch) {
            // Opens the output picker for ch; the chosen output comes back through the listener
            // set in initEvent.
            selectOutputView.show(ch);
        }

        @Override
        public void selectIndex(int ch, int outputIndex) {
            LogUtil.d(TAG, "selectIndex 选择了通道:output=" + outputIndex);
            // Afterwards exactly one strip, ch, is marked selected and becomes the current
            // channel; outputIndex is only logged.
            for (int i = 0; i < channelViewList.size(); i++) {
                channelViewList.get(i).setContainerSelected(false);
            }
            ProfileManager.getInstance().setCurrentChannelIndex(ch);
            channelViewList.get(ch).setContainerSelected(true);
        }
    };

    public void refreshUI() {

        // Loops only over active channels, reading each name by that channel's output status.
        for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
            int channelOutputStatus = ProfileManager.getInstance().getChannelOutputStatus(i);
            ChannelView channelView = channelViewList.get(i);
            channelView.setOutputNameText(outputNameArray[channelOutputStatus], channelOutputStatus);
        }

        // Values and input states come after the names; initChannel also hides strips beyond the
        // channel count.
        initChannel();

        // setChecked calls the checked-change listener from initEvent when the state differs,
        // which stores and sends the lock status again.
        lockOutputBtn.setChecked(ProfileManager.getInstance().isLockEnable());
    }

    private void initEvent() {
        // Runs when the picker returns an output for a channel. The name and current channel are
        // always updated. Profile, filter, mute and channel types change only when the output
        // really differs, and the delay, equalizer and crossover screens are refreshed in either
        // case.
        selectOutputView.setOnOutputChangedListener((channelIndex, outputIndex) -> {
            LogUtil.d(TAG, "selectOutput 选择了通道ch:" + channelIndex + ",output = " + outputIndex);
            channelViewList.get(channelIndex).setOutputNameText(outputNameArray[outputIndex], outputIndex);
            ProfileManager.getInstance().setCurrentChannelIndex(channelIndex);
            if (outputIndex != ProfileManager.getInstance().getChannelOutputStatus(channelIndex)) {
                ProfileManager.getInstance().setChannelOutputStatus(channelIndex, outputIndex);
                Channel channel = ProfileManager.getInstance().getChannel(channelIndex);
                // A new output loads that output's default crossover, which is then sent as the
                // channel's filter.
                if (outputIndex >=0) {
                    channel.crossover.updateTo(Crossover.getCrossoverByOutput(outputIndex));
                }

                SendManager.getInstance().updateChannelFilter(channelIndex, channel);

                // output 0 mutes the channel
                if (outputIndex == 0) {
                    ProfileManager.getInstance().getChannel(channelIndex).mute = 1;
                    // Mute is sent for the whole channel range, so the array holds every channel's
                    // mute value, not just this one.
                    byte[] mutes = new byte[ProfileManager.getInstance().OUT_CHANNEL_NUMBER];
                    for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
                        mutes[i] = (byte) ProfileManager.getInstance().getChannel(i).mute;
                    }
                    SendManager.getInstance().updateChannelMute(0,
                            ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1, mutes);
                    channelViewList.get(channelIndex).setChannelValue(channelIndex, channel, false);
                }

                // Channel types are resent last, after filter and mute, from the profile's full
                // output list.
                SendManager.getInstance().setChannelType(0, ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1
                        , ProfileManager.getInstance().getOutputs());
            }

            MainActivity.refreshDelay();
            MainActivity.refreshEqualizer();
            MainActivity.refreshCrossover();
        });
        lockOutputBtn.setOnCheckedChangeListener((button, isChecked) -> {
            // Stores the lock, locks or unlocks every strip, then sends 1 for locked and 0 for
            // unlocked.
            ProfileManager.getInstance().receiveLockStatus(isChecked);
            for (ChannelView channelView : channelViewList) {
                channelView.setOutputLock(isChecked);
            }
            SendManager.getInstance().setLockStatus(isChecked ? (byte) 1 : (byte) 0);

            // Unlocking also turns channel linking off, sending a link status of 0 with an empty
            // group.
            if (ProfileManager.getInstance().isLinkEnable() && !isChecked) {
                ProfileManager.getInstance().receiveLinkStatus(false);
                byte[][] group = new byte[][]{};
                SendManager.getInstance().setLinkStatus(0, (byte) 0, 0, group);
            }
        });
    }

    /**
     * Shows the first OUT_CHANNEL_NUMBER strips with the profile's values and input states and
     * hides the rest.
     */
    public void initChannel() {
        ProfileManager profile = ProfileManager.getInstance();
        LogUtil.e(TAG, "channel input status :" + profile.getCurrentSource());
        // Input states for the current source, read below by channel index, so the list needs one
        // entry per active channel.
        List<Integer> inputState = profile.getInputItemsBySource(profile.getCurrentSource());
        LogUtil.d(TAG, "channel input status :" + Arrays.toString(inputState.toArray()));
        for (int i = 0; i < channelViewList.size(); i++) {
            if (i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER) {
                ChannelView channelView = channelViewList.get(i);
                channelView.setVisibility(View.VISIBLE);
                channelView.setChannelValue(i, ProfileManager.getInstance().getChannel(i), false);
                int state = inputState.get(i);
                LogUtil.d(TAG, "channel :" + i + " state=" + state);
                channelView.setChannelInput(state);
            } else {
                channelViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; either event ends the wait and closes the progress indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelUpdateEvent event) {
        dismissProcess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothExceptionEvent event) {
        dismissProcess();
    }
}
