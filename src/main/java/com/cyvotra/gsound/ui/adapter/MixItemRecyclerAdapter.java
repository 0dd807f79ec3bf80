/*
 * Shows one mixer row per Mix entry, each with a channel check box and a gain seek bar, and
 * reports every user change as position, state and gain through OnMixItemViewListener. A Mix with
 * state 1 is drawn active, with an enabled bar at its gain. Any other state gives a disabled bar
 * shown at 0. The handlers write state and gain straight into the Mix objects passed to
 * setMixList, so the caller's entries see the changes.
 */
package com.cyvotra.gsound.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.Mix;
import com.cyvotra.gsound.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MixItemRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = MixItemRecyclerAdapter.class.getSimpleName();

    /**
     * Optional; while it is null, changes are still applied to the Mix but not reported.
     */
    private OnMixItemViewListener onMixItemViewListener;
    private static final int VIEW_TYPE_RECORD_LIST = 1;

    private List<Mix> mixList = new ArrayList<>();


    public void setOnMixItemViewListener(OnMixItemViewListener onMixItemViewListener) {
        this.onMixItemViewListener = onMixItemViewListener;
    }

    /**
     * Copies the entries into the adapter's own list, so adding or removing items in the passed
     * list later does not show until this is called again.
     */
    public void setMixList(List<Mix> mixList) {
        this.mixList.clear();
        this.mixList.addAll(mixList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == VIEW_TYPE_RECORD_LIST) {
            View view = View.inflate(context, R.layout.item_mix_control, null);
            return new MixItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_RECORD_LIST) {
            MixItemViewHolder mixItemViewHolder = (MixItemViewHolder) holder;
            mixItemViewHolder.setDataToView(position, mixList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mixList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_RECORD_LIST;
    }

    private class MixItemViewHolder extends RecyclerView.ViewHolder {

        private SeekBar mixSeekBar;
        private CheckBox chNameText;
        private TextView chGainText;
        private Context context;

        public MixItemViewHolder(View view) {
            super(view);
            context = view.getContext();
            mixSeekBar = (SeekBar) view.findViewById(R.id.verticalSeekBar);
            chNameText = (CheckBox) view.findViewById(R.id.chNameText);
            chGainText = (TextView) view.findViewById(R.id.eqGainText);
        }

        public void setDataToView(final int position, final Mix mix) {
            // The previous bind's listener must not see the checks below.
            chNameText.setOnCheckedChangeListener(null);
            // mix.ch counts from 0, so channel 0 is labelled CH1.
            chNameText.setText("CH" + (mix.ch + 1));
            if (mix.state == 1) {
                mixSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seek_bar_progress_mix_active));
                mixSeekBar.setThumb(context.getResources().getDrawable(R.mipmap.mix_seek_bar_dot_active));
                mixSeekBar.setEnabled(true);
                // A setProgress call from code arrives at the seek bar listener with fromUser
                // false, so binding reports nothing.
                mixSeekBar.setProgress(mix.gain);
                chGainText.setText(mix.gain + "");
                chNameText.setChecked(true);
            } else {
                mixSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seek_bar_progress_mix_normal));
                mixSeekBar.setThumb(context.getResources().getDrawable(R.mipmap.mix_seek_bar_dot));
                mixSeekBar.setEnabled(false);
                // Only the view shows 0 here; mix.gain keeps its stored value.
                mixSeekBar.setProgress(0);
                chGainText.setText("0");
                chNameText.setChecked(false);
            }
            // Both listeners are set after the views are filled, and again on each bind, so a
            // recycled row reports its current position and Mix.
            setSeekBarListener(position, mix, mixSeekBar);
            setChNameOnClickListener(position, mix, chNameText);
        }

        private void setSeekBarListener(final int position, final Mix mix, SeekBar mixSeekBar) {
            mixSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LogUtil.d(TAG, "onProgressChanged");
                    if (fromUser) {
                        // The bar is disabled unless the row is active, so user moves come only
                        // from rows with state 1.
                        mix.gain = progress;
                        chGainText.setText(mix.gain + "");
                        if (onMixItemViewListener != null) {
                            onMixItemViewListener.mixChanged(position, mix.state, mix.gain);
                        }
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

        private void setChNameOnClickListener(final int position, final Mix mix, CheckBox chNameText) {
            chNameText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        // Unchecking clears both state and gain, reports them, and then switches
                        // the row to the inactive look.
                        mix.state = 0;
                        mix.gain = 0;
                        if (onMixItemViewListener != null) {
                            onMixItemViewListener.mixChanged(position, mix.state, mix.gain);
                        }
                        mixSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seek_bar_progress_mix_normal));
                        mixSeekBar.setThumb(context.getResources().getDrawable(R.mipmap.mix_seek_bar_dot));
                        mixSeekBar.setEnabled(false);
                        mixSeekBar.setProgress(0);
                        chGainText.setText("0");
                    } else {
                        mix.state = 1;
                        // Because unchecking zeroes the gain, re-checking a channel starts it at
                        // 100 instead of its old level.
                        if(mix.gain==0){
                            mix.gain = 100;
                        }
                        mixSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seek_bar_progress_mix_active));
                        mixSeekBar.setThumb(context.getResources().getDrawable(R.mipmap.mix_seek_bar_dot_active));
                        mixSeekBar.setEnabled(true);
                        mixSeekBar.setProgress(mix.gain);
                        chGainText.setText(mix.gain + "");
                        // In this branch the report comes after the views are updated and carries
                        // the gain, which may have been set to 100 just above.
                        if (onMixItemViewListener != null) {
                            onMixItemViewListener.mixChanged(position, mix.state, mix.gain);
                        }
                    }

                }
            });
        }
    }

    public interface OnMixItemViewListener {
        void mixChanged(int position, int state, int gain);
    }
}
