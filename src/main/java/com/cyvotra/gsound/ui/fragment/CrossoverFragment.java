/*
 * Shows the crossover settings of the output channels in five rows of two channels each, row 1
 * holding channels 0 and 1 through row 5 holding channels 8 and 9. When linking is on, a change to
 * the high-pass or low-pass half of one channel is copied to its linked channels and sent as a
 * link update. Otherwise it is sent for that channel alone. Rows are bound from ProfileManager on
 * every onResume and after each linked edit, and taps outside the fields close the keyboard.
 */
package com.cyvotra.gsound.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Channel;
import com.cyvotra.gsound.entity.Crossover;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.ui.view.CrossoverView;
import com.cyvotra.gsound.utils.LogUtil;

public class CrossoverFragment extends BaseFragment {

    private View crossoverBody;

    /**
     * Each row shows two consecutive channels; how many rows are visible depends on
     * OUT_CHANNEL_NUMBER.
     */
    private CrossoverView crossoverChItem1;
    private CrossoverView crossoverChItem2;
    private CrossoverView crossoverChItem3;
    private CrossoverView crossoverChItem4;
    private CrossoverView crossoverChItem5;
    private EditText currEditText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crossover, container, false);
        TAG = CrossoverFragment.class.getSimpleName();
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are set here, after onCreateView has found the body and rows.
        initEvent();
        initValue();
    }

    private void initView() {
        crossoverBody = rootView.findViewById(R.id.crossoverBody);

        crossoverChItem1 = rootView.findViewById(R.id.crossoverChItem1);
        crossoverChItem2 = rootView.findViewById(R.id.crossoverChItem2);
        crossoverChItem3 = rootView.findViewById(R.id.crossoverChItem3);
        crossoverChItem4 = rootView.findViewById(R.id.crossoverChItem4);
        crossoverChItem5 = rootView.findViewById(R.id.crossoverChItem5);
    }

    private void initEvent() {
        crossoverChItem1.setOnCrossoverChangeListener(crossoverChangeListener);
        crossoverChItem2.setOnCrossoverChangeListener(crossoverChangeListener);
        crossoverChItem3.setOnCrossoverChangeListener(crossoverChangeListener);
        crossoverChItem4.setOnCrossoverChangeListener(crossoverChangeListener);
        crossoverChItem5.setOnCrossoverChangeListener(crossoverChangeListener);

        // The body and every row close the keyboard when tapped.
        crossoverBody.setOnClickListener(onClickListener);

        crossoverChItem1.setOnClickListener(onClickListener);
        crossoverChItem2.setOnClickListener(onClickListener);
        crossoverChItem3.setOnClickListener(onClickListener);
        crossoverChItem4.setOnClickListener(onClickListener);
        crossoverChItem5.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSoftKeyBoardHide();
            hideSoftKeyBoard();
        }
    };

    private CrossoverView.OnCrossoverChangeListener crossoverChangeListener = new CrossoverView.OnCrossoverChangeListener() {
        // Only the changed half is copied: high-pass frequency, slope and type when isHp,
        // otherwise the low-pass ones. Example: channels 0 and 1 are linked and channel 0's HP
        // changes; channel 1 takes the new HP values, keeps its LP, and both channels are sent.
        @Override
        public void hpLpChanged(int ch, boolean isHp, Crossover updatedCrossover) {
            if (ProfileManager.getInstance().isLinkEnable()) {
                int linkArray[] = ProfileManager.getInstance().getLinkChannelArray(ch);
                for (int link : linkArray) {
                    // -1 marks a channel without a link partner.
                    if (link == -1) {
                        continue;
                    }
                    Channel channel = ProfileManager.getInstance().getChannel(link);
                    if (isHp) {
                        channel.crossover.setHPFs(updatedCrossover.getHPFs());
                        channel.crossover.setHPSlope(updatedCrossover.getHPSlope());
                        channel.crossover.setHpType(updatedCrossover.getHPType());
                    } else {
                        channel.crossover.setLPSlope(updatedCrossover.getLPSlope());
                        channel.crossover.setLpType(updatedCrossover.getLPType());
                        channel.crossover.setLPFs(updatedCrossover.getLPFs());
                    }
                }

                // Rows are rebound afterwards so partner channels show the copied values.
                SendManager.getInstance().updateChannelSingleFilterLink(linkArray, isHp);
                initCrossoverView();
            } else {
                // Sends the profile's copy of channel ch, not updatedCrossover.
                SendManager.getInstance().updateChannelSingleFilter(ch, ProfileManager.getInstance().getChannel(ch), isHp);
            }
        }

        @Override
        public void channelClick(int ch) {
            LogUtil.d(TAG, "选择了通道:" + ch);
            // ch becomes the profile's current channel, the same index ChannelFragment reads for
            // its link group.
            ProfileManager.getInstance().setCurrentChannelIndex(ch);
        }

        @Override
        public void needUpdate() {
            // A row asks for an update; only the equalizer screen is refreshed.
            MainActivity.refreshEqualizer();
        }
    };

    private void initValue() {
    }

    /**
     * Rows 1 to 3 always bind channels 0 to 5. With 8 channels row 4 is shown and row 5 hidden,
     * with 10 both are shown, and any other count hides both.
     */
    public void initCrossoverView() {
        ProfileManager profile = ProfileManager.getInstance();
        crossoverChItem1.setCrossover(0, profile.getChannel(0).crossover,
                1, profile.getChannel(1).crossover);
        crossoverChItem2.setCrossover(2, profile.getChannel(2).crossover,
                3, profile.getChannel(3).crossover);
        crossoverChItem3.setCrossover(4, profile.getChannel(4).crossover,
                5, profile.getChannel(5).crossover);
        if (ProfileManager.getInstance().OUT_CHANNEL_NUMBER == 8) {
            crossoverChItem4.setCrossover(6, profile.getChannel(6).crossover,
                    7, profile.getChannel(7).crossover);
            crossoverChItem4.setVisibility(View.VISIBLE);
            crossoverChItem5.setVisibility(View.GONE);
        } else if (ProfileManager.getInstance().OUT_CHANNEL_NUMBER == 10) {
            crossoverChItem4.setCrossover(6, profile.getChannel(6).crossover,
                    7, profile.getChannel(7).crossover);
            crossoverChItem4.setVisibility(View.VISIBLE);

            crossoverChItem5.setCrossover(8, profile.getChannel(8).crossover,
                    9, profile.getChannel(9).crossover);
            crossoverChItem5.setVisibility(View.VISIBLE);
        } else {
            crossoverChItem4.setVisibility(View.GONE);
            crossoverChItem5.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds from the profile so changes made on other screens appear on return.
        initCrossoverView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onSoftKeyBoardHide has an empty body here, so this call and the click listener's call
        // change nothing in the rows.
        onSoftKeyBoardHide();
    }

    @Override
    public void onSoftKeyBoardOpen() {

    }

    @Override
    public void onSoftKeyBoardHide() {
    }
}
