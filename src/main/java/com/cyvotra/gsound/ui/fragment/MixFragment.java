/*
 * Shows the input mix settings for the selected sound source and lets the user change that source.
 * The source names and codes come from ProfileManager and fill a drop-down popup shown under
 * soundSourceText. Choosing a source sets and sends it, rebuilds the view and posts a
 * SourceUpdateEvent. Each input mix list is shown as a MixSetView. A change in a MixSetView is
 * held for 100 ms and then written to ProfileManager and sent as input state and gain. refreshUI,
 * run on every resume, reads the source again and rebuilds the mix views.
 */
package com.cyvotra.gsound.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Mix;
import com.cyvotra.gsound.event.SourceUpdateEvent;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.ui.view.MixSetView;
import com.cyvotra.gsound.utils.FastClickHelper;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.view.NormalSpinnerAdapter;
import com.cyvotra.gsound.view.SpinnerPopAdapter;
import com.cyvotra.gsound.view.SpinnerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MixFragment extends BaseFragment implements View.OnClickListener {
    private String[] soundSourceArray;
    private int[] soundSourceCodeArray;
    private TextView soundSourceText;
    private SpinnerPopWindow mSpinnerPopWindow;

    private LinearLayout mixContainer;
    private List<MixSetView> mixSetViewList = new ArrayList<>();

    /**
     * Tracks whether the popup is showing; the dismiss listener clears it for dismissals from any
     * cause.
     */
    private boolean isSourceDropOpen = false;

    Handler mHandler;
    Runnable mRunnable;
    /**
     * Key of the pending send held in mRunnable, computed as mixIndex * 100 + ch.
     */
    int mRunnableKey;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mix, container, false);
        TAG = MixFragment.class.getSimpleName();
        initView();
        // Created on the thread that creates the view, so the delayed sends run on that thread's
        // looper.
        mHandler = new Handler();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEvent();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
        refreshUI();
    }


    @Override
    public void onPause() {
        super.onPause();
        onSoftKeyBoardHide();
    }

    @Override
    public void onClick(View v) {
        if (FastClickHelper.isFastClick(1000L)) {
            LogUtil.d(TAG, "click is too frequently");
            return;
        }
    }

    private void initView() {
        soundSourceText = (TextView) rootView.findViewById(R.id.soundSourceText);
        mixContainer = (LinearLayout) rootView.findViewById(R.id.mixContainer);

        mSpinnerPopWindow = new SpinnerPopWindow(getActivity());
        mSpinnerPopWindow.setAdapter(new NormalSpinnerAdapter(getActivity()));
    }

    public void refreshUI() {
        initSoundSourceList();
        initMixView();
    }

    private void initEvent() {
        soundSourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label toggles the popup: one click opens it, the next dismisses it.
                if (isSourceDropOpen) {
                    mSpinnerPopWindow.dismiss();
                } else {
                    showSpinWindow();
                }
            }
        });
        mSpinnerPopWindow.setItemListener(new SpinnerPopAdapter.OnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                //setSelectSource(pos) 设置source 是否更改参数不发送当前，当前内存中更改参数，不同source之间只存内存
                //发送参数仅限那些主动更改音源的操作
                setSelectSource(pos, true);
            }
        });
        mSpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isSourceDropOpen = false;
                setSoundSourceArrow(false);
            }
        });
    }

    private void initSoundSourceList() {
        soundSourceArray = ProfileManager.getInstance().getSourceArray(mContext);
        soundSourceCodeArray = ProfileManager.getInstance().getSourceCode(mContext);
        // Sets the source without sending, so a refresh only updates memory and the label. A model
        // the app doesn't know (or a device in its bootloader) has no sources.
        if (soundSourceArray.length > 0) {
            // The saved source index is applied before refreshData, so the label and the popup
            // selection name the same source.
            setSelectSource(ProfileManager.getInstance().getSourceIndex(mContext), false);
        }
        mSpinnerPopWindow.refreshData(soundSourceArray, ProfileManager.getInstance().getSourceIndex(mContext));
    }

    /**
     * pos indexes both soundSourceArray and soundSourceCodeArray, so it must be in range for both.
     * The code is cast to byte, which keeps only its low 8 bits.
     */
    private void setSelectSource(int pos, boolean needSend) {
        setSoundSourceArrow(false);
        soundSourceText.setText(soundSourceArray[pos]);
        LogUtil.e("robin_source", "pos :" + pos + " code :" + soundSourceCodeArray[pos] +
                ", source :" + soundSourceCodeArray[pos]);
        ProfileManager.getInstance().setCurrentSource((byte) soundSourceCodeArray[pos]);

        if (needSend) {
            SendManager.getInstance().setSource(ProfileManager.getInstance().getCurrentSource());
            // refreshUI calls setSelectSource again with needSend false, so it rebuilds the mix
            // views for the new source without sending or posting a second time.
            refreshUI();

            SourceUpdateEvent updateEvent = new SourceUpdateEvent();
            updateEvent.put(SourceUpdateEvent.PARAM_FROM, SourceUpdateEvent.FROM_MIX);
            EventBus.getDefault().post(updateEvent);
        }
    }


    private void showSpinWindow() {
        // The popup is sized to the label's current width before it is shown.
        mSpinnerPopWindow.setWidth(soundSourceText.getWidth());
        mSpinnerPopWindow.showAsDropDown(soundSourceText);
        isSourceDropOpen = true;
        setSoundSourceArrow(isSourceDropOpen);
    }

    private void setSoundSourceArrow(boolean isDropOpen) {
        if (isDropOpen) {
            soundSourceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up, 0);
        } else {
            soundSourceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down, 0);
        }
    }


    /**
     * Rebuilds the mix views from scratch for the current source. The old views and list are
     * cleared first, so a refresh never stacks views. Each view is titled with the label text plus
     * a 1-based index, for example "X1" and "X2" for the label "X".
     */
    private void initMixView() {
        List<List<Mix>> allInputMixes = ProfileManager.getInstance().getMixItemsBySource(ProfileManager.getInstance().getCurrentSource());
        mixContainer.removeAllViews();
        mixSetViewList.clear();
        for (int i = 0; i < allInputMixes.size(); i++) {
            MixSetView mixSetView = new MixSetView(getActivity());
            mixSetView.setSourceMix(soundSourceText.getText().toString() + (i + 1),
                    ProfileManager.getInstance().getCurrentSource(), i, allInputMixes.get(i));
            mixSetView.setOnChannelChangeListener(onChannelChangeListener);
            mixSetViewList.add(mixSetView);
            mixContainer.addView(mixSetView);
        }
    }

    private MixSetView.OnChannelChangeListener onChannelChangeListener = new MixSetView.OnChannelChangeListener()

    {
        @Override
        public void chMixItemChange
                (final int mixIndex, final int ch, final int state, final int gain){
            LogUtil.d(TAG, "input mix gain changed : source = " + ProfileManager.getInstance().getCurrentSource() +
                    " mixIndex=" + mixIndex + " ch =" + ch + " state=" + state + " gain :" + gain);
            // Each change cancels the pending send of the same channel and mix item, so only the
            // last change there within 100 ms is applied; one for another keeps its own send.
            if (mRunnable != null && mRunnableKey == mixIndex * 100 + ch) {
                mHandler.removeCallbacks(mRunnable);
            }
            mRunnableKey = mixIndex * 100 + ch;
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    //发送各个input state 信息
                    int newInputState = ProfileManager.getInstance().updateInputMixBySourceIndex(ProfileManager.getInstance().getCurrentSource(),
                            ch, mixIndex, state, gain);
                    SendManager.getInstance().updateChannelInputState(ProfileManager.getInstance().getCurrentSource(), ch, newInputState);
                    //发送gain
                    SendManager.getInstance().updateChannelMixGain(ProfileManager.getInstance().getCurrentSource(), ch, mixIndex, gain);

                }
            };
            mHandler.postDelayed(mRunnable, 100);
        }
    };


}
