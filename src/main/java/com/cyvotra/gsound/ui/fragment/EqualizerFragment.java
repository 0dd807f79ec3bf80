/*
 * Implements a parametric equalizer editor for the current output channel. A horizontal list of
 * band controls reports gain, frequency and factor edits. These are written into the channel's Eq
 * array held by ProfileManager, a delayed device update is queued on a shared background
 * HandlerThread, and the curve view is redrawn on the UI thread. The channel checkboxes pick the
 * current channel. When link is on, edits, bypass and reset apply to the group from
 * getLinkChannelArray. refreshUI rebuilds every control from ProfileManager and runs on resume, on
 * being shown again and after a file load. Dialogs open and save config files and scenes.
 */
package com.cyvotra.gsound.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.GsoundApplication;
import com.cyvotra.gsound.entity.Eq;
import com.cyvotra.gsound.manager.EqualizerManager;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.ui.adapter.EqItemRecyclerAdapter;
import com.cyvotra.gsound.ui.diglog.AppDialog;
import com.cyvotra.gsound.ui.diglog.MultiCurveDialog;
import com.cyvotra.gsound.ui.diglog.OpenFileDialog;
import com.cyvotra.gsound.ui.diglog.SceneSelectDialog;
import com.cyvotra.gsound.ui.view.EqualizerView2;
import com.cyvotra.gsound.ui.view.SelectAllRunnable;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.Common;
import com.cyvotra.gsound.utils.DSPConstants;
import com.cyvotra.gsound.utils.FastClickHelper;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ToastUtil;
import com.cyvotra.gsound.utils.UiUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps no equalizer data of its own: band values live in ProfileManager, and this class only
 * holds view state (visible band window, extra curves, last edited frequency) plus the two
 * handlers that split device sync from redraws.
 */
public class EqualizerFragment extends BaseFragment {


    /**
     * Shared by every instance because it is static. It is started in the static block below,
     * which runs at class initialisation, before any instance's mHandler is built from its looper.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("Equalizer-thread");
    private CheckBox referenceEqCheckBox;//参考曲线开关
    private CheckBox eqBypassCheckBox;//均衡器开关
    private CheckBox linkChannelCheckBox;//是否链锁channel CheckBox

    private MultiCurveDialog multiCurveDialog;
    private AppDialog resetEqDialog;
    private EqItemRecyclerAdapter eqItemRecyclerAdapter;
    private EqualizerView2 equalizerView;
    private RecyclerView mRecyclerView;//RecyclerView
    private LinearLayoutManager layoutManager;//控制横向滑动

    /**
     * Flags, by channel index, for extra curves drawn behind the current channel's curve. Starts
     * with 8 entries. showMutliCurveDialog resizes it to OUT_CHANNEL_NUMBER, and the dialog's
     * onSelected replaces it with the dialog's own array.
     */
    public boolean[] multiCurveSelected = new boolean[8];

    /**
     * Channel indices to draw, rebuilt on every redraw by updateEqRunnable, with the current
     * channel always added last.
     */
    public List<Integer> showCurveList = new ArrayList<Integer>();

    /**
     * Entry i is the checkbox for output channel i; its view tag is parsed as that index in
     * chControlListener.
     */
    private List<CheckBox> eqChControlList = new ArrayList<CheckBox>();//均衡器通道选择区域

    /**
     * Entry i wraps checkbox i; refreshUI hides the entries at or beyond OUT_CHANNEL_NUMBER.
     */
    private List<LinearLayout> eqChContainerList = new ArrayList<>();//均衡通道选择container

    private boolean isReferenceEq = false;//参考曲线开关
    /**
     * mDataXList and mDataYList hold one coordinate array per curve, in the same order as
     * showCurveList, so entry k of each belongs to the same channel.
     */
    private List<double[]> mDataXList = new ArrayList<double[]>();///x轴坐标点
    private List<double[]> mDataYList = new ArrayList<double[]>();//Y轴坐标点

    private Button resetEqButton;

    /**
     * The three values start as a window of band positions 0 to 6. updateEqRunnable uses those two
     * positions as indexes into DSPConstants.EQ_FREQS to choose the frequency range the curve view
     * shows.
     */
    private int perPageShowNum = 7;//每一页显示7 条曲线
    private int currShowMaxPosition = perPageShowNum - 1;//当前显示的最后一个滑动条在RecyclerView 中的position
    private int currShowMinPosition = 0;//当前显示的第一个滑动条在RecyclerView 中的position

    private ProfileManager profileManager = ProfileManager.getInstance();
    /**
     * Messages sent here run on sWorkerThread, so device updates leave the UI thread; it is built
     * when the fragment instance is created, after the static block has started the thread.
     */
    private EqHandler mHandler = new EqHandler(sWorkerThread.getLooper());// 同步到设备线程
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment; every
     * curve redraw is posted through it.
     */
    private Handler uiHandler = new Handler();
    private EqualizerManager equalizerManager = new EqualizerManager();

    static {
        sWorkerThread.start();
    }

    /**
     * While true, the scroll listener ignores scrolls and the visible band window stays as it is.
     */
    private boolean onSeekBarTouch = false;

    /**
     * Frequency of the band most recently edited. It is handed to the curve view on every redraw
     * and starts at 0, before any edit.
     */
    float controlFreq = 0;

    /**
     * Follows which band items are on screen so the curve zooms to the same bands. For example, if
     * scrolling leaves items 3 to 9 visible, the window becomes 3 to 9 and the view spans
     * EQ_FREQS[3] to EQ_FREQS[9].
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (onSeekBarTouch) return;
            //左右拖动,或两指操作View，更新
            int currPosition = layoutManager.findLastVisibleItemPosition();//Top可以显示的最后一个
            int firstPosition = layoutManager.findFirstVisibleItemPosition();//top 第一个可以显示的

            // Caps the last position at the adapter's last index so it stays a valid band position
            // for the EQ_FREQS lookup.
            if (currPosition > eqItemRecyclerAdapter.getItemCount() - 1) {
                currPosition = eqItemRecyclerAdapter.getItemCount() - 1;
            }

            // The first visible position is taken only when the last one changes, so a scroll that
            // moves only the left edge leaves the window as it was.
            if (currPosition != currShowMaxPosition) {
                currShowMinPosition = firstPosition;
                currShowMaxPosition = currPosition;
                LogUtil.d(TAG, "updateEqualizer RecyclerView.OnScrollListener onScrollListener");
                updateEqualizer();
            }
        }
    };

    private TextWatcher eqFreqTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher eqFactorTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * On touch down, marks the advanced-setup activity type and, after
     * Common.ON_TOUCH_SELECT_ALL_DELAY, runs SelectAllRunnable on the touched EditText. Returning
     * false leaves the event unconsumed, so the EditText still places its cursor and opens the
     * keyboard.
     */
    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            //touch down code
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                GsoundApplication.get().setCurrActivityType(Common.CURR_ACTIVITY_ADVANCED_SETUP);
                uiHandler.postDelayed(new SelectAllRunnable((EditText) v),Common.ON_TOUCH_SELECT_ALL_DELAY);
            }
            return false;
        }

    };

    /**
     * One click listener serves all six tool buttons and dispatches on the view id.
     */
    private View.OnClickListener fileOperaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.openFileBtn:
                    openFileDialog();
                    break;
                case R.id.saveFileBtn:
                    showSaveFileDialog();
                    break;
                case R.id.openSceneBtn:
                    openSceneDialog();
                    break;
                case R.id.saveSceneBtn:
                    saveSceneDialog();
                    break;
                case R.id.multiSelectBtn:
                    showMutliCurveDialog();
                    break;
                case R.id.resetEqButton:
                    // When FastClickHelper.isFastClick(1000) returns true the tap is dropped, so
                    // quick repeated taps do not reopen the confirm dialog.
                    if (FastClickHelper.isFastClick(1000)) {
                        return;
                    }
                    resetEqDialog.show();

                    break;
                default:
                    break;
            }
        }
    };//均衡器Fragment功能按钮

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy must exist before initView, since every field there is looked up from
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_equalizer, container, false);
        TAG = EqualizerFragment.class.getSimpleName();
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEvent();
        initValue();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("quinn_hide", " " + hidden);
        if (!hidden) {
            LogUtil.d(TAG, "update equalizer in :onHiddenChanged");
            refreshUI();
        }
    }

    /**
     * Sets up the horizontal band list, the reset confirmation dialog and the channel selector
     * views; it runs once per onCreateView.
     */
    private void initView() {

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        eqItemRecyclerAdapter = new EqItemRecyclerAdapter(mContext);
        mRecyclerView.setAdapter(eqItemRecyclerAdapter);
        resetEqButton = (Button) rootView.findViewById(R.id.resetEqButton);
        referenceEqCheckBox = (CheckBox) rootView.findViewById(R.id.referenceEqCheckBox);
        eqBypassCheckBox = (CheckBox) rootView.findViewById(R.id.sideEqCheckBox);
        linkChannelCheckBox = (CheckBox) rootView.findViewById(R.id.linkChannelCheckBox);
        multiCurveDialog = new MultiCurveDialog(getActivity());

        resetEqDialog = new AppDialog(getActivity());
        // Not cancelable, so only confirm or cancel can close it. Confirm dismisses it first, then
        // resets the bands.
        resetEqDialog.setCancelable(false);
        resetEqDialog.setText(getString(R.string.reset_eq_tip_title),
                getString(R.string.reset_eq_tip_message));
        resetEqDialog.setOnDialogClickListener(new AppDialog.OnDialogClickListener() {
            @Override
            public void onConfirm() {
                resetEqDialog.dismiss();
                resetEq();
            }

            @Override
            public void onCancel() {
                resetEqDialog.dismiss();
            }
        });

        initEqChView();
    }

    private void initEqChView() {
        // The checkbox list is cleared before filling, so it holds exactly these ten even if the
        // view is rebuilt.
        eqChControlList.clear();//均衡器通道选择区域
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl1));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl2));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl3));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl4));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl5));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl6));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl7));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl8));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl9));
        eqChControlList.add((CheckBox) rootView.findViewById(R.id.eqChControl10));

        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView1));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView2));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView3));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView4));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView5));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView6));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView7));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView8));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView9));
        eqChContainerList.add((LinearLayout) rootView.findViewById(R.id.eqChControlView10));
        equalizerView = (EqualizerView2) rootView.findViewById(R.id.equalizerView);
    }

    /**
     * Re-derives the whole screen from ProfileManager. Channels below OUT_CHANNEL_NUMBER are shown
     * and unchecked, the rest are hidden, then the current channel (or each linked channel) is
     * checked. For example, with 6 outputs and link group {0, 1, -1}, containers 0 to 5 are
     * visible, 6 to 9 are gone, and boxes 0 and 1 end up checked.
     */
    public void refreshUI() {
        for (int index = 0; index < eqChControlList.size(); index++) {
            if (index < ProfileManager.getInstance().OUT_CHANNEL_NUMBER) {
                eqChControlList.get(index).setChecked(false);
                eqChContainerList.get(index).setVisibility(View.VISIBLE);
            } else {
                eqChContainerList.get(index).setVisibility(View.GONE);
            }
        }
        int linkChannelArray[];
        if (profileManager.isLinkEnable()) {
            linkChannelArray = profileManager.getLinkChannelArray(profileManager.getCurrentChannelIndex());
        } else {
            linkChannelArray = new int[]{profileManager.getCurrentChannelIndex()};
        }
        for (int index = 0; index < linkChannelArray.length; index++) {
            int chNum = linkChannelArray[index];
            // -1 marks an empty slot in the link array and is skipped; every other value is used
            // directly as a checkbox index.
            if (chNum != -1) {
                eqChControlList.get(chNum).setChecked(true);
            }
        }
        linkChannelCheckBox.setChecked(profileManager.isLinkEnable());
        // This may fire the bypass listener, but that listener acts only when the box differs from
        // the model, so syncing from the model sends nothing.
        eqBypassCheckBox.setChecked(profileManager.getCurrentChannel().isBypass());
        eqBypassCheckBox.setText(profileManager.getCurrentChannel().isBypass() ? R.string.button_side_eq_on : R.string.button_side_eq);
        Eq[] eqs = profileManager.getCurrentChannelEqArray();
        LogUtil.e(TAG, "refreshUI currChIndex=" + profileManager.getCurrentChannelIndex() + " ,eqSize=" + profileManager.getCurrentChannelEqArray().length + ",isBypass=" + profileManager.getCurrentChannel().isBypass());
        // The adapter gets the current channel's Eq array itself, so band edits made through it
        // change ProfileManager's objects in place.
        eqItemRecyclerAdapter.setEqList(eqs);
        updateEqualizer();
    }

    private void initEvent() {
        // Each channel checkbox shares chControlListener, which identifies the channel from the
        // view tag.
        for (CheckBox cb : eqChControlList) {
            cb.setOnClickListener(chControlListener);
        }
        rootView.findViewById(R.id.openFileBtn).setOnClickListener(fileOperaClickListener);
        rootView.findViewById(R.id.saveFileBtn).setOnClickListener(fileOperaClickListener);
        rootView.findViewById(R.id.openSceneBtn).setOnClickListener(fileOperaClickListener);
        rootView.findViewById(R.id.saveSceneBtn).setOnClickListener(fileOperaClickListener);
        rootView.findViewById(R.id.multiSelectBtn).setOnClickListener(fileOperaClickListener);
        resetEqButton.setOnClickListener(fileOperaClickListener);

        // The reference toggle only changes the label and the adapter's reference mode; it sends
        // nothing to the device and does not redraw the curve.
        referenceEqCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isReferenceEq = isChecked;
                if (isChecked) {
                    referenceEqCheckBox.setText(R.string.button_reference_eq);
                } else {
                    referenceEqCheckBox.setText(R.string.button_reference_eq_off);
                }
                eqItemRecyclerAdapter.setReferenceEq(isReferenceEq);
            }
        });

        eqBypassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.e(TAG, "onCheckedChanged checked=" + isChecked);
                // The guard stops a loop: refreshUI and eqGainChanged set this box from the model,
                // and setChannelBypass runs only on a real difference.
                if (isChecked != profileManager.getCurrentChannel().isBypass()) {
                    setChannelBypass(isChecked);
                }
            }
        });

        // A touch listener that returns true consumes every touch event, so the box never toggles
        // itself; its checked state changes only through the setChecked calls below, on finger up.
        linkChannelCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Link is currently off. If ProfileManager says the outputs cannot be linked,
                    // the box is unchecked and an information dialog is shown instead of the
                    // direction prompt.
                    if (!profileManager.isLinkEnable()) {
                        if (!profileManager.isOutputLinkable()){
                            linkChannelCheckBox.setChecked(false);
                            new AlertDialog.Builder(getActivity(), R.style.AppDialog2)
                                    .setTitle(R.string.not_link_enable)
                                    .setCancelable(false)
                                    .show();
                            return true;
                        }
                        // The three items map to indexes 0 (copy from left), 1 (copy from right)
                        // and 2 (cancel), as tested in onClick.
                        CharSequence[] items = new CharSequence[]{getResources().getString(R.string.copy_from_left), getResources().getString(R.string.copy_from_right), getResources().getString(R.string.cancel)};
                        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppDialog2)
                                .setTitle(R.string.please_chose_copy_direction)
                                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (item == 2) {
                                            linkChannelCheckBox.setChecked(false);
                                        } else {
                                            linkChannelCheckBox.setChecked(true);
                                            // Copying from the left is passed to setOutputLink as
                                            // manual = true; copying from the right passes false.
                                            boolean manual = item == 0;
                                            byte[][] linkChannelArray = profileManager.setOutputLink(true, manual);
                                            // Counts link pairs up to the first all-zero pair;
                                            // that count is sent as the array length. For example,
                                            // rows {1,2}, {3,4}, {0,0} give 2. With no all-zero
                                            // row, every row counts.
                                            int linkArraySize = 0;
                                            for (int i = 0; i < linkChannelArray.length; i++) {
                                                if (linkChannelArray[i][0] == 0&&linkChannelArray[i][1] == 0){
                                                    break;
                                                }
                                                linkArraySize++;
                                            }
                                            // The lock and link state are sent to the device, then
                                            // recorded in ProfileManager through the receive
                                            // calls. refreshUI then re-checks the whole linked
                                            // group.
                                            SendManager.getInstance().setLockStatus((byte)1);
                                            SendManager.getInstance().setLinkStatus(0, (byte) 0x01, linkArraySize, linkChannelArray);
                                            profileManager.receiveLinkStatus(true);
                                            profileManager.receiveLockStatus(true);
                                            refreshUI();
                                        }
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    } else {
                        // Turning link off sends link status 0 with an empty pair array and a
                        // count of 0, then clears the model flags and rebuilds the screen.
                        linkChannelCheckBox.setChecked(false);
                        profileManager.setOutputLink(false,false);
                        SendManager.getInstance().setLockStatus((byte)0);
                        byte[][] disableLinkArray = new byte[0][];
                        SendManager.getInstance().setLinkStatus(0, (byte) 0x00, 0, disableLinkArray);
                        profileManager.receiveLinkStatus(false);
                        profileManager.receiveLockStatus(false);
                        refreshUI();
                    }
                }
                return true;
            }
        });

        multiCurveDialog.setOnSelectedListener(new MultiCurveDialog.OnSelectedListener() {
            @Override
            public void onSelected(boolean[] selected) {
                multiCurveSelected = selected;
                LogUtil.d(TAG, "updateEqualizer in multiCurveDialog onSelected");
                updateEqualizer();
            }
        });

        mRecyclerView.addOnScrollListener(onScrollListener);

    }

    /**
     * Parses the clicked checkbox's tag as the channel index (-1 if it has no tag) and makes that
     * channel current. The closing refreshUI re-derives every check mark, which undoes the
     * automatic toggle a click gives a CheckBox, so a selected channel stays checked.
     */
    private View.OnClickListener chControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            int index = -1;
            if (object != null) {
                index = Integer.valueOf(object.toString());
            }
            LogUtil.d(TAG, "chControlListener index=" + index);
            profileManager.setCurrentChannelIndex(index);

            if (profileManager.isLinkEnable()) {
                int[] linkChannelArray;
                if (profileManager.isLinkEnable()) {
                    linkChannelArray = profileManager.getLinkChannelArray(profileManager.getCurrentChannelIndex());
                } else {
                    linkChannelArray = new int[]{profileManager.getCurrentChannelIndex()};
                }
                // In link mode, every linked channel's box is checked, skipping the -1 slots.
                for (int linkChannel : linkChannelArray) {
                    if (linkChannel != -1) {
                        eqChControlList.get(linkChannel).setChecked(true);
                    }
                }
            } else {
                if (index != profileManager.getCurrentChannelIndex()) {
                    profileManager.setCurrentChannelIndex(index);
                    eqChControlList.get(index).setChecked(true);
                }
            }
            refreshUI();
        }
    };

    private EqItemRecyclerAdapter.OnEqItemViewListener onEqItemViewListener = new EqItemRecyclerAdapter.OnEqItemViewListener() {
        // Before the new gain is applied, the other bands are normalised. If the channel is not
        // bypassed, each disabled band other than the edited one is enabled at 0 gain and sent. If
        // it is bypassed, each other band that is disabled or has a nonzero gain is reset the same
        // way. For example, bypassed gains {3, 0, -2} with band 0 edited resets and sends only
        // band 2.
        @Override
        public void eqGainChanged(int index, float gain, boolean enable) {
            LogUtil.d(TAG, "OnEqChanged position=" + index + ",gain=" + gain + ",enable=" + enable);

            Eq[] eq = profileManager.getCurrentChannelEqArray();
            if (profileManager.getCurrentChannel().bypass != 1) {
                for (int i = 0; i < eq.length; i++) {
                    Eq eq_temp = eq[i];
                    if (!eq_temp.enable) {
                        if (i != index) {
                            eq_temp.gain = 0.0F;
                            eq_temp.enable = true;
                            // The same Eq object is stored at band i in each linked channel that
                            // has a band i, and one updateLinkChannelEq covers the group.
                            if (profileManager.isLinkEnable()) {
                                int linkChannelArray[] = profileManager.getLinkChannelArray(profileManager.getCurrentChannelIndex());
                                for (int j = 0; j < linkChannelArray.length; j++) {
                                    if (linkChannelArray[j] != -1 && i < profileManager.getChannel(linkChannelArray[j]).eqArray.length) {
                                        profileManager.getChannel(linkChannelArray[j]).eqArray[i] = eq_temp;
                                    }
                                }
                                SendManager.getInstance().updateLinkChannelEq(linkChannelArray, i);
                            } else {
                                // Without link, the band is written back to the current channel
                                // and sent for that channel alone.
                                profileManager.getCurrentChannel().eqArray[i] = eq_temp;
                                SendManager.getInstance().updateChannelEq(profileManager.getCurrentChannelIndex(), i);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < eq.length; i++) {
                    Eq eq_temp = eq[i];
                    if (i != index) {
                        if (eq_temp.gain != 0 || !eq_temp.enable) {
                            eq_temp.gain = 0.0F;
                            eq_temp.enable = true;
                            if (profileManager.isLinkEnable()) {
                                int linkChannelArray[] = profileManager.getLinkChannelArray(profileManager.getCurrentChannelIndex());
                                for (int j = 0; j < linkChannelArray.length; j++) {
                                    if (linkChannelArray[j] != -1 && i < profileManager.getChannel(linkChannelArray[j]).eqArray.length) {
                                        profileManager.getChannel(linkChannelArray[j]).eqArray[i] = eq_temp;
                                    }
                                }
                                SendManager.getInstance().updateLinkChannelEq(linkChannelArray, i);
                            } else {
                                profileManager.getCurrentChannel().eqArray[i] = eq_temp;
                                SendManager.getInstance().updateChannelEq(profileManager.getCurrentChannelIndex(), i);
                            }
                        }
                    }
                }
            }
            // Any gain edit clears the channel's bypass in the model, and setBypassEqByCh sends it
            // at once.
            setBypassEqByCh(profileManager.getCurrentChannelIndex(), 0);

            // Keeps the bypass box and its label in step with the model. The listener then sees
            // equal values and sends nothing.
            if (eqBypassCheckBox.isChecked() != profileManager.getCurrentChannel().isBypass()) {
                eqBypassCheckBox.setText(profileManager.getCurrentChannel().isBypass() ? R.string.button_side_eq_on : R.string.button_side_eq);
                eqBypassCheckBox.setChecked(profileManager.getCurrentChannel().isBypass());
            }

            // The edited band is changed in place on the model's Eq object, so the redraw in
            // handlerEqChange already shows it while the device update waits. controlFreq is taken
            // before the change.
            Eq eqTemp = profileManager.getCurrentChannelEqArray()[index];
            controlFreq = eqTemp.freq;
            eqTemp.gain = gain;
            eqTemp.enable = enable;
            handlerEqChange(index, eqTemp);
        }

        @Override
        public void eqFreqChanged(int index, int freq) {
            LogUtil.e(TAG, "eqFreqChanged position=" + index + ",freq=" + freq);

            Eq eqTemp = profileManager.getCurrentChannelEqArray()[index];
            if (eqTemp != null && freq != eqTemp.freq) {
                controlFreq = freq;
                eqTemp.freq = freq;
                handlerEqChange(index, eqTemp);
            }
        }

        @Override
        public void eqFactorChanged(int position, float factor) {
            Eq eqTemp = profileManager.getCurrentChannelEqArray()[position];
            if (eqTemp != null && factor != eqTemp.eqFactor) {
                controlFreq = eqTemp.freq;
                eqTemp.eqFactor = factor;
                handlerEqChange(position, eqTemp);
            }
        }

        @Override
        public void eqNeedUpdate() {
            eqItemRecyclerAdapter.notifyDataSetChanged();
        }
    };

    private void handlerEqChange(int index, Eq eqTemp) {
        LogUtil.d(TAG, "handlerEqChange position=" + index + ",freq=" + eqTemp.freq + ",gain=" + eqTemp.gain + ",enable=" + eqTemp.enable + ",eqFactor=" + eqTemp.eqFactor);
        // This debounces the device sync. A pending update of the same band (the same Eq object)
        // is dropped, so only the last change to it within 100 ms is sent. The curve is still
        // redrawn at once by updateEqualizer() below.
        mHandler.removeMessages(EqHandler.MSG_UPDATE_EQ_VALUE, eqTemp);
        Message msg = new Message();
        msg.what = EqHandler.MSG_UPDATE_EQ_VALUE;
        msg.arg1 = index;
        msg.obj = eqTemp;
        // 100 ms is the debounce window. The model already holds the new value, so the delay only
        // changes when the device hears of it.
        mHandler.sendMessageDelayed(msg, 100);
        LogUtil.d(TAG, "updateEqualizer handlerEqChange");
        updateEqualizer();
    }

    private void initValue() {
        // The band listener is attached here, not in initView, so adapter callbacks start only
        // once onActivityCreated runs.
        eqItemRecyclerAdapter.setOnEqItemViewListener(onEqItemViewListener);

        isReferenceEq = false;
        // setChecked(false) on a box that is already unchecked does not fire its listener, so the
        // label is updated here only if the box was checked.
        referenceEqCheckBox.setChecked(isReferenceEq);
    }

    /**
     * Same as refreshUI; used by onResume and after a file load.
     */
    private void initEqualizer() {
        LogUtil.d(TAG, "initEqualizer()");
        refreshUI();
    }

    /**
     * Widens the file picker to the full screen width before showing it; the chosen path goes to
     * localFileSelected.
     */
    private void openFileDialog() {
        OpenFileDialog openFileDialog = new OpenFileDialog(mContext);

        openFileDialog.setFileClickListener(new OpenFileDialog.FileClickListener() {
            @Override
            public void fileClick(String content) {
                localFileSelected(content);
            }
        });

        WindowManager.LayoutParams params = openFileDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        openFileDialog.getWindow().setAttributes(params);
        openFileDialog.show();
    }

    /**
     * Opens the scene dialog in open mode. saveSceneDialog below builds the same dialog class and
     * differs only by setOpenScene(false).
     */
    private void openSceneDialog() {
        SceneSelectDialog openSceneDialog = new SceneSelectDialog(mContext);
        WindowManager.LayoutParams params = openSceneDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        openSceneDialog.getWindow().setAttributes(params);
        openSceneDialog.setOpenScene(true);
        openSceneDialog.show();
    }

    private void saveSceneDialog() {
        SceneSelectDialog openSceneDialog = new SceneSelectDialog(mContext);
        WindowManager.LayoutParams params = openSceneDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        openSceneDialog.getWindow().setAttributes(params);
        openSceneDialog.setOpenScene(false);
        openSceneDialog.show();
    }

    /**
     * In link mode, each linked channel's bypass flag is set to the box's state where it differs,
     * and setBypassEqByCh records checked as 1 or 0. Since setBypassEqByCh sends on every call,
     * the device gets the bypass state once per linked channel, plus once more if a flag changed.
     * The band list, label and curve are then refreshed.
     */
    private void setChannelBypass(final boolean checked) {
        LogUtil.e(TAG, "setChannelBypass checked=" + eqBypassCheckBox.isChecked() + " isBypass=" + profileManager.getCurrentChannel().isBypass());
        if (profileManager.isLinkEnable()) {
            boolean needSend = false;
            int[] linkChannelArray = profileManager.getLinkChannelArray(profileManager.getCurrentChannelIndex());
            for (int i = 0; i < linkChannelArray.length; i++) {
                if (linkChannelArray[i] != -1) {
                    if (profileManager.getChannel(linkChannelArray[i]).isBypass() != eqBypassCheckBox.isChecked()) {
                        profileManager.getChannel(linkChannelArray[i]).setBypass(eqBypassCheckBox.isChecked());
                        needSend = true;
                    }
                    setBypassEqByCh(linkChannelArray[i], checked ? 1 : 0);
                }
            }
            if (needSend) {
                SendManager.getInstance().setChannelsPEqBypass();
            }
        } else {
            // Without link, only the current channel is updated, with the same send-on-change step
            // before setBypassEqByCh.
            if (profileManager.getChannel(profileManager.getCurrentChannelIndex()).isBypass() != eqBypassCheckBox.isChecked()) {
                profileManager.getChannel(profileManager.getCurrentChannelIndex()).setBypass(eqBypassCheckBox.isChecked());
                SendManager.getInstance().setChannelsPEqBypass();
            }
            setBypassEqByCh(profileManager.getCurrentChannelIndex(), checked ? 1 : 0);
        }
        eqItemRecyclerAdapter.setEqList(profileManager.getCurrentChannelEqArray());
        eqBypassCheckBox.setText(profileManager.getCurrentChannel().isBypass() ? R.string.button_side_eq_on : R.string.button_side_eq);

        eqItemRecyclerAdapter.notifyDataSetChanged();
        updateEqualizer();
    }

    /**
     * Records the bypass value for one channel in ProfileManager and sends the bypass state to the
     * device at once.
     */
    private void setBypassEqByCh(int chIndex, int bypass) {
        profileManager.setChannelBypass(chIndex, bypass);
        SendManager.getInstance().setChannelsPEqBypass();
    }

    /**
     * Builds the list of target channels as bytes: the link group, or just the current channel.
     * Casting -1 gives a byte of -1, so empty slots keep that marker and are skipped locally, but
     * still go to resetChannelEq. For example, group {2, 3, -1} gives bytes {2, 3, -1}, and every
     * band of channels 2 and 3 becomes gain 0 and enabled.
     */
    private void resetEq() {
        byte[] resetChannelArray;
        if (profileManager.isLinkEnable()) {
            int[] linkChannelArray = profileManager.getLinkChannelArray(profileManager.getCurrentChannelIndex());
            resetChannelArray = new byte[linkChannelArray.length];
            for (int i = 0; i < resetChannelArray.length; i++) {
                resetChannelArray[i] = (byte) linkChannelArray[i];
            }
        } else {
            resetChannelArray = new byte[]{(byte) profileManager.getCurrentChannelIndex()};
        }

        for (byte resetChannel : resetChannelArray) {
            if (resetChannel != -1) {
                for (Eq e : profileManager.getChannel(resetChannel).eqArray) {
                    e.gain = 0.0F;
                    e.enable = true;
                }
            }
        }
        // The local model and curve are updated before the reset is sent to the device.
        eqItemRecyclerAdapter.notifyDataSetChanged();
        updateEqualizer();
        SendManager.getInstance().resetChannelEq(resetChannelArray);
    }

    /**
     * Runs on the worker thread 200 ms after the file is picked; an empty path does nothing. Only
     * the first line of the file is read as the config string, so a config saved with line breaks
     * would load only its first line.
     */
    private void localFileSelected(final String path) {
        if (!TextUtils.isEmpty(path)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BufferedReader bufferedReader = null;
                    String jsonString = null;
                    try {
                        File file = new File(path);
                        bufferedReader = new BufferedReader(new FileReader(file));
                        jsonString = bufferedReader.readLine();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bufferedReader != null) try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A file that cannot be read leaves jsonString null, which shows the same "no
                    // config" toast as an empty first line.
                    if (TextUtils.isEmpty(jsonString)) {
                        ToastUtil.ToastShort(getActivity(), R.string.no_config_found);
                    } else {
                        ProgressDialog dialog = new ProgressDialog(getActivity());
                        dialog.setMessage(getString(R.string.open_file_progress));
                        dialog.setCancelable(false);
                        dialog.show();
                        // Loading replaces the whole profile, so every channel is pushed to the
                        // device, not just the current one.
                        profileManager.loadConfigFromLocal(jsonString);
                        SendManager.getInstance().updateAllChannel(profileManager.getChannelList());
                        dialog.dismiss();
                        // The screen rebuild touches views, so it is sent back to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initEqualizer();
                            }
                        });
                    }
                }
            }, 200);
        }
    }

    /**
     * The five-argument setView, used to give the input 16 dp side padding, is restricted in the
     * support library; the annotation silences that lint check.
     */
    @SuppressLint("RestrictedApi")
    private void showSaveFileDialog() {
        AlertDialog.Builder mydialog = new AlertDialog.Builder(
                getActivity(), R.style.dialog_soft_input);
        mydialog.setTitle(getResources().getString(R.string.save_file_dialog_title));
        View layoutView = View.inflate(getActivity(), R.layout.save_file_dialog, null);
        final AppCompatEditText editText = (AppCompatEditText) layoutView.findViewById(R.id.fragment_home_save_file_edit);
        TextView filePathText = (TextView) layoutView.findViewById(R.id.filePathText);
        filePathText.setText(getString(R.string.save_file_path_tip));
        int padding = UiUtils.dip2px(getActivity(), 16);
        mydialog.setView(layoutView, padding, 0, padding, 0);

        mydialog.setPositiveButton(R.string.save_file_dialog_confirm_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw text is passed on; saveConfigToFile ignores an empty name.
                String fileName = editText.getText().toString();
                LogUtil.i(TAG, "file name :" + fileName);
                dialog.dismiss();
                saveConfigToFile(fileName);
            }
        });
        mydialog.setNegativeButton(R.string.save_file_dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mydialog.create().show();
    }

    /**
     * Writes the profile's JSON to AppUtils.FILE_PATH, creating the folder if needed. For example,
     * name "bass" becomes FILE_PATH + "/bass.spf". An existing file of that name is never
     * overwritten; a toast is shown instead. The write runs synchronously on the calling thread.
     */
    private void saveConfigToFile(final String fileName) {
        if (TextUtils.isEmpty(fileName)) return;

        final String destFileName = fileName + ".spf";

        File folder = new File(AppUtils.FILE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final String fileFullName = AppUtils.FILE_PATH + "/" + destFileName;
        File tempFile = new File(AppUtils.FILE_PATH, destFileName);
        if (tempFile.exists()) {
            ToastUtil.ToastLong(getActivity(), R.string.save_file_name_exist);
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.save_file_progress));
        dialog.setCancelable(false);
        dialog.show();
        BufferedWriter bufferedWriter = null;
        int result = 0;
        String configString = profileManager.toJSONString();

        try {
            bufferedWriter = new BufferedWriter(new FileWriter(fileFullName));
            bufferedWriter.write(configString, 0, configString.length());
            bufferedWriter.flush();
        } catch (IOException e) {
            // result -1 marks an IOException and selects the failure toast; otherwise the success
            // toast is shown.
            result = -1;
            e.printStackTrace();
            Log.d("quinn_save", "save failed:", e);

        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        dialog.dismiss();

        int toastTip = (result == -1) ? R.string.save_file_failed_toast
                : R.string.save_file_success_toast;

        ToastUtil.ToastLong(getActivity(), toastTip);
        LogUtil.d(TAG, "saveConfigToFile " + getString(toastTip));
    }

    /**
     * Redraws are queued on the UI thread, where the curve view draws.
     */
    private void updateEqualizer() {
        // Posting the same Runnable several times queues several runs. Each run reads the current
        // state, so later runs simply redraw the latest model.
        uiHandler.post(updateEqRunnable);
    }

    /**
     * Builds the curve list from the selected extra channels, leaving out the current channel and
     * then appending it. For example, flags {true, false, true} with current channel 1 give [0, 2,
     * 1]. For each channel, countAxisXY is called with its bypass flag just before that channel's
     * xAxisCurrent and yAxisCurrent rows are read.
     */
    private Runnable updateEqRunnable = new Runnable() {
        @Override
        public void run() {
            showCurveList.clear();
            for (int i = 0; i < multiCurveSelected.length; i++) {
                if (multiCurveSelected[i] && i != profileManager.getCurrentChannelIndex()) {
                    showCurveList.add(i);
                }
            }
            //当前选择的室内曲线排在最后一个，将会在曲线最上面一层
            showCurveList.add(profileManager.getCurrentChannelIndex());
            mDataXList.clear();
            mDataYList.clear();
            for (int chIndex : showCurveList) {
                boolean isBypass = profileManager.getChannel(chIndex).isBypass();
                equalizerManager.countAxisXY(chIndex, isBypass, DSPConstants.EQ_POINTER_COUNT);
                mDataXList.add(profileManager.xAxisCurrent[chIndex]);
                mDataYList.add(profileManager.yAxisCurrent[chIndex]);
            }

            // Both window positions must be valid EQ_FREQS indexes. The min/max pick below passes
            // the edges to the view in ascending order, whatever order the two positions are in.
            int tempLeftEdge = DSPConstants.EQ_FREQS[currShowMinPosition];
            int tempRightEdge = DSPConstants.EQ_FREQS[currShowMaxPosition];
            int leftEdge = tempLeftEdge < tempRightEdge ? tempLeftEdge : tempRightEdge;
            int rightEdge = tempLeftEdge > tempRightEdge ? tempLeftEdge : tempRightEdge;


            equalizerView.setCurveData(mDataXList, mDataYList, controlFreq, leftEdge, rightEdge);
        }
    };

    /**
     * The dialog gets the current check marks (ten, one per selector box) and the extra-curve
     * flags resized to OUT_CHANNEL_NUMBER. Arrays.copyOf truncates the flags or pads them with
     * false; for example, 8 flags cut to 6 outputs lose flags 6 and 7.
     */
    private void showMutliCurveDialog() {
        boolean showList[] = new boolean[eqChControlList.size()];
        for (int i = 0; i < eqChControlList.size(); i++) {
            showList[i] = eqChControlList.get(i).isChecked();
        }
        multiCurveSelected = Arrays.copyOf(multiCurveSelected, profileManager.OUT_CHANNEL_NUMBER);
        multiCurveDialog.setData(multiCurveSelected, showList);
        multiCurveDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
        initEqualizer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSoftKeyBoardHide() {

    }

    /**
     * Runs on sWorkerThread and handles only MSG_UPDATE_EQ_VALUE, whose arg1 is the band index and
     * obj the band's Eq object.
     */
    private class EqHandler extends Handler {
        public static final int MSG_UPDATE_EQ_VALUE = 0;

        public EqHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_EQ_VALUE) {
                Eq eqTemp = (Eq) msg.obj;
                int index = msg.arg1;
                // With link on, the same Eq object is stored at this band index in every linked
                // channel that has it. One send then covers the whole group.
                if (profileManager.isLinkEnable()) {
                    int linkChannelArray[] = profileManager.getLinkChannelArray(profileManager.getCurrentChannelIndex());
                    for (int j = 0; j < linkChannelArray.length; j++) {
                        if (linkChannelArray[j] != -1 && index < profileManager.getChannel(linkChannelArray[j]).eqArray.length) {
                            profileManager.getChannel(linkChannelArray[j]).eqArray[index] = eqTemp;
                        }
                    }
                    SendManager.getInstance().updateLinkChannelEq(linkChannelArray, index);
                } else {
                    // Without link, the band goes to whichever channel is current when the message
                    // is handled, not when the edit was made.
                    profileManager.getCurrentChannel().eqArray[index] = eqTemp;
                    SendManager.getInstance().updateChannelEq(profileManager.getCurrentChannelIndex(), index);
                }
            }
        }
    }
}
