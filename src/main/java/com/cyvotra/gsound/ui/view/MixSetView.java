/*
 * Shows a source name above a horizontal list of mix items, built from an inflated layout.
 * setSourceMix fills the label and hands the mix list to the adapter. When a mix item changes, the
 * adapter reports it to this view, which forwards it to the registered listener with the stored
 * mix index added. The adapter must exist before its callback is attached, so the constructor
 * calls initView before initEvent.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Mix;
import com.cyvotra.gsound.ui.adapter.MixItemRecyclerAdapter;

import java.util.List;

public class MixSetView extends FrameLayout {
    private static final String TAG = "MixSetView";

    private Handler mHandler = new Handler();
    private View container;
    private TextView sourceNameText;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private MixItemRecyclerAdapter mixItemRecyclerAdapter;

    private int source;
    private int mixIndex;
    private Context mContext;

    /**
     * Adds mixIndex to the adapter's item-level callback so the listener can tell which mix the
     * change belongs to.
     */
    private MixItemRecyclerAdapter.OnMixItemViewListener onMixItemViewListener = new MixItemRecyclerAdapter.OnMixItemViewListener() {
        @Override
        public void mixChanged(int itemIndex, int srcIndex, int percent) {
            if (onChannelChangeListener != null) {
                // Uses the mixIndex stored by the latest setSourceMix call, which is 0 before the
                // first call.
                onChannelChangeListener.chMixItemChange(mixIndex, itemIndex, srcIndex, percent);
            }
        }
    };

    public MixSetView(@NonNull Context context) {
        this(context, null);
    }

    public MixSetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MixSetView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        initView();
        initEvent();
        initValue();
    }

    private void initView() {
        // Attaching to root adds the layout's views as children of this FrameLayout, so lookups on
        // root search this view's own hierarchy.
        View root = LayoutInflater.from(mContext).inflate(R.layout.mix_set_view, this, true);
        container = root.findViewById(R.id.container);
        sourceNameText = root.findViewById(R.id.sourceNameText);
        mRecyclerView = root.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mixItemRecyclerAdapter = new MixItemRecyclerAdapter();
        mRecyclerView.setAdapter(mixItemRecyclerAdapter);
    }

    private void initEvent() {
        mixItemRecyclerAdapter.setOnMixItemViewListener(onMixItemViewListener);
    }

    private void initValue() {

    }

    /**
     * Replaces the label, the adapter's list and the mix index that later change callbacks report;
     * call it only after construction has finished.
     */
    public void setSourceMix(String sourceName, int source, int mixIndex, List<Mix> mixList) {
        this.source = source;
        this.mixIndex = mixIndex;
        sourceNameText.setText(sourceName);
        mixItemRecyclerAdapter.setMixList(mixList);
    }

    /**
     * While this is null, item changes are dropped.
     */
    private OnChannelChangeListener onChannelChangeListener;

    public void setOnChannelChangeListener(OnChannelChangeListener onChannelChangeListener) {
        this.onChannelChangeListener = onChannelChangeListener;
    }

    public interface OnChannelChangeListener {

        /**
         * Receives the owning mix's index, the changed item's index, its source index and its
         * percentage.
         */
        void chMixItemChange(int mixIndex, int index, int srcIndex, int percent);
    }
}
