/*
 * Popup with three cascading wheels for picking the output of one channel. The first wheel picks a
 * group. The second picks a side, but only for groups 1 and 2. The third lists the concrete
 * outputs of that choice that no other channel's output conflicts with. show(channel) sets
 * currChannel and preselects the wheels from the channel's stored output; a change on the first
 * wheel rebuilds the second and third, and a change on the second rebuilds the third. Wheel
 * positions live in onePos, twoPos and threePos, and finalOutputs holds the output values behind
 * the third wheel's rows, which the ok button reports through OnOutputChangedListener.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.utils.DSPConstants;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.view.wheelview.AbstractWheel;
import com.cyvotra.gsound.view.wheelview.ArrayWheelAdapter;
import com.cyvotra.gsound.view.wheelview.ListWheelAdapter;
import com.cyvotra.gsound.view.wheelview.OnWheelChangedListener;
import com.cyvotra.gsound.view.wheelview.WheelVerticalView;

import java.util.ArrayList;
import java.util.List;

public class SelectOutputNameView extends FrameLayout {

    private String TAG = SelectOutputNameView.class.getSimpleName();
    private Context  mContext;
    private WheelVerticalView outputNameOneWheel, outputNameTwoWheel, outputNameThreeWheel;
    private ArrayWheelAdapter<String> oneWheelAdapter;
    private ListWheelAdapter<String> twoWheelAdapter, threeWheelAdapter;
    private OnOutputChangedListener onOutputChangedListener;
    /**
     * -1 means no row is chosen on that wheel; the ok handler and updateThreeWheelData branch on
     * these values.
     */
    private int onePos = -1, twoPos = -1, threePos = -1;
    /**
     * Output values matching the third wheel's rows index for index; it is sized to the whole
     * group, so entries past the last free output stay 0.
     */
    private int[] finalOutputs;

    private String[] outputNameOneArray;
    private String[] outputNameTwoArray;
    private String[] outputNameArray;
    /**
     * Output groups indexed by the number passed to updateOutputList; the add order in initValue
     * fixes 0 empty, 1 front left, 2 front right, 3 rear left, 4 rear right, 5 sub, 6 center.
     */
    private List<int[]> allOutputList = new ArrayList<>();
    private List<String> outputNameTwoList = new ArrayList<>();
    /**
     * updateThreeWheelData replaces this list with a new one, so the adapter must be handed it
     * again after each rebuild.
     */
    private List<String> outputNameThreeList = new ArrayList<>();
    /**
     * Set by show; updateOutputList skips this channel when checking which outputs are taken.
     */
    private int currChannel;

    public SelectOutputNameView(Context context) {
        super(context);
        initView(context);
    }

    public SelectOutputNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectOutputNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnOutputChangedListener(OnOutputChangedListener onOutputChangedListener) {
        this.onOutputChangedListener = onOutputChangedListener;
    }

    private void initView(Context context) {
        mContext = context;
        inflate(mContext, R.layout.view_select_date, this);

        // Starts GONE; the view appears only when show is called.
        hide();

        outputNameOneWheel = (WheelVerticalView) findViewById(R.id.outputNameOneWheel);
        outputNameTwoWheel = (WheelVerticalView) findViewById(R.id.outputNameTwoWheel);
        outputNameThreeWheel = (WheelVerticalView) findViewById(R.id.outputNameThreeWheel);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "one=" + onePos + ",two=" + twoPos + ",threePos=" + threePos);
                if (onOutputChangedListener != null) {
                    // With no third-wheel row, a chosen group above none closes without reporting,
                    // while group none (or no group) reports output 0 for the channel.
                    if (threePos == -1) {
                        if (onePos > 0) {
                            hide();
                        } else {
                            onOutputChangedListener.selectOutput(currChannel, 0);
                        }
                    } else {
                        // threePos indexes finalOutputs, so a row position is turned into its
                        // output value, not its label.
                        onOutputChangedListener.selectOutput(currChannel, finalOutputs[threePos]);
                    }
                }
                // Hides in every case, including when no listener is set.
                hide();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Order matters: initValue creates the second and third adapters that
        // initOutputNameTwoWheel and initOutputNameThreeWheel configure.
        initValue();
        initOutputNameOneWheel();
        initOutputNameTwoWheel();
        initOutputNameThreeWheel();


    }

    private void initValue() {
        outputNameArray = getResources().getStringArray(R.array.output_name_array);
        outputNameOneArray = getResources().getStringArray(R.array.output_name_one_array);
        outputNameTwoArray = getResources().getStringArray(R.array.output_name_two_array);
        allOutputList.add(DSPConstants.emptyOutputs);
        allOutputList.add(DSPConstants.frontLeftOutputs);
        allOutputList.add(DSPConstants.frontRightOutputs);
        allOutputList.add(DSPConstants.rearLeftOutputs);
        allOutputList.add(DSPConstants.rearRightOutputs);
        allOutputList.add(DSPConstants.subOutputs);
        allOutputList.add(DSPConstants.centerOutputs);

        twoWheelAdapter = new ListWheelAdapter<>(mContext);
        threeWheelAdapter = new ListWheelAdapter<>(mContext);
    }

    private void initOutputNameOneWheel() {

        oneWheelAdapter = new ArrayWheelAdapter<>(mContext, outputNameOneArray);
        oneWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        oneWheelAdapter.setItemTextResource(R.id.text);
        oneWheelAdapter.setTextcurrentItemColorId(R.color.main_color);
        oneWheelAdapter.setTextNormalItemColorId(R.color.main_text_color);
        outputNameOneWheel.setViewAdapter(oneWheelAdapter);
        outputNameOneWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                onePos = newValue;
                LogUtil.d(TAG, "onePos=" + onePos);
                // The second wheel is rebuilt first so twoPos is reset to 0 or -1 before
                // updateThreeWheelData reads it.
                updateTwoWheelData();

                updateThreeWheelData();
            }
        });
    }

    private void initOutputNameTwoWheel() {
        twoWheelAdapter.setItemDatas(outputNameTwoList);
        twoWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        twoWheelAdapter.setItemTextResource(R.id.text);
        twoWheelAdapter.setTextcurrentItemColorId(R.color.main_color);
        twoWheelAdapter.setTextNormalItemColorId(R.color.main_text_color);
        outputNameTwoWheel.setViewAdapter(twoWheelAdapter);
        outputNameTwoWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                twoPos = newValue;
                // A side change keeps onePos and only rebuilds the third wheel's output list.
                updateThreeWheelData();
            }
        });
    }

    private void updateTwoWheelData() {
        // Only groups 1 and 2 (front, rear) get side entries; any other group leaves the second
        // wheel empty with twoPos -1, which updateThreeWheelData ignores.
        twoPos = -1;
        outputNameTwoList.clear();
        if (onePos == 1 || onePos == 2) {
            for (String str : outputNameTwoArray) {
                outputNameTwoList.add(str);
            }
            if (twoPos == -1) {
                twoPos = 0;
            }
        }
        twoWheelAdapter.setItemDatas(outputNameTwoList);
        outputNameTwoWheel.setCurrentItem(twoPos);
        twoWheelAdapter.setTextCurrentItemId(twoPos);
        outputNameTwoWheel.invalidateItemsLayout(true);
    }

    private void initOutputNameThreeWheel() {
        threeWheelAdapter.setItemDatas(outputNameThreeList);
        threeWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        threeWheelAdapter.setItemTextResource(R.id.text);
        threeWheelAdapter.setTextcurrentItemColorId(R.color.main_color);
        threeWheelAdapter.setTextNormalItemColorId(R.color.main_text_color);
        outputNameThreeWheel.setViewAdapter(threeWheelAdapter);
        outputNameThreeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Only the third wheel's own scroll changes threePos here; rebuilds set it through
                // updateThreeWheelData and updateOutputList.
                threePos = newValue;
            }
        });
    }

    private void updateThreeWheelData() {
        // Cleared before rebuilding so a group with no outputs (such as none) leaves threePos -1
        // and finalOutputs empty, which the ok button reports as output 0.
        threePos = -1;
        outputNameThreeList.clear();
        finalOutputs = new int[0];

        // Example: onePos 2 (rear) with twoPos 1 (right) selects group 4 of allOutputList.
        switch (onePos) {
            case 0:
                break;
            case 1://front
                switch (twoPos) {
                    case 0://left
                        outputNameThreeList = updateOutputList(1);
                        break;
                    case 1://right
                        outputNameThreeList = updateOutputList(2);
                        break;
                }
                break;
            case 2://rear
                switch (twoPos) {
                    case 0://left
                        outputNameThreeList = updateOutputList(3);
                        break;
                    case 1://right
                        outputNameThreeList = updateOutputList(4);
                        break;
                }
                break;
            case 3://sub
                outputNameThreeList = updateOutputList(5);
                break;
            case 4://center
                outputNameThreeList = updateOutputList(6);
                break;
        }
        // The adapter gets the list again because updateOutputList returns a new list object.
        threeWheelAdapter.setItemDatas(outputNameThreeList);
        // The third wheel always returns to row 0, matching the threePos 0 that updateOutputList
        // sets when it finds rows.
        outputNameThreeWheel.setCurrentItem(0);
        threeWheelAdapter.setTextCurrentItemId(0);
        outputNameThreeWheel.invalidateItemsLayout(true);
    }

    private List<String> updateOutputList(int outputPosition) {
        if (outputPosition < 0 && outputPosition >= allOutputList.size()) return new ArrayList<>();
        List<String> list = new ArrayList<>();
        // Sized to the full group; only outputs that pass the conflict check below are written,
        // from index 0 upward.
        finalOutputs = new int[allOutputList.get(outputPosition).length];
        int[] outputArray = allOutputList.get(outputPosition);
        int finalOutputCount = 0;
        for (int i = 0; i < allOutputList.get(outputPosition).length; i++) {
            boolean contain = false;
            // An output is dropped when any other channel's current output lies between this
            // group's first and last values and shares a mutualOutputGroup bit with it.
            for (int c = 0; c < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; c++) {
                // The channel being edited is skipped, so its own current output stays selectable.
                if (c == currChannel) {//remove channel self
                    continue;
                }
                int chanlOutput = ProfileManager.getInstance().getChannelOutputStatus(c);
                final boolean insideScope = chanlOutput >= outputArray[0] && chanlOutput <= outputArray[outputArray.length - 1];
                if (insideScope) {
                    int groupA = DSPConstants.mutualOutputGroup[chanlOutput];
                    int groupB = DSPConstants.mutualOutputGroup[outputArray[i]];
                    // Bitwise AND of the two masks: for example, masks 3 and 2 share a bit and
                    // conflict, while 1 and 2 do not.
                    boolean isSame = (groupA & groupB) > 0;
                    if (isSame) {
                        contain = true;
                    }
                }
            }
            if (!contain) {
                // The output value doubles as the index of its display name in outputNameArray.
                list.add(outputNameArray[allOutputList.get(outputPosition)[i]]);
                finalOutputs[finalOutputCount] = allOutputList.get(outputPosition)[i];
                finalOutputCount++;
            }
        }
        if (list.size() > 0) {
            // Defaults to the first row so pressing ok without scrolling reports finalOutputs[0].
            threePos = 0;
        }
        return list;
    }

    public interface OnOutputChangedListener {
        /**
         * Receives the channel passed to show and the chosen output value, 0 meaning none.
         */
        void selectOutput(int channel, int outputIndex);
    }

    /**
     * Maps the channel's current output value to wheel positions: 0 none, 1–6 front left, 7–12
     * front right, 13–15 rear left, 16–18 rear right, 19–21 center, 22–24 sub. Any other value
     * leaves onePos at -1. updateTwoWheelData resets twoPos to 0 for front and rear, so the right
     * side is turned to afterwards, and the third wheel always starts at row 0.
     */
    public void show(int currChannel) {
        // Stored first because updateThreeWheelData, called below, excludes this channel from the
        // conflict check.
        this.currChannel = currChannel;
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        // All three positions are reset so a value matching no range leaves every wheel
        // unselected.
        onePos = -1;
        twoPos = -1;
        threePos = -1;
        int currentOutputPosition = ProfileManager.getInstance().getChannelOutputStatus(this.currChannel);
        if (currentOutputPosition == 0) {//none
            onePos = 0;
        } else if (currentOutputPosition >= 1 && currentOutputPosition <= 6) {//front_left
            onePos = 1;
            twoPos = 0;
        } else if (currentOutputPosition >= 7 && currentOutputPosition <= 12) {//front_right
            onePos = 1;
            twoPos = 1;
        } else if (currentOutputPosition >= 13 && currentOutputPosition <= 15) {//rear_left
            onePos = 2;
            twoPos = 0;
        } else if (currentOutputPosition >= 16 && currentOutputPosition <= 18) {//rear_right
            onePos = 2;
            twoPos = 1;
        } else if (currentOutputPosition >= 22 && currentOutputPosition <= 24) {//sub
            onePos = 3;
        } else if (currentOutputPosition >= 19 && currentOutputPosition <= 21) {//center
            onePos = 4;
        }
        int side = twoPos;
        outputNameOneWheel.setCurrentItem(onePos);
        oneWheelAdapter.setTextCurrentItemId(onePos);
        outputNameOneWheel.invalidateItemsLayout(true);
        updateTwoWheelData();
        if (side == 1) {
            twoPos = side;
            outputNameTwoWheel.setCurrentItem(twoPos);
            twoWheelAdapter.setTextCurrentItemId(twoPos);
        }
        // Built last, once onePos and twoPos are both final.
        updateThreeWheelData();
    }

    public void hide() {
        setVisibility(GONE);
    }

}
