/*
 * Drives a row of equalizer band controls, one per Eq, each with a gain seek bar, an on/off title
 * box and tappable frequency, gain and Q texts. Every user change goes out through
 * OnEqItemViewListener with the band position, and the title handler also writes enable on the
 * shared Eq objects. Three DelayEqControlDialog instances are shared by all rows. A tap stores the
 * row in currPosition, fills the matching dialog and shows it, and the dialog's callbacks report
 * the edited value for currPosition. Frequency and Q editing is offered only after
 * setReferenceEq(true).
 */
package com.cyvotra.gsound.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Eq;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.ui.diglog.DelayEqControlDialog;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EqItemRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = EqItemRecyclerAdapter.class.getSimpleName();

    private OnEqItemViewListener onEqItemViewListener;
    private static final int VIEW_TYPE_RECORD_LIST = 1;
    private List<Eq> eqList = new ArrayList<>();
    /**
     * Gates the frequency and Q dialogs; changing it redraws all rows.
     */
    private boolean isReferenceEq = false;
    /**
     * One dialog per editable value, created once with the adapter's context and reused by every
     * row.
     */
    private DelayEqControlDialog eqFreqControlDialog, eqGainControlDialog, eqFactorControlDialog;
    /**
     * Band index of the last tapped value text; the shared dialogs report their edits for this
     * index because they do not know which row opened them.
     */
    private int currPosition;

    public EqItemRecyclerAdapter(Context context) {
        eqFreqControlDialog = new DelayEqControlDialog(context);
        eqGainControlDialog = new DelayEqControlDialog(context);
        eqFactorControlDialog = new DelayEqControlDialog(context);
    }

    public void setReferenceEq(boolean isReferenceEq) {
        this.isReferenceEq = isReferenceEq;
        notifyDataSetChanged();
    }

    public void setOnEqItemViewListener(OnEqItemViewListener onEqItemViewListener) {
        this.onEqItemViewListener = onEqItemViewListener;
    }

    /**
     * Copies the array's elements into the adapter's own list, but the Eq objects themselves are
     * shared, and the title handler below changes their enable field.
     */
    public void setEqList(Eq[] eqArray) {
        eqList.clear();
        for (Eq eq : eqArray) {
            eqList.add(eq);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; its Eq objects carry any enable changes made through the
     * title boxes.
     */
    public List<Eq> getEqList() {
        return eqList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == VIEW_TYPE_RECORD_LIST) {
            View view = View.inflate(context, R.layout.item_equalizer_control, null);
            return new EqItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_RECORD_LIST) {
            EqItemViewHolder eqItemViewHolder = (EqItemViewHolder) holder;
            eqItemViewHolder.setDataToView(position, eqList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return eqList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_RECORD_LIST;
    }

    private class EqItemViewHolder extends RecyclerView.ViewHolder {

        private CheckBox eqControlTitle;
        private SeekBar eqSeekBar;
        private TextView frequencyValue;
        private TextView eqGainText;
        private TextView QValueText;
        private Context context;

        public EqItemViewHolder(View view) {
            super(view);
            context = view.getContext();
            eqControlTitle = view.findViewById(R.id.eqControlTitle);
            eqSeekBar = view.findViewById(R.id.verticalSeekBar);
            frequencyValue = view.findViewById(R.id.frequencyValue);
            QValueText = view.findViewById(R.id.QValueText);
            eqGainText = view.findViewById(R.id.eqGainText);
            eqGainText.bringToFront();

            // Each new holder replaces the listeners on the shared dialogs. Which holder set them
            // last does not matter, because the callbacks read the adapter's currPosition and not
            // this holder.
            eqFreqControlDialog.setOnDialogListener(new DelayEqControlDialog.OnDialogListener() {
                @Override
                public void onValueChange(Dialog dialog, int type, float value) {
                    // The cast truncates, so a dialog value of 1000.7 is reported as 1000.
                    onEqItemViewListener.eqFreqChanged(currPosition, (int) value);
                }

                @Override
                public void onDialogDismiss(Dialog dialog) {
                    onEqItemViewListener.eqNeedUpdate();
                }
            });

            eqGainControlDialog.setOnDialogListener(new DelayEqControlDialog.OnDialogListener() {
                @Override
                public void onValueChange(Dialog dialog, int type, float value) {
                    // A gain set in the dialog is always reported with the band on.
                    onEqItemViewListener.eqGainChanged(currPosition, value, true);
                }

                @Override
                public void onDialogDismiss(Dialog dialog) {
                    onEqItemViewListener.eqNeedUpdate();
                }
            });

            eqFactorControlDialog.setOnDialogListener(new DelayEqControlDialog.OnDialogListener() {
                @Override
                public void onValueChange(Dialog dialog, int type, float value) {
                    onEqItemViewListener.eqFactorChanged(currPosition, value);
                }

                @Override
                public void onDialogDismiss(Dialog dialog) {
                    onEqItemViewListener.eqNeedUpdate();
                }
            });
        }

        public void setDataToView(final int position, final Eq eqItem) {
            // In bypass mode, or for a band switched off, the row shows 0 dB and an unchecked
            // title without touching eqItem.gain. The stored gain appears again once both are
            // undone.
            boolean bypassMode = ProfileManager.getInstance().getCurrentChannel().bypass == 1;
            float gain = bypassMode || !eqItem.enable ? 0f : eqItem.gain;
            // Gain maps onto the seek bar at 0.1 dB per step, with 0 dB at 180: -18 dB gives 0, 0
            // dB gives 180 and +6.5 dB gives 245.
            eqSeekBar.setProgress((int) ((gain * 10) + 180));
            // The title box shows as checked only when the displayed gain differs from zero by
            // more than 0.01, so a bypassed or disabled band is unchecked.
            eqControlTitle.setChecked(Math.abs(gain) > 0.01f);
            eqGainText.setText(StringUtils.getOnePointFloat(gain));
            eqControlTitle.setText(String.valueOf(position + 1));
            frequencyValue.setText(String.valueOf(eqItem.freq));
            QValueText.setText(StringUtils.getTowPointFloat(eqItem.eqFactor));

            // Listeners are set again on every bind, so a recycled holder reports the position and
            // Eq it shows now.
            setTitleCheckedListener(position, eqItem, eqControlTitle, eqSeekBar);
            setSeekBarListener(position, eqItem, eqControlTitle, eqSeekBar);
            setEqOnClickListener(position, eqItem, frequencyValue);
            setEqOnClickListener(position, eqItem, QValueText);
            setEqOnClickListener(position, eqItem, eqGainText);
        }

        private void setTitleCheckedListener(final int position, final Eq eqItem, final CheckBox eqControl, final SeekBar seekBar) {
            eqControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time the click arrives the CheckBox has already toggled, so isChecked
                    // is the new state.
                    boolean isChecked = eqControl.isChecked();
                    Eq eq = eqList.get(position);
                    float gain;
                    if (isChecked) {
                        // A band whose stored gain is 0 cannot be switched on: the box is put back
                        // to unchecked and nothing is reported.
                        if (eqItem.gain == 0) {
                            eqControl.setChecked(false);
                            return;
                        }
                        eqItem.enable = true;
                        // Moves the bar back to the stored gain. A setProgress call from code
                        // reaches the seek bar listener with fromUser false, so that listener
                        // sends nothing here.
                        int progress = (int) ((eqItem.gain * 10) + 180);
                        seekBar.setProgress(progress);
                    } else {
                        eqItem.enable = false;
                        // 180 is the 0 dB position; eqItem.gain keeps its value, so re-checking
                        // the box restores it.
                        seekBar.setProgress(180);
                    }
                    gain = eqItem.gain;
                    LogUtil.d(TAG, "isChecked = " + isChecked + ",gain=" + gain);
                    eqGainText.setText(eqItem.enable ? StringUtils.getOnePointFloat(gain) : StringUtils.getOnePointFloat(0f));
                    // The stored gain is reported in both cases, and isOn tells whether the band
                    // is now on or off.
                    onEqItemViewListener.eqGainChanged(position, gain, eqItem.enable);
                }
            });
        }

        private void setSeekBarListener(final int position, final Eq eq, final CheckBox eqControl, SeekBar seekBar) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Inverse of the bind mapping: progress 245 gives 6.5 dB and progress 0
                        // gives -18 dB.
                        float gain = (progress * 0.1f) - 18;
                        LogUtil.d(TAG, "onProgressChanged gain=" + gain);
                        eqGainText.setText(StringUtils.getOnePointFloat(gain));
                        eqControl.setChecked(Math.abs(gain) > 0.01f);
                        // The gain is passed through its one-decimal text before it is reported,
                        // so a float result such as 6.4999 goes out as 6.5, the same value the
                        // text shows. It is not written to the Eq here.
                        onEqItemViewListener.eqGainChanged(position, Float.valueOf(StringUtils.getOnePointFloat(gain)), true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LogUtil.d(TAG, "onStartTrackingTouch");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtil.d(TAG, "onStopTrackingTouch");
                }
            });
        }

        private void setEqOnClickListener(final int position, final Eq eqItem, View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the checks below, so it changes even when a frequency or Q tap is
                    // ignored.
                    currPosition = position;
                    int id = view.getId();
                    switch (id) {
                        case R.id.frequencyValue:
                            // Outside reference mode, frequency and Q taps do nothing, while gain
                            // can always be edited.
                            if (!isReferenceEq) return;
                            eqFreqControlDialog.setDialogDataFreq(position, eqItem.freq);
                            eqFreqControlDialog.show();
                            break;
                        case R.id.eqGainText:
                            // The dialog starts from the stored gain, even when the row shows 0
                            // because of bypass or a disabled band.
                            eqGainControlDialog.setDialogDataEqGain(position, eqItem.gain);
                            eqGainControlDialog.show();
                            break;
                        case R.id.QValueText:
                            if (!isReferenceEq) return;
                            eqFactorControlDialog.setDialogDataEqFactor(position, eqItem.eqFactor);
                            eqFactorControlDialog.show();
                            break;
                    }
                }
            });
        }
    }

    public interface OnEqItemViewListener {
        void eqGainChanged(int position, float value, boolean isOn);

        void eqFreqChanged(int position, int value);

        void eqFactorChanged(int position, float value);

        void eqNeedUpdate();
    }
}
