/*
 * Runs an automatic tuning session on an external DSP and plots the per-channel speaker response
 * and EQ curves it returns. A Start click sends a start command with the selected-channel states
 * and the effect mode, then starts a background thread that asks for the device status once per
 * second. Status, spectrum and EQ replies arrive on the main thread through the event bus. Status
 * replies become IrcHandler messages that drive the tip text, progress bar and button state, and
 * they also trigger batched spectrum or EQ reads. Received bands are clamped, stored per channel
 * in Irc objects and redrawn. Volatile flags pause polling while a batch is in flight, and the
 * loop ends on a done, fail or exit status.
 */
package com.cyvotra.gsound.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Eq;
import com.cyvotra.gsound.entity.Irc;
import com.cyvotra.gsound.entity.IrcSpectrum;
import com.cyvotra.gsound.event.IrcStatusEvent;
import com.cyvotra.gsound.manager.EqualizerManager;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.ui.diglog.AppDialog;
import com.cyvotra.gsound.ui.view.EqualizerIRCView;
import com.cyvotra.gsound.utils.ByteUtils;
import com.cyvotra.gsound.utils.DSPConstants;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * frequency response compensation, irc
 */
public class IRCActivity extends BaseActivity {

    private String TAG = IRCActivity.class.getSimpleName();

    private EqualizerIRCView equalizerView;

    /**
     * Filled in index order by initView, so element i belongs to channel i. When there are fewer
     * than 8 outputs, the channel lists hold only 6 entries.
     */
    private List<RadioButton> effectModeBtnList;
    private List<View> ircChLayoutList;
    private List<TextView> ircChBtnList;
    private List<View> ircChLineList;

    private CheckBox spkCurveBtn;
    private CheckBox eqCurveBtn;

    /**
     * chSelected is indexed by channel. chStates holds the same flags in reverse order (channel 0
     * at index 7) and is packed by ByteUtils.binaryArrayToInt into the start command.
     */
    private boolean[] chSelected = {false, false, false, false, false, false, false, false};
    private int[] chStates = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Per-channel text colours and line drawables, applied by setChLayoutSelected when a channel
     * is selected.
     */
    private int[] chTextColorRes = {
            R.color.irc_color_ch1,
            R.color.irc_color_ch2,
            R.color.irc_color_ch3,
            R.color.irc_color_ch4,
            R.color.irc_color_ch5,
            R.color.irc_color_ch6,
            R.color.irc_color_ch7,
            R.color.irc_color_ch8
    };
    private int[] chLineRes = {
            R.drawable.shape_irc_color_ch1,
            R.drawable.shape_irc_color_ch2,
            R.drawable.shape_irc_color_ch3,
            R.drawable.shape_irc_color_ch4,
            R.drawable.shape_irc_color_ch5,
            R.drawable.shape_irc_color_ch6,
            R.drawable.shape_irc_color_ch7,
            R.drawable.shape_irc_color_ch8
    };
    private List<float[]> mDataXList = new ArrayList<>();//curve x should have 8 position for each ch
    private List<float[]> mDataYList = new ArrayList<>();//curve y should have 8 position for each ch
    private List<float[]> mSpkDataXList = new ArrayList<>();//curve x should have 8 position for each ch
    private List<float[]> mSpkDataYList = new ArrayList<>();//curve y should have 8 position for each ch

    /**
     * One EQ Irc and one speaker-spectrum Irc per output channel, rebuilt by initIrcData. The
     * parse methods write into them using the channel byte of each reply.
     */
    private List<Irc> eqList = new ArrayList<>();
    private List<Irc> spklList = new ArrayList<>();




    private TextView startTuningBtn;
    private TextView ircProgressTip;
    private ProgressBar tuningProgressBar;
    private View clickUsedView;
    private int effectModeIndex = 0;
    /**
     * IrcHandler message codes. For most codes arg1 carries the test progress; for WM_MCU_IRC arg1
     * is the device status and arg2 the extra status byte.
     */
    private static final int WM_USER_AUTOCAL_START		= (9);
    private static final int WM_USER_AUTOCAL_OK			= (10);
    private static final int WM_USER_AUTOCAL_FAIL		= (11);
    private static final int WM_USER_AUTOCAL_STOP		= (12);
    private static final int WM_USER_AUTOCAL_PROGRESS	= (13);
    private static final int WM_MCU_IRC = 14;
    private IrcHandler ircHandler;

    /**
     * Set while a batch of spectrum or EQ requests is outstanding, so the polling thread skips
     * status requests. Each flag is cleared 500 ms after the last band of its batch is parsed.
     */
    private volatile boolean isGetSpectrum = false;
    private volatile boolean isGetEq = false;


    private IrcThread ircThread;

    private EqualizerManager equalizerManager = new EqualizerManager();

    /**
     * Set only by WM_USER_AUTOCAL_OK. onBackPressed uses it to decide whether to offer the apply
     * dialog.
     */
    private boolean mAutoCalFinish = false;

    /**
     * When true, the polling loop ends and WM_MCU_IRC messages stop updating the tip. The
     * IrcThread constructor resets it to false.
     */
    private volatile boolean mAutoCalNeedExit = false;
    /**
     * Cleared by a stop click, by the OK, FAIL and STOP messages, and when the polling loop ends.
     * Back navigation is refused while it is set.
     */
    private volatile boolean mAutoCalRuning = false;
    /**
     * The handler sets this on every TEST_DATA_UPDATE status, and parseIrcStatus consumes it on
     * the next such status. As a result, only the first TEST_DATA_UPDATE of a run posts a progress
     * update.
     */
    private boolean enableReadIrcData = false;
    private int mIrcTestProgress;
    private volatile int mIrcStatus = 0;  //current test cmd

    /**
     * initView must run before initEvent and initValue, because both read the view lists it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irc_page);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unregistered in onDestroy; while registered, IrcStatusEvent posts reach onMessageEvent.
        EventBus.getDefault().register(this);
        initView();
        initEvent();
        initValue();
    }

    private void initView() {
        equalizerView = findViewById(R.id.equalizerView);

        effectModeBtnList = new ArrayList<>();
        ircChLayoutList = new ArrayList<>();
        ircChBtnList = new ArrayList<>();
        ircChLineList = new ArrayList<>();

        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn0));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn1));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn2));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn3));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn4));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn5));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn6));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn7));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn8));
        effectModeBtnList.add((RadioButton) findViewById(R.id.effectModeBtn9));

        ircChLayoutList.add(findViewById(R.id.ircChLayout1));
        ircChLayoutList.add(findViewById(R.id.ircChLayout2));
        ircChLayoutList.add(findViewById(R.id.ircChLayout3));
        ircChLayoutList.add(findViewById(R.id.ircChLayout4));
        ircChLayoutList.add(findViewById(R.id.ircChLayout5));
        ircChLayoutList.add(findViewById(R.id.ircChLayout6));
        // Channels 7 and 8 are wired up only for 8-output profiles. Otherwise they are made
        // INVISIBLE, which keeps their space in the layout, and left out of the lists.
        if (ProfileManager.getInstance().OUT_CHANNEL_NUMBER >= 8) {
            ircChLayoutList.add(findViewById(R.id.ircChLayout7));
            ircChLayoutList.add(findViewById(R.id.ircChLayout8));
        } else {
            findViewById(R.id.ircChLayout7).setVisibility(View.INVISIBLE);
            findViewById(R.id.ircChLayout8).setVisibility(View.INVISIBLE);
        }


        ircChBtnList.add((TextView) findViewById(R.id.ircChBtn1));
        ircChBtnList.add((TextView) findViewById(R.id.ircChBtn2));
        ircChBtnList.add((TextView) findViewById(R.id.ircChBtn3));
        ircChBtnList.add((TextView) findViewById(R.id.ircChBtn4));
        ircChBtnList.add((TextView) findViewById(R.id.ircChBtn5));
        ircChBtnList.add((TextView) findViewById(R.id.ircChBtn6));
        if (ProfileManager.getInstance().OUT_CHANNEL_NUMBER >= 8) {
            ircChBtnList.add((TextView) findViewById(R.id.ircChBtn7));
            ircChBtnList.add((TextView) findViewById(R.id.ircChBtn8));
        }

        ircChLineList.add(findViewById(R.id.ircChLine1));
        ircChLineList.add(findViewById(R.id.ircChLine2));
        ircChLineList.add(findViewById(R.id.ircChLine3));
        ircChLineList.add(findViewById(R.id.ircChLine4));
        ircChLineList.add(findViewById(R.id.ircChLine5));
        ircChLineList.add(findViewById(R.id.ircChLine6));
        if (ProfileManager.getInstance().OUT_CHANNEL_NUMBER >= 8) {
            ircChLineList.add(findViewById(R.id.ircChLine7));
            ircChLineList.add(findViewById(R.id.ircChLine8));
        }

        spkCurveBtn = findViewById(R.id.spkCurveBtn);
        eqCurveBtn = findViewById(R.id.eqCurveBtn);

        startTuningBtn = findViewById(R.id.startTuningBtn);
        ircProgressTip = findViewById(R.id.ircProgressTip);
        tuningProgressBar = findViewById(R.id.tuningProgressBar);
        clickUsedView = findViewById(R.id.clickUsedView);


    }

    /**
     * The handler is created here, before any event can post to it. Effect mode 0 is chosen, and
     * every channel starts selected except subwoofer outputs, which stay deselected unless the
     * profile supports subwoofer detection.
     */
    private void initValue() {
        clickUsedView.setVisibility(View.GONE);
        ircHandler = new IrcHandler();

        selectEffectMode(0);

        // Iterates over 6 or 8 channels, depending on how many layouts initView registered.
        for (int i = 0; i < ircChLayoutList.size(); i++) {
            boolean isSubChannel = false;
            // A channel counts as a subwoofer when its output assignment equals any entry of
            // DSPConstants.subOutputs.
            for (int channel : DSPConstants.subOutputs) {
                if (ProfileManager.getInstance().getOutputs()[i] == channel) {
                    isSubChannel = true;
                    break;
                }
            }
            if (ProfileManager.getInstance().SUPPORT_DETECT_SUBWOOFER) {
                isSubChannel = false;
            }

            if (isSubChannel) {
                chSelected[i] = false;
                setChLayoutSelected(i);
            } else {
                chSelected[i] = true;
                setChLayoutSelected(i);
            }
        }


        ircProgressTip.setText("");

        // Must come before updateIRCCurve, which reads eqList and spklList by channel index.
        initIrcData();

        updateIRCCurve();
    }

    /**
     * Builds one EQ Irc and one 121-point speaker Irc per output channel. For example, with 8
     * outputs, channels at index 6 and 7 get 11 EQ bands and the rest get 31; with 6 outputs,
     * every channel gets 31.
     */
    private void initIrcData() {

        eqList.clear();
        spklList.clear();

        // This starting value is overwritten on every loop pass.
        int eqBandnum = 31;

        for (int i = 0; i< ProfileManager.getInstance().OUT_CHANNEL_NUMBER;i++) {
            if (ProfileManager.getInstance().OUT_CHANNEL_NUMBER == 8 &&
                    (i == 6 ||i ==7)) {
                eqBandnum = 11;
            }else {
                eqBandnum = 31;
            }
            Irc eq = new Irc(eqBandnum, true);
            Irc spk = new Irc(121, false);
            eqList.add(eq);
            spklList.add(spk);
        }
    }

    /**
     * Rebuilds four parallel lists with exactly one entry per output channel, so list position
     * always equals channel index in the view. An entry is null when the channel is deselected or
     * its curve checkbox is off.
     */
    private void updateIRCCurve() {

        mDataXList.clear();
        mDataYList.clear();
        mSpkDataXList.clear();
        mSpkDataYList.clear();


        for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
            if (chSelected[i]) {

                if (spkCurveBtn.isChecked()) {

                    // The speaker curve is a direct copy of the stored freq and gain of each
                    // spectrum band.
                    float[] freqArray = new float[spklList.get(i).spkArray.length];
                    float[] gainArray = new float[spklList.get(i).spkArray.length];
                    for(int f =0; f<freqArray.length;f++)
                    {
                        LogUtil.d(TAG,"update spk data at ch("+i
                                +") bandIndex("+f
                                +") freq("+(freqArray[i])
                                +") gain("+(gainArray[i])+")");
                        freqArray[f] = spklList.get(i).spkArray[f].freq;
                        gainArray[f] = spklList.get(i).spkArray[f].gain;
                    }

                    mSpkDataXList.add(freqArray);
                    mSpkDataYList.add(gainArray);

                } else {
                    mSpkDataXList.add(null);
                    mSpkDataYList.add(null);
                }

                if (eqCurveBtn.isChecked()) {
                    // countAxisXY returns two rows; row 0 is used as the x values and row 1 as the
                    // y values of the EQ curve.
                    float[][] temData = equalizerManager.countAxisXY(false, DSPConstants.EQ_POINTER_COUNT, eqList.get(i).eqArray);
                    mDataXList.add(temData[0]);
                    mDataYList.add(temData[1]);

                } else {
                    mDataXList.add(null);
                    mDataYList.add(null);
                }
            } else {
                mDataXList.add(null);
                mDataYList.add(null);
                mSpkDataXList.add(null);
                mSpkDataYList.add(null);
            }
        }
        // Both curve sets are handed to the view on every call, including all-null lists.
        equalizerView.setCurveData(mDataXList, mDataYList);
        equalizerView.setSpkCurveData(mSpkDataXList, mSpkDataYList);
    }

    /**
     * Each button and channel layout is tagged with its index, so one shared listener can recover
     * the index through getTag.
     */
    private void initEvent() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This local shadows the effectModeIndex field, so the field is not changed here.
        int effectModeIndex = 0;
        for (RadioButton btn : effectModeBtnList) {
            btn.setTag(effectModeIndex);
            btn.setOnClickListener(effectModeListener);
            effectModeIndex++;
        }

        // Only the 6 or 8 layouts kept by initView get tags and listeners.
        int ircChIndex = 0;
        for (View view : ircChLayoutList) {
            view.setTag(ircChIndex);
            view.setOnClickListener(chLayoutListener);
            ircChIndex++;
        }

        spkCurveBtn.setOnCheckedChangeListener(onCheckedChangeListener);
        eqCurveBtn.setOnCheckedChangeListener(onCheckedChangeListener);


        startTuningBtn.setOnClickListener(startBuningClickListener);

        // swallows clicks while tuning is running
        clickUsedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * ThreadMode.MAIN delivers these on the UI thread, so the parse methods may touch views
     * directly. Event types not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IrcStatusEvent event) {
        switch (event.getIrcType()){
            case IrcStatusEvent.TYPE_IRC_SPECTRUM:
                parseIrcSpectrum(event.getIrcResponse());
                break;
            case IrcStatusEvent.TYPE_IRC_EQ:
                parseIrcEq(event.getIrcResponse());
                break;
            case IrcStatusEvent.TYPE_IRC_STATUS:
                parseIrcStatus(event.getIrcResponse());
                break;
        }
    }

    /**
     * The status is stored in the volatile mIrcStatus, where the polling thread watches for a
     * terminal value. It is then forwarded to the handler as WM_MCU_IRC, with byte 3 as arg2.
     */
    private void parseIrcStatus(byte[] statusData) {
        // Byte 2 is the status, byte 5 the progress, and byte 3
        // is passed as arg2 to the handler and as the first argument of the spectrum and EQ
        // requests.
        this.mIrcStatus = statusData[2];
        mIrcTestProgress = statusData[5];
        ircHandler.sendMessage(Message.obtain(ircHandler, WM_MCU_IRC, this.mIrcStatus, statusData[3]));
        LogUtil.e(TAG,"ircGetStatus mIrcStatus="+this.mIrcStatus);
        // Setting isGetSpectrum before sending stops the thread from polling during the batch. The
        // first request covers bands 0–8; the loop then asks for 9–16, 17–24 and so on up to
        // 113–120 (i stops at 121), so all 121 bands reach the 121-point speaker Irc.
        if (DSPConstants.IRC_RET_SPEAKER_RTA_UPDATE == this.mIrcStatus) {//test frequency
            isGetSpectrum = true;
            //1、get spk 0-8
            SendManager.getInstance().ircGetSpectrum(statusData[3], 0, 8);
            for(int i=9;i<121;i+=8)
            {
                SendManager.getInstance().ircGetSpectrum(statusData[3], i, i+7);
            }
        }else if (DSPConstants.IRC_RET_EQ_DATA_UPDATE == this.mIrcStatus) {
            isGetEq = true;
            SendManager.getInstance().ircGetEq(statusData[3], 0, 5);
            SendManager.getInstance().ircGetEq(statusData[3], 6, 10);
        }
        else if (DSPConstants.IRC_RET_TEST_DATA_UPDATE == this.mIrcStatus) {
            // This consumes the flag set by the handler for the previous TEST_DATA_UPDATE, so a
            // repeat of that status does not post progress.
            if(enableReadIrcData) {
                enableReadIrcData = false;
            }
            else{
                //send progress
                ircHandler.sendMessage(Message.obtain(ircHandler, WM_USER_AUTOCAL_PROGRESS, this.mIrcTestProgress, 0));
            }
        }
        else{
            // Every other status only moves the progress bar.
            ircHandler.sendMessage(Message.obtain(ircHandler, WM_USER_AUTOCAL_PROGRESS, this.mIrcTestProgress, 0));
        }
    }


    /**
     * Reply layout: byte 2 is the channel, byte 3 the first band, byte 4 the last band, then 6
     * bytes per band from byte 5. Frequency is an unsigned big-endian 16-bit value. Gain is the
     * whole byte plus a tenths byte, minus 18; for example, bytes 20 and 5 give 20 + 0.5 − 18 =
     * 2.5.
     */
    private void parseIrcEq(byte[] eq) {

        Eq eqParam;

        byte ch = eq[2];
        int start_band = eq[3];
        byte end_band = eq[4];

        eqParam = new Eq();
        // The band counter is a byte so it can be compared directly with end_band.
        byte i = Byte.valueOf(start_band+"");
        for (; i <= end_band; i++) {
            // Band 3 of a batch that starts at 0 has offset 18, so its fields occupy bytes 23 to
            // 28.
            int offset = (i - eq[3]) * 6;
            eqParam.freq = ((eq[5 + offset] & 0xff) << 8) | (eq[5 + offset + 1] & 0xff);
            eqParam.eqFactor = ((eq[5 + offset + 2] & 0xff) << 8) + (eq[5 + offset + 3] & 0xff) * 0.1f;
            eqParam.gain = eq[5 + offset + 4] + eq[5 + offset + 5] * 0.1f - 18f;
            // eqParam is reused on every pass; this is safe because receiveEqAt copies the fields
            // into the stored band.
            receiveEqAt(ch, i, eqParam);
        }
        // Only the batch ending at band 10, the second EQ request, redraws the curves. It also
        // releases isGetEq after 500 ms so status polling can resume.
        if (end_band >= 10) {
            updateIRCCurve();
            ircHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isGetEq = false;
                }
            }, 500L);

        }

    }


    /**
     * Each band takes 5 bytes from byte 5 on. Frequency is a 16-bit whole part plus hundredths
     * from the third byte, and gain is a signed byte plus tenths. For example, bytes 0x03 0xE8
     * 0x32 give 1000 + 50/100 = 1000.5, and gain bytes −3 and 5 give −2.5.
     */
    private void parseIrcSpectrum(byte[] spectrumData) {
        //parase irc spectrum data
        IrcSpectrum ircSpectrum;
        byte ch = spectrumData[2];
        int start_band = spectrumData[3];
        byte end_band = spectrumData[4];
        LogUtil.d(TAG, "getInstance DSP_CMD_IRC_SPECTRUM from :" + start_band + " to :" + end_band + "\n" + ByteUtils.getHexString(spectrumData));

        ircSpectrum = new IrcSpectrum();
        byte i = Byte.valueOf(start_band+"");
        for (; i <= end_band; i++) {
            int offset = (i - spectrumData[3]) * 5;

            ircSpectrum.freq = (((spectrumData[5 + offset] & 0xff) << 8) | (spectrumData[5 + offset + 1] & 0xff))
                    + (spectrumData[5 + offset + 2] & 0xff) / 100.0f;
            ircSpectrum.gain = spectrumData[5 + offset + 3] + spectrumData[5 + offset + 4] * 0.1f;

            LogUtil.d(TAG, "DSP_CMD_IRC_SPECTRUM ch :" + ch + ", dest_band :" + i + ", eq :" + ircSpectrum);
            receiveSpkAt(ch, i, ircSpectrum);
        }
        // Only the last batch, ending at band 120, redraws the curves and releases isGetSpectrum
        // after 500 ms.
        if (end_band >= 120) {
            updateIRCCurve();
            ircHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isGetSpectrum = false;
                }
            }, 500L);
        }


    }

    /**
     * Clamps the received gain and frequency into the DSPConstants EQ limits, modifying the
     * argument in place, then copies them into the stored band. ch must index eqList and bandIndex
     * must be within that channel's band count.
     */
    private void receiveEqAt(int ch, int bandIndex, Eq eq) {
        Eq eqParam;
        eqParam = eqList.get(ch).eqArray[bandIndex];

        if (eq.gain > DSPConstants.EQ_GAIN_MAX) {
            eq.gain = DSPConstants.EQ_GAIN_MAX;
        }
        if (eq.gain < DSPConstants.EQ_GAIN_MIN) {
            eq.gain = DSPConstants.EQ_GAIN_MIN;
        }
        if (eq.freq > DSPConstants.EQ_FREQ_MAX) {
            eq.freq = DSPConstants.EQ_FREQ_MAX;
        }
        if (eq.freq < DSPConstants.EQ_FREQ_MIN) {
            eq.freq = DSPConstants.EQ_FREQ_MIN;
        }

        eqParam.freq = eq.freq;
        // The stored factor is always set to this fixed value; the parsed factor is not kept.
        eqParam.eqFactor = 9;
        eqParam.gain = eq.gain;
    }

    /**
     * Clamps gain into −18..12 and frequency into 20..20000 before storing the band in spklList.
     * For example, a gain of 15.3 is stored as 12.
     */
    private void receiveSpkAt(int ch, int bandIndex, IrcSpectrum spectrum) {
        LogUtil.d(TAG,"receive spk data at ch("+ch
                +") bandIndex("+bandIndex
                +") freq("+(spectrum.freq)
                +") gain("+(spectrum.gain)+")");
        IrcSpectrum spectrumParam;
        spectrumParam = spklList.get(ch).spkArray[bandIndex];

        if (spectrum.gain > 12.0f) {
            spectrum.gain = 12.0f;
        }
        if (spectrum.gain < -18.0f) {
            spectrum.gain = -18.0f;
        }
        if (spectrum.freq > 20000) {
            spectrum.freq = 20000;
        }
        if (spectrum.freq < 20) {
            spectrum.freq = 20;
        }

        spectrumParam.freq = spectrum.freq;
        spectrumParam.gain = spectrum.gain;
    }

    private View.OnClickListener effectModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int effectModeIndex = Integer.valueOf(view.getTag().toString());
            selectEffectMode(effectModeIndex);
        }
    };


    /**
     * Unchecks every mode button before checking the chosen one, so exactly one stays checked. The
     * stored index is sent with the start and apply commands, and valid values are 0 to 9.
     */
    private void selectEffectMode(int effectModeIndex) {
        for (RadioButton btn : effectModeBtnList) {
            btn.setChecked(false);
        }
        this.effectModeIndex = effectModeIndex;
        effectModeBtnList.get(effectModeIndex).setChecked(true);
    }


    /**
     * Subwoofer channels cannot be toggled (a toast is shown instead) unless the profile supports
     * subwoofer detection. Any other channel flips its selection and the curves are redrawn.
     */
    private View.OnClickListener chLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int ch = Integer.valueOf(view.getTag().toString());
            if (!ProfileManager.getInstance().SUPPORT_DETECT_SUBWOOFER) {
                for (int channel : DSPConstants.subOutputs) {
                    if (ProfileManager.getInstance().getOutputs()[ch] == channel) {
                        ToastUtil.ToastLong(IRCActivity.this, R.string.sub_ch_not_irc_tip);
                        return;
                    }
                }
            }
            chSelected[ch] = !chSelected[ch];
            setChLayoutSelected(ch);
            updateIRCCurve();
        }
    };

    /**
     * Mirrors chSelected into chStates at the reversed position (channel 0 goes to index 7,
     * channel 7 to index 0) and recolours the channel's label and line.
     */
    private void setChLayoutSelected(int ch) {
        if (chSelected[ch]) {
            chStates[7-ch] = 1;
            ircChBtnList.get(ch).setTextColor(getResources().getColor(chTextColorRes[ch]));
            ircChLineList.get(ch).setBackgroundResource(chLineRes[ch]);
        } else {
            chStates[7-ch] = 0;
            ircChBtnList.get(ch).setTextColor(getResources().getColor(R.color.irc_color_ch_normal));
            ircChLineList.get(ch).setBackgroundResource(R.drawable.shape_irc_color_ch_normal);
        }
    }

    /**
     * Toggling either curve checkbox only redraws; the stored data is unchanged.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            updateIRCCurve();
        }
    };

    /**
     * Acts as a start/stop toggle. Start clears old results, redraws empty curves, sends the start
     * command, posts the START message and launches the polling thread. Stop sends the stop
     * command and posts STOP.
     */
    private View.OnClickListener startBuningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mAutoCalRuning) {
                //creat thread
                initIrcData();
                updateIRCCurve();
                mAutoCalRuning = true;
                //irc start send
                SendManager.getInstance().ircCtrlStatus(DSPConstants.IRC_CTRL_STATUS_START,
                        ByteUtils.binaryArrayToInt(chStates),effectModeIndex);
                ircHandler.sendMessage(Message.obtain(ircHandler, WM_USER_AUTOCAL_START, mIrcTestProgress, 0));
                ircThread = new IrcThread();
                ircThread.start();
            } else {
                mAutoCalRuning = false;
                SendManager.getInstance().ircCtrlStatus(DSPConstants.IRC_CTRL_STATUS_STOP, 0, 0);
                // arg2 is 0, which is not −1, so the handler shows the stop tip.
                ircHandler.sendMessage(Message.obtain(ircHandler, WM_USER_AUTOCAL_STOP, mIrcTestProgress, 0));

                // cancel alone does not end the inner polling loop, which does not check
                // mAutoCalRuning. interrupt makes the pending sleep throw, and run catches that
                // and returns.
                try {
                    ircThread.cancel();
                    ircThread.interrupt();
                    ircThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Back is refused while tuning runs. After a finished run, a dialog offers Apply, which sends
     * apply with the effect mode, flags the main page for resync and finishes 500 ms later, or
     * Exit. With no finished run, the exit command is sent and normal back handling follows.
     */
    @Override
    public void onBackPressed() {
        if (mAutoCalRuning) {
            Toast.makeText(getApplicationContext(), R.string.irc_runing_no_exit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mAutoCalFinish) {
            final AppDialog exitTipDialog = new AppDialog(IRCActivity.this);
            exitTipDialog.setCancelable(false);
            exitTipDialog.setText(getString(R.string.irc_apply_tip), null);
            exitTipDialog.setConfirmText(getString(R.string.dialog_yes));
            exitTipDialog.setCancelText(getString(R.string.dialog_no));
            exitTipDialog.setOnDialogClickListener(new AppDialog.OnDialogClickListener() {
                @Override
                public void onConfirm() {

                    exitTipDialog.dismiss();

                    SendManager.getInstance().mainPageOnResumeNeedSync = true;

                    SendManager.getInstance().ircCtrlStatus(DSPConstants.IRC_CTRL_STATUS_APPLY,
                            0, effectModeIndex);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }

                @Override
                public void onCancel() {
                    exitTipDialog.dismiss();
                    SendManager.getInstance().ircCtrlStatus(DSPConstants.IRC_CTRL_STATUS_EXIT, 0, 0);
                    finish();
                }
            });
            exitTipDialog.show();
        } else {
            SendManager.getInstance().ircCtrlStatus(DSPConstants.IRC_CTRL_STATUS_EXIT, 0, 0);
            super.onBackPressed();
        }
    }

    /**
     * Unregisters from the event bus and stops any polling thread still alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            if (ircThread != null) {
                ircThread.cancel();
                ircThread.interrupt();
                ircThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread in initValue without a looper argument, so it runs on the main
     * looper and may update views.
     */
    private class IrcHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int message = msg.what;
            int test_progress = msg.arg1;
            int status = msg.arg2;
            switch (message) {
                case WM_USER_AUTOCAL_START:
                    mAutoCalRuning = true;
                    mAutoCalFinish = false;
                    ircProgressTip.setText(R.string.irc_tip_start);
                    startTuningBtn.setText(R.string.cancel_tuning);
                    tuningProgressBar.setProgress(0);
                    clickUsedView.setVisibility(View.VISIBLE);
                    break;
                case WM_USER_AUTOCAL_OK:
                    ircProgressTip.setText(R.string.irc_tip_finish);
                    startTuningBtn.setText(R.string.start_tuning);
                    mAutoCalFinish = true;
                    mAutoCalRuning = false;
                    clickUsedView.setVisibility(View.GONE);
                    break;
                case WM_USER_AUTOCAL_FAIL:
                    ircProgressTip.setText(R.string.irc_tip_failed);
                    startTuningBtn.setText(R.string.start_tuning);
                    clickUsedView.setVisibility(View.GONE);
                    mAutoCalRuning = false;
                    SendManager.getInstance().ircCtrlStatus(DSPConstants.IRC_CTRL_STATUS_EXIT,
                            0, 0);
                    mAutoCalFinish = false;
                    break;
                // A status of −1 comes from the TEST_FAIL path; in that case the failure reason
                // tip set there is kept instead of being replaced by the stop tip.
                case WM_USER_AUTOCAL_STOP:
                    if (status != -1) {
                        ircProgressTip.setText(R.string.irc_tip_stop);
                    }
                    startTuningBtn.setText(R.string.start_tuning);
                    clickUsedView.setVisibility(View.GONE);
                    tuningProgressBar.setProgress(100);
                    mAutoCalRuning = false;
                    mAutoCalFinish = false;
                    break;
                case WM_USER_AUTOCAL_PROGRESS:
                    tuningProgressBar.setProgress(test_progress);
                    break;
                // Here arg1 is the device status and arg2 is byte 3 of the status reply, which
                // carries the failure reason.
                case WM_MCU_IRC:

                    mIrcStatus = test_progress;

                    if (mAutoCalNeedExit) {
                        return;
                    }
                    switch (test_progress) {
                        case DSPConstants.IRC_RET_SPK_STATUS_TEST:
                            ircProgressTip.setText(R.string.irc_tip_detect_speaker);
                            break;
                        case DSPConstants.IRC_RET_LEVEL_TEST:
                            ircProgressTip.setText(R.string.irc_tip_detect_level);
                            break;
                        case DSPConstants.IRC_RET_DELAY_TEST:
                            ircProgressTip.setText(R.string.irc_tip_detect_location);
                            break;
                        case DSPConstants.IRC_RET_TRIM_TEST:
                            ircProgressTip.setText(R.string.irc_tip_adjust_ch_volume);
                            break;
                        case DSPConstants.IRC_RET_EQ_TEST:
                            ircProgressTip.setText(R.string.irc_tip_compensate_eq);
                            break;
                        case DSPConstants.IRC_RET_SPEAKER_RTA_TEST:
                            ircProgressTip.setText(R.string.irc_tip_test_freq_response);
                            break;
                        case DSPConstants.IRC_RET_TEST_DATA_UPDATE:
                            ircProgressTip.setText(R.string.irc_tip_read_eq);
                            enableReadIrcData = true;
                            break;
                        // Both the done and exit statuses are reported as a successful run.
                        case DSPConstants.IRC_RET_TEST_DONE:
                        case DSPConstants.IRC_RET_TEST_EXIT:
                            ircHandler.sendMessage(Message.obtain(ircHandler, WM_USER_AUTOCAL_OK,
                                    mIrcTestProgress, 0));
                            break;

                        // The STOP message posted here is handled after this message returns, and
                        // its arg2 of −1 keeps the failure tip chosen below from being
                        // overwritten.
                        case DSPConstants.IRC_RET_TEST_FAIL:
                            startTuningBtn.setText(R.string.start_irc);
                            mAutoCalFinish = false;
                            ircHandler.sendMessage(Message.obtain(ircHandler, WM_USER_AUTOCAL_STOP, mIrcTestProgress, -1));
                            switch (status) {
                                case DSPConstants.IRC_FAIL_NO_VAR:
                                    ircProgressTip.setText(R.string.irc_tip_failed_level);
                                    break;
                                case DSPConstants.IRC_FAIL_NO_MIC:
                                    ircProgressTip.setText(R.string.irc_tip_failed_mic);
                                    break;
                                case DSPConstants.IRC_FAIL_NO_SPEAKER:
                                    ircProgressTip.setText(R.string.irc_tip_failed_speaker);
                                    break;
                                case DSPConstants.IRC_FAIL_DELAY:
                                    ircProgressTip.setText(R.string.irc_tip_failed_delay);
                                    break;
                                case DSPConstants.IRC_FAIL_TRIM:
                                    ircProgressTip.setText(R.string.irc_tip_failed_ch_volume);
                                    break;
                                case DSPConstants.IRC_FAIL_EQ:
                                    ircProgressTip.setText(R.string.irc_tip_failed_eq);
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    }


    /**
     * The constructor resets the shared flags on the calling thread before start. run polls until
     * a terminal status or an exit request, then clears mAutoCalRuning, which also ends the outer
     * loop.
     */
    private class IrcThread extends Thread {
        IrcThread() {
            mAutoCalRuning = true;
            mAutoCalNeedExit = false;
            enableReadIrcData = false;
            mIrcStatus = 0;
        }

        @Override
        public void run() {
            try {
                while (mAutoCalRuning) {
                    // poll the device status until success (10), failure (11) or stop (12)
                    while (mIrcStatus != DSPConstants.IRC_RET_TEST_DONE
                            && mIrcStatus != DSPConstants.IRC_RET_TEST_FAIL
                            && mIrcStatus != DSPConstants.IRC_RET_TEST_EXIT
                            && !mAutoCalNeedExit) {
                        // No status request is sent while spectrum or EQ bands are still being
                        // fetched, but the loop keeps sleeping 1 s per pass.
                        if(!isGetSpectrum && !isGetEq) {
                            SendManager.getInstance().ircGetStatus();
                        }
                        sleep(1000L);
                    }
                    mAutoCalRuning = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Clearing the flag alone only stops the outer loop; the caller must also interrupt the
         * thread to end the inner loop.
         */
        public void cancel() {
            mAutoCalRuning = false;
        }
    }
}
