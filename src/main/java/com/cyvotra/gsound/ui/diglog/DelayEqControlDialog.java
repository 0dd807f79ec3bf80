/*
 * Edits one numeric setting for a channel: a delay, an EQ frequency, an EQ gain or an EQ Q factor,
 * chosen by which setDialogData method is called. A slider, minus and plus buttons and the initial
 * value all feed notifyValueChange, which maps the value to a slider position, moves the value
 * label along the slider, formats and rounds the value into controlValue, and passes it to
 * OnDialogListener. pageType, currCh and the frequency bounds persist between calls, so one of the
 * setDialogData methods must run before the dialog is used. Dismissing reports onDialogDismiss
 * before closing.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.utils.DSPConstants;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.StringUtils;
import com.cyvotra.gsound.utils.UiUtils;

import java.text.DecimalFormat;

public class DelayEqControlDialog extends Dialog {
    private String TAG = DelayEqControlDialog.class.getSimpleName();
    public static final int PAGE_TYPE_DELAY = 1;
    public static final int PAGE_TYPE_FREQ = 2;
    public static final int PAGE_TYPE_EQ_FACTOR = 3;

    public static final int PAGE_TYPE_EQ_GAIN = 4;

    //for FREQ
    private int maxFreq = DSPConstants.EQ_FREQ_MAX;
    private int minFreq = DSPConstants.EQ_FREQ_MIN;

    private TextView setTitleText;
    private TextView valueText;
    /**
     * The value as last formatted for display, stored back as a float so the buttons step from
     * exactly what the user sees.
     */
    private float controlValue;
    private Context mContext;
    private OnDialogListener onDialogListener;
    private View valueTextView;
    /**
     * Horizontal travel for the value label: screen width minus 150dp, set once when the dialog is
     * built.
     */
    private float valueControlWidth;
    private SeekBar controlSeekBar;

    private int currCh;
    /**
     * 0 shows milliseconds, 1 centimetres, 2 inches; any other index leaves the label empty.
     */
    private int delayUnitIndex;
    /**
     * 0 until a setDialogData method runs, and in that state every branch in this class is
     * skipped.
     */
    private int pageType;

    private static DecimalFormat format_1 = new DecimalFormat("#0.0");
    private static DecimalFormat format_2 = new DecimalFormat("#0.00");
    private static DecimalFormat format_3 = new DecimalFormat("#0.00");

    public DelayEqControlDialog(Context context) {
        super(context, R.style.AppDialog);
        this.mContext = context;
        initUI();
    }

    private void initUI(){
        setContentView(R.layout.dialog_delay_eq_control);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        valueText = (TextView) findViewById(R.id.valueText);
        valueTextView = findViewById(R.id.valueTextView);
        setTitleText = (TextView) findViewById(R.id.setTitleText);
        valueControlWidth = UiUtils.getScreenSize(getContext())[0] - UiUtils.dip2px(getContext(), 150);
        controlSeekBar = (SeekBar) findViewById(R.id.controlSeekBar);
        controlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.d(TAG,"onProgressChanged progress="+progress+",fromUser="+fromUser);
                // Only user drags are handled here; notifyValueChange's own setProgress calls
                // arrive with fromUser false, which prevents a feedback loop.
                if (fromUser) {
                    if (pageType == PAGE_TYPE_DELAY) {
                        float controlValueY = progress * DSPConstants.DELAY_MS_STEP;
                        if (controlValueY > DSPConstants.DELAY_MS_MAX) {
                            controlValueY = DSPConstants.DELAY_MS_MAX;
                        }
                        notifyValueChange(controlValueY);
                    } else if (pageType == PAGE_TYPE_FREQ) {
                        float controlValueY = getFreqByX(progress);
                        notifyValueChange(controlValueY);
                    } else if (pageType == PAGE_TYPE_EQ_GAIN) {
                        // Each progress step is 0.1 dB above EQ_GAIN_MIN; for example progress 125
                        // gives EQ_GAIN_MIN + 12.5, and the 300-step maximum spans 30 dB.
                        float controlValueY = progress / 10f + DSPConstants.EQ_GAIN_MIN;
                        notifyValueChange(controlValueY);
                    } else if (pageType == PAGE_TYPE_EQ_FACTOR) {
                        // Each step is 0.01 above EQ_FACTOR_MIN, so the 850-step maximum spans
                        // 8.5.
                        float controlValueY = progress / 100f + DSPConstants.EQ_FACTOR_MIN;
                        notifyValueChange(controlValueY);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Minus steps down by one delay step, 1 Hz, 0.1 dB or 0.01 from the stored controlValue,
        // clamped at 0, minFreq or the gain or factor minimum.
        findViewById(R.id.reduceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float controlValueY = 0;
                if (pageType == PAGE_TYPE_DELAY) {
                    controlValueY = controlValue - DSPConstants.DELAY_MS_STEP;
                    if (controlValueY < 0) {
                        controlValueY = 0;
                    }

                } else if (pageType == PAGE_TYPE_FREQ) {
                    controlValueY = controlValue - 1f;
                    if (controlValueY < minFreq) {
                        controlValueY = minFreq;
                    }

                } else if (pageType == PAGE_TYPE_EQ_GAIN){
                    controlValueY = controlValue - 0.1f;
                    if (controlValueY < DSPConstants.EQ_GAIN_MIN) {
                        controlValueY = DSPConstants.EQ_GAIN_MIN;
                    }
                } else if (pageType == PAGE_TYPE_EQ_FACTOR){
                    controlValueY = controlValue - 0.01f;
                    if (controlValueY < DSPConstants.EQ_FACTOR_MIN) {
                        controlValueY = DSPConstants.EQ_FACTOR_MIN;
                    }
                }
                notifyValueChange(controlValueY);
            }
        });

        // Plus mirrors minus, clamping at the delay maximum, maxFreq or the gain or factor
        // maximum.
        findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float controlValueY = 0;
                if (pageType == PAGE_TYPE_DELAY) {
                    controlValueY = controlValue + DSPConstants.DELAY_MS_STEP;
                    if (controlValueY > DSPConstants.DELAY_MS_MAX) {
                        controlValueY = DSPConstants.DELAY_MS_MAX;
                    }
                } else if (pageType == PAGE_TYPE_FREQ) {
                    controlValueY = controlValue + 1f;

                    if (controlValueY > maxFreq) {
                        controlValueY = maxFreq;
                    }
                } else if (pageType == PAGE_TYPE_EQ_GAIN) {
                    controlValueY = controlValue + 0.1f;
                    if (controlValueY > DSPConstants.EQ_GAIN_MAX) {
                        controlValueY = DSPConstants.EQ_GAIN_MAX;
                    }
                } else if (pageType == PAGE_TYPE_EQ_FACTOR) {
                    controlValueY = controlValue + 0.01f;
                    if (controlValueY > DSPConstants.EQ_FACTOR_MAX) {
                        controlValueY = DSPConstants.EQ_FACTOR_MAX;
                    }
                }
                notifyValueChange(controlValueY);
            }
        });

        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDialogDataDelay(int delayUnitIndex, int currCh, float controlValue) {
        this.pageType = PAGE_TYPE_DELAY;
        this.delayUnitIndex = delayUnitIndex;
        this.currCh = currCh;
        setDialogData(controlValue);
    }

    public void setDialogDataFreq(int currCh, float controlValue) {
        this.pageType = PAGE_TYPE_FREQ;
        this.currCh = currCh;
        setDialogData(controlValue);
    }

    public void setDialogDataCrossFreq(int currCh, float controlValue, int minFreq, int maxFreq) {
        this.pageType = PAGE_TYPE_FREQ;
        this.currCh = currCh;
        this.maxFreq = maxFreq;
        this.minFreq = minFreq;
        setDialogData(controlValue);
    }

    public void setDialogDataEqGain(int currCh, float controlValue) {
        this.pageType = PAGE_TYPE_EQ_GAIN;
        this.currCh = currCh;
        setDialogData(controlValue);
    }

    public void setDialogDataEqFactor(int currCh, float controlValue) {
        this.pageType = PAGE_TYPE_EQ_FACTOR;
        this.currCh = currCh;
        setDialogData(controlValue);
    }


    /**
     * The slider maximum must be set before notifyValueChange, because the position and the label
     * offset both divide by getMax. Titles show the zero-based channel plus one.
     */
    private void setDialogData(float controlValue){
        if (pageType == PAGE_TYPE_DELAY) {
            controlSeekBar.setMax(715);
            setTitleText.setText(mContext.getResources().getText(R.string.set_title_delay) + " CH" + (currCh + 1));
        } else if (pageType == PAGE_TYPE_FREQ) {
            controlSeekBar.setMax(200);
            setTitleText.setText(mContext.getResources().getText(R.string.set_title_freq) + " EQ" + (currCh + 1));
        }else if (pageType == PAGE_TYPE_EQ_GAIN) {
            controlSeekBar.setMax(300);
            setTitleText.setText(mContext.getResources().getText(R.string.set_title_gain) + " EQ" + (currCh + 1));
        }else if (pageType == PAGE_TYPE_EQ_FACTOR) {
            controlSeekBar.setMax(850);
            setTitleText.setText(mContext.getResources().getText(R.string.set_title_Q_value) + " EQ" + (currCh + 1));
        }

        notifyValueChange(controlValue);
    }

    /**
     * Converts the value back to a slider position with the inverse of each drag formula; the
     * casts truncate toward zero.
     */
    private void notifyValueChange(float controlValueY) {

        int progress = 0;
        if (pageType == PAGE_TYPE_DELAY) {
            progress = Float.valueOf(controlValueY / DSPConstants.DELAY_MS_STEP).intValue();
        } else if (pageType == PAGE_TYPE_FREQ) {
            progress = getXByFreq(controlValueY);
        } else if (pageType == PAGE_TYPE_EQ_GAIN) {
            progress = (int) ((controlValueY - DSPConstants.EQ_GAIN_MIN) * 10);
        } else if (pageType == PAGE_TYPE_EQ_FACTOR) {
            progress = (int) ((controlValueY - DSPConstants.EQ_FACTOR_MIN) * 100);
        }
        String valueText = getControlValueAndText(controlValueY);

        // setProgress runs only when the position actually changes, which skips redundant slider
        // updates.
        if (controlSeekBar.getProgress() != progress) {
            controlSeekBar.setProgress(progress);
        }

        // A negative scroll x shifts the label to the right in proportion to progress; for example
        // progress 100 of 200 with 900px of travel scrolls to -450.
        valueTextView.scrollTo(-Float.valueOf(valueControlWidth * progress
                / controlSeekBar.getMax()).intValue(), 0);
        this.valueText.setText(valueText);
        LogUtil.e(TAG, "notifyValueChange value=" + controlValueY + ",controlValue=" + controlValue
                + ",progress=" + progress + ",max=" + controlSeekBar.getMax());
        // The listener receives controlValue, which getControlValueAndText has just rounded, not
        // the raw argument.
        if (onDialogListener != null) {
            onDialogListener.onValueChange(this, currCh, controlValue);
        }
    }

    /**
     * Besides building the label, this overwrites controlValue by parsing the formatted text, so
     * it must run before the listener is notified.
     */
    private String getControlValueAndText(float controlValueY) {
        String valueText = "";
        if (pageType == PAGE_TYPE_DELAY) {
            this.controlValue = Float.valueOf(StringUtils.getThreePointFloat(controlValueY));
            switch (delayUnitIndex) {
                case 0:
                    valueText = StringUtils.getThreePointFloat(controlValueY) + " ms";
                    break;
                case 1:
                    valueText = (int) (controlValueY * DSPConstants.MS2CM) + " cm";
                    break;

                case 2:
                    valueText = (int) (controlValueY * DSPConstants.MS2Inch) + " in.";
                    break;
            }
        } else if (pageType == PAGE_TYPE_FREQ) {
            // The cast drops the fraction, so a frequency of 632.7 is stored and shown as 632Hz.
            String freq = String.valueOf((int) controlValueY);

            this.controlValue = Float.valueOf(freq);
            valueText = freq + "Hz";
        }
        else if (pageType == PAGE_TYPE_EQ_GAIN) {
            String gain = StringUtils.getOnePointFloat(controlValueY);

            this.controlValue = Float.valueOf(gain);
            valueText = gain + "dB";
        }else if (pageType == PAGE_TYPE_EQ_FACTOR) {
            String factor = StringUtils.getTowPointFloat(controlValueY);

            this.controlValue = Float.valueOf(factor);
            valueText = factor + "";
        }

        LogUtil.e(TAG,"getControlValueText valueText="+valueText);

        return valueText;
    }

    /**
     * The listener is told before the dialog actually closes, so it can still read the dialog's
     * state.
     */
    @Override
    public void dismiss() {
        if (onDialogListener != null) {
            onDialogListener.onDialogDismiss(this);
        }

        super.dismiss();
    }

    public interface OnDialogListener {
        void onValueChange(Dialog dialog, int currCh, float value);

        void onDialogDismiss(Dialog dialog);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    /**
     * Maps slider position 0..200 onto minFreq..maxFreq on a log scale; with bounds 20 and 20000,
     * x = 100 gives 10^(1.301 + 1.5), which rounds to 632 Hz.
     */
    int getFreqByX(int x) {
        return (int) Math.round(Math.pow(10, Math.log10(minFreq) + ((double) x * (Math.log10(maxFreq) - Math.log10(minFreq))) / 200));
    }

    /**
     * Inverse of getFreqByX, but it truncates, so with bounds 20 and 20000 a frequency of 632
     * comes back as 99 (199.98 / 2).
     */
    int getXByFreq(float freq) {
        return (int) (200 * (Math.log10(freq) - Math.log10(minFreq)) / (Math.log10(maxFreq) - Math.log10(minFreq)));
    }

}
