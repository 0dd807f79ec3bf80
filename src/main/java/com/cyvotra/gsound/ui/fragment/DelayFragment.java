/*
 * Shows the delay of each mapped output channel and lets the user edit one delay in
 * DelayEqControlDialog. The views are collected once into lists that share one order, so index k
 * in each list belongs to output slot k + 1. On each resume, initDelay shows only the slots that
 * ProfileManager maps a channel to. Each of those slots is labelled with the channel number and
 * its delay in the selected unit. Clicking a slot opens the dialog for the channel mapped to it;
 * dialog changes are written to that Channel, relabelled, and sent for all channels through a
 * Handler that waits 100 ms. The unit buttons change only how delays are displayed, never the
 * stored values.
 */
package com.cyvotra.gsound.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.AppInfo;
import com.cyvotra.gsound.entity.Channel;
import com.cyvotra.gsound.entity.Profile;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.ui.diglog.DelayEqControlDialog;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DelayFragment extends BaseFragment {
    /**
     * 延时单位毫秒
     */
    public static final int MEASURE_UNIT_MS_INDEX = 0;
    /**
     * 延时单位厘米
     */
    public static final int MEASURE_UNIT_CM_INDEX = 1;
    /**
     * 延时单位英寸
     */
    public static final int MEASURE_UNIT_INCH_INDEX = 2;
    private AppInfo appInfo;
    private Profile profile;
    private List<RadioButton> measureUnitList = new ArrayList<>();
    private List<View> measureLineList = new ArrayList<>();
    /**
     * outputNameViewList, outputViewList and delayValueTextList are filled in the same slot order
     * by initView, so code reaches a slot's views with outputStatus - 1 or output - 1 in any of
     * them.
     */
    private List<Button> outputNameViewList = new ArrayList<>();
    private List<View> outputViewList = new ArrayList<>();
    private List<TextView> delayValueTextList = new ArrayList<>();
    private DelayEqControlDialog delayEqControlDialog;
    /**
     * Message what 0 is the only message used; removing and re-posting it turns a burst of dialog
     * changes into one send.
     */
    private Handler mHandler = new DelayValueHandler();

    private View delayBody;
    /**
     * Selects the conversion used by getDelayValueText; only 0, 1 and 2 are accepted by
     * changeMeasure.
     */
    private int currMeasureIndex = MEASURE_UNIT_MS_INDEX;
    /**
     * 选择的通道output变量
     */
    private int output = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_delay, container, false);
        TAG = DelayFragment.class.getSimpleName();
        // initView must run before onActivityCreated, because initEvent attaches listeners to the
        // views and dialog created here.
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEvent();
        // Runs after initEvent. Since currMeasureIndex already equals the index passed,
        // changeMeasure only sets the radio button and underline here; the labels are written by
        // initDelay in onResume.
        initValue();
    }

    private void initView() {
        delayEqControlDialog = new DelayEqControlDialog(getActivity());
        delayBody = rootView.findViewById(R.id.delayBody);

        // The lists are fields of the fragment, so clearing them keeps a second view creation from
        // appending to the views of an earlier one.
        measureUnitList.clear();
        measureUnitList.add((RadioButton) rootView.findViewById(R.id.measureUnit1));
        measureUnitList.add((RadioButton) rootView.findViewById(R.id.measureUnit2));
        measureUnitList.add((RadioButton) rootView.findViewById(R.id.measureUnit3));

        measureLineList.clear();
        measureLineList.add(rootView.findViewById(R.id.measureLine1));
        measureLineList.add(rootView.findViewById(R.id.measureLine2));
        measureLineList.add(rootView.findViewById(R.id.measureLine3));

        outputNameViewList.clear();
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView1));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView2));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView3));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView4));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView5));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView6));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView7));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView8));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView9));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView10));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView11));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView12));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView13));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView14));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView15));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView16));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView17));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView18));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView19));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView20));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView21));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView22));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView23));
        outputNameViewList.add((Button) rootView.findViewById(R.id.outputNameView24));

        outputViewList.clear();
        outputViewList.add(rootView.findViewById(R.id.outputView1));
        outputViewList.add(rootView.findViewById(R.id.outputView2));
        outputViewList.add(rootView.findViewById(R.id.outputView3));
        outputViewList.add(rootView.findViewById(R.id.outputView4));
        outputViewList.add(rootView.findViewById(R.id.outputView5));
        outputViewList.add(rootView.findViewById(R.id.outputView6));
        outputViewList.add(rootView.findViewById(R.id.outputView7));
        outputViewList.add(rootView.findViewById(R.id.outputView8));
        outputViewList.add(rootView.findViewById(R.id.outputView9));
        outputViewList.add(rootView.findViewById(R.id.outputView10));
        outputViewList.add(rootView.findViewById(R.id.outputView11));
        outputViewList.add(rootView.findViewById(R.id.outputView12));
        outputViewList.add(rootView.findViewById(R.id.outputView13));
        outputViewList.add(rootView.findViewById(R.id.outputView14));
        outputViewList.add(rootView.findViewById(R.id.outputView15));
        outputViewList.add(rootView.findViewById(R.id.outputView16));
        outputViewList.add(rootView.findViewById(R.id.outputView17));
        outputViewList.add(rootView.findViewById(R.id.outputView18));
        outputViewList.add(rootView.findViewById(R.id.outputView19));
        outputViewList.add(rootView.findViewById(R.id.outputView20));
        outputViewList.add(rootView.findViewById(R.id.outputView21));
        outputViewList.add(rootView.findViewById(R.id.outputView22));
        outputViewList.add(rootView.findViewById(R.id.outputView23));
        outputViewList.add(rootView.findViewById(R.id.outputView24));

        delayValueTextList.clear();
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText1));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText2));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText3));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText4));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText5));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText6));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText7));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText8));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText9));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText10));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText11));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText12));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText13));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText14));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText15));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText16));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText17));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText18));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText19));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText20));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText21));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText22));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText23));
        delayValueTextList.add((TextView) rootView.findViewById(R.id.delayValueText24));
    }

    private void initEvent() {
        for (RadioButton rb : measureUnitList) {
            rb.setOnClickListener(measureUnitClickListener);
        }
        for (Button viewName : outputNameViewList) {
            viewName.setOnClickListener(speakerImageClickListener);
        }
        delayEqControlDialog.setOnDialogListener(new DelayEqControlDialog.OnDialogListener() {
            @Override
            public void onValueChange(Dialog dialog, int ch, float newDelay) {
                LogUtil.d(TAG, "onValueChange ch=" + ch + ",newDelay=" + newDelay);
                Channel channel = ProfileManager.getInstance().getChannel(ch);
                // The formatted texts are compared, so channel.delay and the label change only
                // when the StringUtils text of the new value differs from that of the stored one.
                String newDelayText = StringUtils.getThreePointFloat(newDelay);
                String oldDelayText = StringUtils.getThreePointFloat(channel.delay);
                if (!newDelayText.equals(oldDelayText)) {
                    channel.delay = newDelay;
                    // The label index comes from the slot that was clicked to open the dialog,
                    // stored in the output field by speakerImageClickListener.
                    delayValueTextList.get(output - 1).setText("CH" + (ch + 1) + "\n" + getDelayValueText(channel.delay));
                }
                // The send is rescheduled even when the value did not change, so it fires 100 ms
                // after the last change reported by the dialog.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 100L);
            }

            @Override
            public void onDialogDismiss(Dialog dialog) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        changeMeasure(currMeasureIndex);
    }

    /**
     * Hides all slots and then, for each output channel i, shows the slot named by its output
     * status (1 to the number of slots) with the label "CH" + (i + 1) and its delay. A status of 0
     * or out of range leaves that channel hidden. If two channels report the same status, the
     * later channel's label is the one shown.
     */
    public void initDelay() {
        LogUtil.d(TAG, "initDelay");
        for (int i = 0; i < outputNameViewList.size(); i++) {
            outputViewList.get(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; ++i) {
            int outputStatus = ProfileManager.getInstance().getChannelOutputStatus(i);
            if (outputStatus > 0 && outputStatus <= outputNameViewList.size()) {
                outputViewList.get(outputStatus - 1).setVisibility(View.VISIBLE);
                Channel channel = ProfileManager.getInstance().getChannel(i);
                delayValueTextList.get(outputStatus - 1).setText("CH" + (i + 1) + "\n" + getDelayValueText(channel.delay));
            }
        }
    }

    //获取延时值
    private String getDelayValueText(float delayValue) {
        String delayValueText = StringUtils.getThreePointFloat(delayValue);
        switch (currMeasureIndex) {
            case MEASURE_UNIT_MS_INDEX:
                delayValueText = StringUtils.getThreePointFloat(delayValue);
                break;
            case MEASURE_UNIT_CM_INDEX:
                // 厘米：*34.6
                delayValueText = Math.round(delayValue * 34.6f) + "";
                break;
            case MEASURE_UNIT_INCH_INDEX:
                // 英寸：*13.6
                delayValueText = Math.round(delayValue * 13.599999f) + "";
                break;
        }
        LogUtil.e(TAG, "getDelayValueText delayText=" + delayValueText);
        return delayValueText;
    }

    //点击扬声器图标图标
    private View.OnClickListener speakerImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag holds its 1-based slot number; with no tag, output stays -1 and the
            // click is ignored.
            Object tag = v.getTag();
            int output = -1;
            if (tag != null) {
                output = Integer.valueOf(tag.toString());
            }
            if (output > 0 && output <= outputNameViewList.size()) {
                DelayFragment.this.output = output;
                LogUtil.d(TAG, "选择的通道output=" + output);
                // If no channel maps to the slot, ch stays 0 and the current channel index is left
                // unchanged. Otherwise the first matching channel is used and is made current in
                // ProfileManager.
                int ch = 0;
                for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
                    if (DelayFragment.this.output == ProfileManager.getInstance().getChannelOutputStatus(i)) {
                        ch = i;
                        ProfileManager.getInstance().setCurrentChannelIndex(i);
                        break;
                    }
                }
                //从Profile实例中获取数据设置到弹框中
                delayEqControlDialog.setDialogDataDelay(currMeasureIndex, ch, ProfileManager.getInstance().getChannel(ch).delay);
                delayEqControlDialog.show();
            }
        }
    };

    //点击单位（毫秒，厘米，英寸）
    private View.OnClickListener measureUnitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.measureUnit1:
                    changeMeasure(MEASURE_UNIT_MS_INDEX);
                    break;
                case R.id.measureUnit2:
                    changeMeasure(MEASURE_UNIT_CM_INDEX);
                    break;
                case R.id.measureUnit3:
                    changeMeasure(MEASURE_UNIT_INCH_INDEX);
                    break;
            }
        }
    };


    /**
     * Out-of-range indexes are ignored. The radio buttons and underlines are always reset to the
     * given index, but the labels are rewritten only when the unit actually changes, and only for
     * channels that are mapped to a slot.
     */
    private void changeMeasure(int index) {
        if (index < 0 || index > 2) {
            return;
        }
        for (RadioButton rb : measureUnitList) {
            rb.setChecked(false);
        }
        measureUnitList.get(index).setChecked(true);
        for (View line : measureLineList) {
            line.setVisibility(View.INVISIBLE);
        }
        measureLineList.get(index).setVisibility(View.VISIBLE);
        if (index != currMeasureIndex) {
            currMeasureIndex = index;
            for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; ++i) {
                int outputStatus = ProfileManager.getInstance().getChannelOutputStatus(i);
                if (outputStatus > 0 && outputStatus <= outputNameViewList.size()) {
                    Channel channel = ProfileManager.getInstance().getChannel(i);
                    delayValueTextList.get(outputStatus - 1).setText("CH" + (i + 1) + "\n" + getDelayValueText(channel.delay));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // callOnClick runs the OnClickListener attached to delayBody directly, without a click
        // sound.
        delayBody.callOnClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visible slots and labels are rebuilt from ProfileManager on every resume, so they
        // show its state at that moment.
        initDelay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSoftKeyBoardHide() {

    }

    /**
     * Handles every message, whatever its what, by taking a snapshot of all output channel delays
     * in channel order. It sends them as one update covering channels 0 to OUT_CHANNEL_NUMBER - 1.
     */
    class DelayValueHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            float[] channelDelay = new float[ProfileManager.getInstance().OUT_CHANNEL_NUMBER];
            for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; ++i) {
                channelDelay[i] = ProfileManager.getInstance().getChannel(i).delay;
            }
            LogUtil.d(TAG, "channelDelay array:" + Arrays.toString(channelDelay));
            SendManager.getInstance().updateChannelDelay(0, ProfileManager.getInstance().OUT_CHANNEL_NUMBER - 1, channelDelay);
        }
    }
}
