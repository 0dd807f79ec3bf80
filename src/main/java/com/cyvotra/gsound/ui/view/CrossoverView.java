/*
 * Shows and edits the crossover filters of two audio channels side by side, one Crossover object
 * per channel. The host calls setCrossover to hand over channel indices and Crossover objects,
 * which fills every button's text. After that, each selection edits one field of those objects in
 * place. Filter type comes from a shared drop-down popup, slope from a list dialog and frequency
 * from DelayEqControlDialog; the tapped button is remembered in a field so the later callback
 * knows which value to change. Changes are reported through OnCrossoverChangeListener:
 * channelClick when a control opens, hpLpChanged with the whole Crossover, and needUpdate when an
 * edit is done.
 */
package com.cyvotra.gsound.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Crossover;
import com.cyvotra.gsound.ui.diglog.DelayEqControlDialog;
import com.cyvotra.gsound.view.NormalSpinnerAdapter;
import com.cyvotra.gsound.view.SpinnerPopAdapter;
import com.cyvotra.gsound.view.SpinnerPopWindow;

public class CrossoverView extends FrameLayout {

    private String TAG = CrossoverView.class.getSimpleName();
    private SpinnerPopWindow mSpinnerPopWindow;
    private DelayEqControlDialog delayEqControlDialog;
    /**
     * True from showSpinWindow until the popup's dismiss listener clears it, so a tap on a type
     * button while the popup is showing closes it instead of reopening it.
     */
    private boolean isDropOpen = false;

    private TextView chNameTextLeft;
    private TextView chNameTextRight;

    /**
     * Controls ending in 1, plus freqBtn1 and freqBtn2, edit crossover1 and channelIndex1; those
     * ending in 2, plus freqBtn3 and freqBtn4, edit crossover2 and channelIndex2.
     */
    private Button hpTypeBtn1;
    private Button hpSlopeBtn1;
    private Button lpTypeBtn1;
    private Button lpSlopeBtn1;
    private Button freqBtn1;
    private Button freqBtn2;
    private Button hpTypeBtn2;
    private Button hpSlopeBtn2;
    private Button lpTypeBtn2;
    private Button lpSlopeBtn2;
    private Button freqBtn3;
    private Button freqBtn4;

    /**
     * setCrossover replaces both objects with the caller's own, so every later edit changes the
     * caller's Crossover directly.
     */
    private Crossover crossover1 = new Crossover();
    private Crossover crossover2 = new Crossover();

    /**
     * Passed to every listener call to say which channel changed; both stay 0 until setCrossover
     * runs.
     */
    private int channelIndex1;
    private int channelIndex2;
    /**
     * A stored filter type maps to filterTypeArr[type - 1], while a stored slope is used directly
     * as an index into hpLpSlopeArr.
     */
    private String[] filterTypeArr;
    private String[] hpLpSlopeArr;
    /**
     * These four fields remember which control opened the popup or dialog, and the selection
     * callbacks switch on their ids; they are null until the first tap on that kind of control.
     */
    private View currDropOpenView;
    private EditText currEditText;
    private View currSlopeClickView;
    private TextView currFreqClickView;

    private String chNameLeft;
    private String chNameRight;

    private Context mContext;
    private String kUnit = "K";
    private String fsUnit;

    private Handler mHandler = new Handler();

    private OnCrossoverChangeListener onCrossoverChangeListener;

    public void setOnCrossoverChangeListener(OnCrossoverChangeListener onCrossoverChangeListener) {
        this.onCrossoverChangeListener = onCrossoverChangeListener;
    }

    public CrossoverView(@NonNull Context context) {
        this(context, null);
    }

    public CrossoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossoverView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        // Attribute index 0 supplies the left channel name and index 1 the right, in the order
        // declared by the crossover_view styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.crossover_view, defStyleAttr, 0);
        chNameLeft = typedArray.getString(0);
        chNameRight = typedArray.getString(1);
        typedArray.recycle();

        mContext = context;
        fsUnit = mContext.getResources().getString(R.string.filter_fs_unit2);

        // initView must run first because initEvent attaches listeners to the views and popup that
        // initView creates.
        initView();
        initEvent();
    }

    private void initView() {
        // Attaching to this FrameLayout puts the layout's children inside this view, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.crossover_ch_item, this, true);
        // One dialog instance serves all four frequency buttons; currFreqClickView tells its
        // callback which one is being edited.
        delayEqControlDialog = new DelayEqControlDialog(mContext);

        chNameTextLeft = findViewById(R.id.chNameTextLeft);
        chNameTextRight = findViewById(R.id.chNameTextRight);

        chNameTextLeft.setText(chNameLeft);
        chNameTextRight.setText(chNameRight);

        hpTypeBtn1 = findViewById(R.id.hpTypeBtn1);
        hpTypeBtn2 = findViewById(R.id.hpTypeBtn2);
        lpTypeBtn1 = findViewById(R.id.lpTypeBtn1);
        lpTypeBtn2 = findViewById(R.id.lpTypeBtn2);

        hpSlopeBtn1 = findViewById(R.id.hpSlopeBtn1);
        hpSlopeBtn2 = findViewById(R.id.hpSlopeBtn2);
        lpSlopeBtn1 = findViewById(R.id.lpSlopeBtn1);
        lpSlopeBtn2 = findViewById(R.id.lpSlopeBtn2);

        freqBtn1 = findViewById(R.id.freqEdit1);
        freqBtn2 = findViewById(R.id.freqEdit2);
        freqBtn3 = findViewById(R.id.freqEdit3);
        freqBtn4 = findViewById(R.id.freqEdit4);

        filterTypeArr = getResources().getStringArray(R.array.hp_lp_filter_type_list);
        hpLpSlopeArr = getResources().getStringArray(R.array.hp_lp_slope_array_8ch);

        mSpinnerPopWindow = new SpinnerPopWindow(mContext);
        mSpinnerPopWindow.setAdapter(new NormalSpinnerAdapter(mContext));
        // The same popup and list of type names are shared by the four type buttons.
        mSpinnerPopWindow.refreshData(filterTypeArr, 0);
    }

    private void initEvent() {
        mSpinnerPopWindow.setItemListener(new SpinnerPopAdapter.OnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // pos is the zero-based row of the chosen type name.
                setSelectHpLpType(pos);
            }
        });

        mSpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag on every dismiss, whether from a selection or a touch outside,
                // lets the next tap open the popup again.
                isDropOpen = false;
            }
        });

        hpTypeBtn1.setOnClickListener(typeClickListener);
        hpTypeBtn2.setOnClickListener(typeClickListener);
        lpTypeBtn1.setOnClickListener(typeClickListener);
        lpTypeBtn2.setOnClickListener(typeClickListener);

        hpSlopeBtn1.setOnClickListener(slopeSelectorClickListener);
        hpSlopeBtn2.setOnClickListener(slopeSelectorClickListener);
        lpSlopeBtn1.setOnClickListener(slopeSelectorClickListener);
        lpSlopeBtn2.setOnClickListener(slopeSelectorClickListener);

        freqBtn1.setOnClickListener(freqClickListener);
        freqBtn2.setOnClickListener(freqClickListener);
        freqBtn3.setOnClickListener(freqClickListener);
        freqBtn4.setOnClickListener(freqClickListener);

        delayEqControlDialog.setOnDialogListener(new DelayEqControlDialog.OnDialogListener() {
            @Override
            public void onValueChange(Dialog dialog, int seekBarChangedNum, float value) {
                // currFreqClickView was set by freqClickListener before the dialog was shown, so
                // the switch always refers to the button that opened it.
                switch (currFreqClickView.getId()) {
                    case R.id.freqEdit1:
                        // The float from the dialog is compared with the stored int and then
                        // truncated. For example, 1500.7 against a stored 1500 counts as a change,
                        // stores 1500 again and still notifies.
                        if (value != crossover1.getHPFs()) {
                            crossover1.setHPFs((int)(value));
                            freqBtn1.setText(mContext.getString(R.string.filter_fs_unit, getFsText((int)(value))));
                            // The boolean passed is true for high-pass buttons and false for
                            // low-pass ones, and the whole Crossover is sent each time.
                            onCrossoverChangeListener.hpLpChanged(channelIndex1, true, crossover1);
                        }
                        break;
                    case R.id.freqEdit2:
                        if (value != crossover1.getLPFs()) {
                            crossover1.setLPFs((int)(value));
                            freqBtn2.setText(mContext.getString(R.string.filter_fs_unit, getFsText((int)(value))));
                            onCrossoverChangeListener.hpLpChanged(channelIndex1, false, crossover1);
                        }
                        break;
                    case R.id.freqEdit3:
                        if (value != crossover2.getHPFs()) {
                            crossover2.setHPFs((int)(value));
                            freqBtn3.setText(mContext.getString(R.string.filter_fs_unit, getFsText((int)(value))));
                            onCrossoverChangeListener.hpLpChanged(channelIndex2, true, crossover2);
                        }
                        break;
                    case R.id.freqEdit4:
                        if (value != crossover2.getLPFs()) {
                            crossover2.setLPFs((int)(value));
                            freqBtn4.setText(mContext.getString(R.string.filter_fs_unit, getFsText((int)(value))));
                            onCrossoverChangeListener.hpLpChanged(channelIndex2, false, crossover2);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDialogDismiss(Dialog dialog) {
                // needUpdate fires once when the dialog closes rather than on every value change
                // while it is open.
                onCrossoverChangeListener.needUpdate();
            }
        });
    }

    private OnClickListener typeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any type button closes an open popup, even one opened from another button, so a
            // second tap is needed to open it for the new button.
            if(isDropOpen) {
                mSpinnerPopWindow.dismiss();
            } else {
                showSpinWindow(v);
            }
        }
    };

    private OnClickListener slopeSelectorClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Kept so setSelectHpLpSlope, called later from the dialog, knows which slope button
            // and channel to update.
            currSlopeClickView = v;
            switch (currSlopeClickView.getId()) {
                case R.id.hpSlopeBtn1:
                case R.id.lpSlopeBtn1:
                    onCrossoverChangeListener.channelClick(channelIndex1);
                    break;
                case R.id.hpSlopeBtn2:
                case R.id.lpSlopeBtn2:
                    onCrossoverChangeListener.channelClick(channelIndex2);
                    break;
            }

            // Picking a row passes its zero-based index to setSelectHpLpSlope. Cancel closes the
            // dialog with no change.
            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
                    .setItems(hpLpSlopeArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setSelectHpLpSlope(which);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
        }
    };

    private OnClickListener freqClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The frequency controls are Buttons, which extend TextView, so this cast holds for
            // the four views that use this listener.
            currFreqClickView = (TextView) v;
            switch (v.getId()) {
                case R.id.freqEdit1:
                    // For a high-pass button the dialog gets the current frequency, then 20, then
                    // the same channel's low-pass frequency. For a low-pass button it gets the
                    // high-pass frequency and then 20000 instead, so each edit is paired with its
                    // partner filter's frequency.
                    delayEqControlDialog.setDialogDataCrossFreq(channelIndex1, crossover1.getHPFs(), 20, crossover1.getLPFs());
                    onCrossoverChangeListener.channelClick(channelIndex1);
                    break;
                case R.id.freqEdit2:
                    delayEqControlDialog.setDialogDataCrossFreq(channelIndex1, crossover1.getLPFs(), crossover1.getHPFs(), 20000);
                    onCrossoverChangeListener.channelClick(channelIndex1);
                    break;
                case R.id.freqEdit3:
                    delayEqControlDialog.setDialogDataCrossFreq(channelIndex2, crossover2.getHPFs(), 20, crossover2.getLPFs());
                    onCrossoverChangeListener.channelClick(channelIndex2);
                    break;
                case R.id.freqEdit4:
                    delayEqControlDialog.setDialogDataCrossFreq(channelIndex2, crossover2.getLPFs(), crossover2.getHPFs(), 20000);
                    onCrossoverChangeListener.channelClick(channelIndex2);
                    break;
            }
            // The data is set before show so the dialog opens with this button's channel and
            // values.
            delayEqControlDialog.show();
        }
    };

    /**
     * The chosen row is stored as a one-based type, so row 0 becomes type 1, matching the "- 1" in
     * initCrossoverView. Type changes call needUpdate at once because there is no dismiss step as
     * there is for frequency.
     */
    private void setSelectHpLpType(int pos) {
        ((Button)currDropOpenView).setText(filterTypeArr[pos]);
        switch(currDropOpenView.getId()) {
            case R.id.hpTypeBtn1:
                crossover1.setHpType(pos + 1);
                onCrossoverChangeListener.hpLpChanged(channelIndex1, true, crossover1);
                onCrossoverChangeListener.needUpdate();
                break;
            case R.id.lpTypeBtn1:
                crossover1.setLpType(pos + 1);
                onCrossoverChangeListener.hpLpChanged(channelIndex1, false, crossover1);
                onCrossoverChangeListener.needUpdate();
                break;
            case R.id.hpTypeBtn2:
                crossover2.setHpType(pos + 1);
                onCrossoverChangeListener.hpLpChanged(channelIndex2, true, crossover2);
                onCrossoverChangeListener.needUpdate();
                break;
            case R.id.lpTypeBtn2:
                crossover2.setLpType(pos + 1);
                onCrossoverChangeListener.hpLpChanged(channelIndex2, false, crossover2);
                onCrossoverChangeListener.needUpdate();
                break;
            default:
                break;
        }
    }

    private void setSelectHpLpSlope(int pos) {
        String slopeText = hpLpSlopeArr[pos];
        // Row 0 is shown as its raw array text. Any other row is formatted through
        // filter_slope_unit, so row 2 shows hpLpSlopeArr[2] with that unit.
        if (pos != 0) {
            slopeText = mContext.getString(R.string.filter_slope_unit, hpLpSlopeArr[pos]);
        }
        ((Button)currSlopeClickView).setText(slopeText);
        switch(currSlopeClickView.getId()) {
            case R.id.hpSlopeBtn1:
                // Unlike the type, the slope is stored as the row index unchanged.
                crossover1.setHPSlope(pos);
                onCrossoverChangeListener.hpLpChanged(channelIndex1, true, crossover1);
                onCrossoverChangeListener.needUpdate();
                break;
            case R.id.lpSlopeBtn1:
                crossover1.setLPSlope(pos);
                onCrossoverChangeListener.hpLpChanged(channelIndex1, false, crossover1);
                onCrossoverChangeListener.needUpdate();
                break;
            case R.id.hpSlopeBtn2:
                crossover2.setHPSlope(pos);
                onCrossoverChangeListener.hpLpChanged(channelIndex2, true, crossover2);
                onCrossoverChangeListener.needUpdate();
                break;
            case R.id.lpSlopeBtn2:
                crossover2.setLPSlope(pos);
                onCrossoverChangeListener.hpLpChanged(channelIndex2, false, crossover2);
                onCrossoverChangeListener.needUpdate();
                break;
            default:
                break;
        }
    }

    private void showSpinWindow(View v){
        currDropOpenView = v;
        switch(currDropOpenView.getId()) {
            case R.id.hpTypeBtn1:
            case R.id.lpTypeBtn1:
                onCrossoverChangeListener.channelClick(channelIndex1);
                break;
            case R.id.hpTypeBtn2:
            case R.id.lpTypeBtn2:
                onCrossoverChangeListener.channelClick(channelIndex2);
                break;
            default:
                break;
        }
        // Matching the popup width to the button lines the list up under the tapped control.
        mSpinnerPopWindow.setWidth(v.getWidth());
        mSpinnerPopWindow.showAsDropDown(v);
        isDropOpen = true;
    }

    /**
     * Must be called before the user touches any control, since the buttons show only layout text
     * until initCrossoverView runs. The listener must also already be set, because every handler
     * calls it without a check.
     */
    public void setCrossover(int channelIndex1, Crossover crossover1, int channelIndex2, Crossover crossover2) {
        this.channelIndex1 = channelIndex1;
        this.channelIndex2 = channelIndex2;
        this.crossover1 = crossover1;
        this.crossover2 = crossover2;
        // Tags count up from channelIndex1 * 2. With channelIndex1 = 2 the four frequency buttons
        // are tagged 4, 5, 6 and 7, whatever channelIndex2 is.
        freqBtn1.setTag(channelIndex1 * 2);
        freqBtn2.setTag(channelIndex1 * 2 + 1);
        freqBtn3.setTag(channelIndex1 * 2 + 2);
        freqBtn4.setTag(channelIndex1 * 2 + 3);
        initCrossoverView();
    }

    /**
     * Sends the high-pass and then the low-pass settings of each channel from the arguments, not
     * the stored fields. It makes no channelClick or needUpdate call and changes nothing on
     * screen.
     */
    public void sendCrossoverCmd(int channelIndex1, Crossover crossover1, int channelIndex2, Crossover crossover2) {
        onCrossoverChangeListener.hpLpChanged(channelIndex1, true, crossover1);
        onCrossoverChangeListener.hpLpChanged(channelIndex1, false, crossover1);
        onCrossoverChangeListener.hpLpChanged(channelIndex2, true, crossover2);
        onCrossoverChangeListener.hpLpChanged(channelIndex2, false, crossover2);
    }

    private void initCrossoverView() {
        // Each stored type must be between 1 and the length of filterTypeArr, or the index here is
        // out of range.
        hpTypeBtn1.setText(filterTypeArr[crossover1.getHPType()-1]);
        hpTypeBtn2.setText(filterTypeArr[crossover2.getHPType()-1]);
        lpTypeBtn1.setText(filterTypeArr[crossover1.getLPType()-1]);
        lpTypeBtn2.setText(filterTypeArr[crossover2.getLPType()-1]);
        // A slope of 0 shows the bare first entry; other values get the slope unit, the same rule
        // setSelectHpLpSlope applies.
        hpSlopeBtn1.setText(crossover1.getHPSlope() == 0 ? hpLpSlopeArr[0] : mContext.getString(R.string.filter_slope_unit, hpLpSlopeArr[crossover1.getHPSlope()]));
        hpSlopeBtn2.setText(crossover2.getHPSlope() == 0 ? hpLpSlopeArr[0] : mContext.getString(R.string.filter_slope_unit, hpLpSlopeArr[crossover2.getHPSlope()]));
        lpSlopeBtn1.setText(crossover1.getLPSlope() == 0 ? hpLpSlopeArr[0] : mContext.getString(R.string.filter_slope_unit, hpLpSlopeArr[crossover1.getLPSlope()]));
        lpSlopeBtn2.setText(crossover2.getLPSlope() == 0 ? hpLpSlopeArr[0] : mContext.getString(R.string.filter_slope_unit, hpLpSlopeArr[crossover2.getLPSlope()]));
        freqBtn1.setText(mContext.getString(R.string.filter_fs_unit, getFsText(crossover1.getHPFs())));
        freqBtn2.setText(mContext.getString(R.string.filter_fs_unit, getFsText(crossover1.getLPFs())));
        freqBtn3.setText(mContext.getString(R.string.filter_fs_unit, getFsText(crossover2.getHPFs())));
        freqBtn4.setText(mContext.getString(R.string.filter_fs_unit, getFsText(crossover2.getLPFs())));
        // All four frequency labels are reset to the app's sub colour whenever new data is loaded.
        freqBtn1.setTextColor(getResources().getColor(R.color.appSubColor));
        freqBtn2.setTextColor(getResources().getColor(R.color.appSubColor));
        freqBtn3.setTextColor(getResources().getColor(R.color.appSubColor));
        freqBtn4.setTextColor(getResources().getColor(R.color.appSubColor));
    }


    /**
     * Whole kilohertz values get the K suffix and others are shown in hertz: 2000 gives "2K", 1500
     * gives "1500", and 0 gives "0K" because 0 % 1000 is 0.
     */
    private String getFsText(int freq) {
        if (freq % 1000 == 0) {
            return (freq / 1000) + kUnit;
        } else {
            return freq + "";
        }
    }

    /**
     * Implemented by the host to receive edits. channel is the index given to setCrossover, and
     * isHp tells whether the high-pass or low-pass half changed.
     */
    public interface OnCrossoverChangeListener {
        void channelClick(int channel);

        void hpLpChanged(int channel, boolean isHp, Crossover value);

        void needUpdate();
    }

}
