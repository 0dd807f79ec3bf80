/*
 * A channel strip that shows one channel's name, phase, gain, mute state and input selection, and
 * reports user edits through OnChannelChangeListener. setChannelValue fills it from a Channel, and
 * setChannelInput fills it from an input bitmask. User actions write into that same Channel object
 * and report it with a flag, each followed by selectIndex so the listener can mark this strip as
 * selected. Gain is kept between -60 and 0 and shown on the seek bar offset by 60. The listener,
 * the Channel and the input states must be set before the user touches the strip, because the
 * handlers use them directly.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.GsoundApplication;
import com.cyvotra.gsound.entity.Channel;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.utils.ByteUtils;
import com.cyvotra.gsound.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通道控制
 */
public class ChannelView extends FrameLayout {

    private static final String TAG = "ChannelView";
    /**
     * Last gain applied through notifyGain. The typed-gain path compares against it and skips
     * values that did not change.
     */
    private int channelGain = 0;
    /**
     * True when muted. The mute checkbox shows the opposite, so checked means sound on.
     */
    private boolean isMute = false;
    private TextView outputNameBtn;
    private TextView chNameText;
    private TextView angleText;
    private TextView channelGainEdit;
    private SeekBar gainSeekBar;
    private CheckBox sourceVoiceImage;

    /**
     * Six input boxes. The change listener parses each box's tag as its index, and setChannelInput
     * addresses them by list position.
     */
    private List<CheckBox> inputCheckList;

    //所有控件的上层布局
    private View container;
    private Context mContext;
    private LinearLayout inLayout;

    private boolean isOutputLock = true;
    private OnChannelChangeListener onChannelChangeListener;

    /**
     * Index sent back with every listener call; set by setChannelValue.
     */
    private int channelIndex;
    /**
     * The caller's Channel, held by reference, so phase, mute and gain edits land in the caller's
     * object before the listener is told.
     */
    private Channel channel;

    /**
     * Debounces seek bar moves. The no-argument Handler attaches to the constructing thread's
     * Looper.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = null;

    /**
     * Output value from setOutputNameText, passed as outIndex with each selectIndex.
     */
    private int currOutput;

    /**
     * Input bits from ByteUtils.intToBinaryArray. Checkbox i maps to entry 7 - i, so the array
     * needs at least eight entries.
     */
    private int[] states;


    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            Object tag = compoundButton.getTag();
            int index = -1;
            if (tag != null) {
                index = Integer.valueOf(tag.toString());
            }
            // Skips events that already match the stored bit. This silences the events fired by
            // setChannelInput's own setChecked calls, so the listener hears only changes the user
            // makes.
            if ((checked ? 1 : 0) != states[7 - index]) {
                LogUtil.d(TAG, "index=" + index + ",states[7-index]=" + states[7 - index] + ",isChecked=" + checked);
                // Example: checking box 2 sets states[5] to 1. The whole array is then packed back
                // into an int and sent.
                states[7 - index] = checked ? 1 : 0;
                onChannelChangeListener.inputStateChange(channelIndex, ByteUtils.binaryArrayToInt(states));
                onChannelChangeListener.selectIndex(channelIndex, currOutput);
            }
        }
    };


    private View.OnClickListener angleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView mTextView = (TextView) view;
            String angleString = mTextView.getText().toString();
            // The displayed text holds the phase state: the 0° text flips to 180° with phase 1,
            // and any other text flips to 0° with phase 0.
            if (mContext.getString(R.string.angle_degree_0).equals(angleString)) {
                mTextView.setText(mContext.getString(R.string.angle_degree_180));
                channel.phase = 1;
            } else {
                mTextView.setText(mContext.getString(R.string.angle_degree_0));
                channel.phase = 0;
            }
            onChannelChangeListener.channelChange(channelIndex, channel, OnChannelChangeListener.FLAG_PHASE_CHANGED);
            onChannelChangeListener.selectIndex(channelIndex, currOutput);
        }
    };

    private String chName;

    public interface OnChannelChangeListener {
        int FLAG_MUTE_CHANGED = 0b01;
        int FLAG_PHASE_CHANGED = 0b10;
        int FLAG_GAIN_CHANGED = 0b100;

        void channelChange(int index, Channel channel, int flag);

        void inputStateChange(int index, int states);

        void freqNameClick(int index);

        void selectIndex(int index, int outIndex);
    }

    public ChannelView(@NonNull Context context) {
        this(context, null);
    }

    public ChannelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the channel name from the first attribute of the channel_view styleable. It then finds
     * the views, wires their listeners and applies the name and lock, in that order, because the
     * later steps use views found in initView.
     */
    public ChannelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.channel_view, defStyleAttr, 0);
        chName = mTypedArray.getString(0);
        mTypedArray.recycle();
        mContext = context;
        initView();
        initEvent();
        initValue();
    }

    private void initView() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout.
        LayoutInflater.from(mContext).inflate(R.layout.channel_ch_set, this, true);
        container = findViewById(R.id.container);
        chNameText = (TextView) findViewById(R.id.chNameText);
        angleText = (TextView) findViewById(R.id.angleText);
        inLayout = (LinearLayout) findViewById(R.id.inLayout);
        outputNameBtn = (TextView) findViewById(R.id.outputNameBtn);
        channelGainEdit = (TextView) findViewById(R.id.channelGainEdit);
        gainSeekBar = (SeekBar) findViewById(R.id.gainSeekBar);
        sourceVoiceImage = (CheckBox) findViewById(R.id.sourceVoiceImage);

        inputCheckList = new ArrayList<>();

        // This order fixes which box setChannelInput treats as input i.
        inputCheckList.add((CheckBox) findViewById(R.id.inputCheckBox1));
        inputCheckList.add((CheckBox) findViewById(R.id.inputCheckBox2));
        inputCheckList.add((CheckBox) findViewById(R.id.inputCheckBox3));
        inputCheckList.add((CheckBox) findViewById(R.id.inputCheckBox4));
        inputCheckList.add((CheckBox) findViewById(R.id.inputCheckBox5));
        inputCheckList.add((CheckBox) findViewById(R.id.inputCheckBox6));
    }

    private void initEvent() {
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChannelChangeListener.selectIndex(channelIndex, currOutput);
            }
        });

        //相位
        angleText.setOnClickListener(angleClickListener);

        gainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Only drags by the user are sent. notifyGain's setProgress arrives with fromUser
                // false, so it does not loop back into notifyGain.
                if (fromUser) {
                    // Each move cancels the pending post, so a position is sent only if no newer
                    // move arrives within 20 ms.
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                    }

                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Progress is gain plus 60, so progress 45 is sent as gain -15.
                            notifyGain(progress - 60, true);
                        }
                    };

                    mHandler.postDelayed(mRunnable, 20);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sourceVoiceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag instead of reading the box. The box is then set to the
                // opposite of isMute, overriding whatever state the click left it in.
                ChannelView.this.isMute = !isMute;
                sourceVoiceImage.setChecked(!isMute);//图片刷新
                channel.mute = isMute ? 1 : 0;
                onChannelChangeListener.channelChange(channelIndex, channel, OnChannelChangeListener.FLAG_MUTE_CHANGED);
                onChannelChangeListener.selectIndex(channelIndex, currOutput);
            }
        });

        for (CheckBox checkBox : inputCheckList) {
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }

        // Done on the keyboard commits the typed gain.
        channelGainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Commits on any editor action. Returning false lets the default action, such as
                // closing the keyboard, still run.
                handleGainChanged(true);
                return false;
            }
        });

        outputNameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChannelChangeListener.freqNameClick(channelIndex);
                onChannelChangeListener.selectIndex(channelIndex, currOutput);
            }
        });
    }

    //软键盘消失后，用来处理channel EdiText未点击enter键的情况
    private void handleGainChanged(boolean forceUpdate) {
        // Empty text or a lone minus sign becomes -60 when forced. Unparsable text also becomes
        // -60, and parsed values are clamped to -60..0, so "12" becomes 0 and "-75" becomes -60.
        String gainString = channelGainEdit.getText().toString();
        int gain = 0;
        if (TextUtils.isEmpty(gainString) || "-".equals(gainString)) {
            if (forceUpdate) {
                gain = -60;
            }
        } else {
            try {
                gain = Integer.valueOf(gainString);
            } catch (Exception e) {
                gain = -60;
            }
            if (gain < -60) {
                gain = -60;
            }
            if (gain > 0) {
                gain = 0;
            }
        }

        // Both callers pass true, so the text is always rewritten to the clamped value. The
        // listener hears about it only when the value differs from channelGain.
        if (forceUpdate) {
            channelGainEdit.setText(String.valueOf(gain));
            if (channelGain != gain) {
                notifyGain(gain, true);
            }
        }
    }

    private void initValue() {
        chNameText.setText(chName);
        // Views start as the profile's lock, which the page's Lock box shows.
        setOutputLock(ProfileManager.getInstance().isLockEnable());
    }

    /**
     * freq is kept as currOutput and returned as outIndex in every selectIndex call.
     */
    public void setOutputNameText(String name, int freq) {
        outputNameBtn.setText(name);
        currOutput = freq;
    }

    public void setOnChannelChangeListener(OnChannelChangeListener listener) {
        onChannelChangeListener = listener;
    }

    /**
     * Fills the strip without reporting each part. notifyGain with false updates the seek bar, the
     * text and channel.gain silently. When needCallback is true, one channelChange is sent with
     * flag 0xFF, which covers the mute, phase and gain bits together.
     */
    public void setChannelValue(int index, Channel channel, boolean needCallback) {
        channelIndex = index;
        this.channel = channel;
        //相位
        setPhase(channel.phase);
        // 增益
        notifyGain((int) channel.gain, false);
        // 静音
        isMute = channel.mute == 1;
        sourceVoiceImage.setChecked(!isMute);//图片刷新
        if (needCallback) {
            onChannelChangeListener.channelChange(index, channel, 0xFF);
        }

        // With mixer support the input boxes are hidden but keep their layout space, because
        // INVISIBLE, unlike GONE, still reserves room.
        if (ProfileManager.getInstance().SUPPORT_MIXER) {
            inLayout.setVisibility(View.INVISIBLE);
        } else {
            inLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setPhase(int phase) {
        if (phase == 0) {
            angleText.setText(mContext.getString(R.string.angle_degree_0));
        } else {
            angleText.setText(mContext.getString(R.string.angle_degree_180));
        }
    }

    public void setChannelInput(int inputState) {
        // states is stored before any setChecked, because setChecked fires checkedChangeListener,
        // which reads states and stays silent when a box already matches its bit.
        states = ByteUtils.intToBinaryArray(inputState);
        LogUtil.d(TAG, "setInputState: inputState=" + inputState + ",states = " + Arrays.toString(states));
        byte curSource = ProfileManager.getInstance().getCurrentSource();
        int inputChannelCount = ProfileManager.getInstance().getCurrentSourceChannelSize(curSource);
        int checkBoxCount = inputCheckList.size();
        boolean checked = false;
        for (int i = 0; i < checkBoxCount; i++) {
            // Only as many boxes as the current source has channels are shown. Example: a
            // four-channel source shows boxes 0 to 3, checked from states[7] down to states[4],
            // and hides boxes 4 and 5.
            if (i < inputChannelCount) {
                inputCheckList.get(i).setVisibility(View.VISIBLE);
                checked = states[7 - i] > 0;
                inputCheckList.get(i).setChecked(checked);
            } else {
                inputCheckList.get(i).setVisibility(View.INVISIBLE);
            }
        }

        for (int i = 0; i < inputCheckList.size(); i++) {
        }
    }

    /**
     * Keeps channelGain, the seek bar, the text and channel.gain in step. Gain -20 sets progress
     * 40. With needCallback true it reports FLAG_GAIN_CHANGED and then selectIndex.
     */
    private void notifyGain(int gain, boolean needCallback) {
        channelGain = gain;
        LogUtil.d(TAG, "notifyGain：channelGain=" + channelGain);
        gainSeekBar.setProgress(gain + 60);
        channelGainEdit.setText(String.valueOf(gain));
        channel.gain = gain;
        //切换同步
        if (needCallback) {
            onChannelChangeListener.channelChange(channelIndex, channel, OnChannelChangeListener.FLAG_GAIN_CHANGED);
            onChannelChangeListener.selectIndex(channelIndex, currOutput);
        }

    }

    /**
     * Locking greys out the output button and disables it; unlocking enables it. Only the text
     * colour and arrow icon differ between the one named customer value and all others.
     */
    public void setOutputLock(boolean lock) {
        isOutputLock = lock;
        if (GsoundApplication.mCustomer.equals("audiodynamics")) {
            if (isOutputLock) {
                outputNameBtn.setTextColor(getResources().getColor(R.color.appSubColor));
                outputNameBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_gray, 0);
                outputNameBtn.setClickable(false);
                outputNameBtn.setEnabled(false);
            } else {
                outputNameBtn.setTextColor(getResources().getColor(R.color.white));
                outputNameBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_white, 0);
                outputNameBtn.setClickable(true);
                outputNameBtn.setEnabled(true);
            }
        } else {
            if (isOutputLock) {
                outputNameBtn.setTextColor(getResources().getColor(R.color.appSubColor));
                outputNameBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_gray, 0);
                outputNameBtn.setClickable(false);
                outputNameBtn.setEnabled(false);
            } else {
                outputNameBtn.setTextColor(getResources().getColor(R.color.main_color));
                outputNameBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down, 0);
                outputNameBtn.setClickable(true);
                outputNameBtn.setEnabled(true);
            }
        }
    }

    /**
     * Swaps the frame background to show whether this strip is the selected one.
     */
    public void setContainerSelected(boolean selected) {
        if (selected) {
            container.setBackgroundResource(R.drawable.shape_channel_ch_layout_active);
        } else {
            container.setBackgroundResource(R.drawable.shape_channel_ch_layout_bg);
        }
    }

    /**
     * Focus is cleared first, then the typed value is committed. The text is rewritten to the
     * clamped value even if unchanged, but the listener hears only a changed gain.
     */
    public void onSoftKeyBoardHide() {
        channelGainEdit.clearFocus();
        handleGainChanged(true);
    }


}
