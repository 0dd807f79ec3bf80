/*
 * Lists channels for a multi-curve choice in a BaseAdapter. Each row shows a CHn label colored by
 * chChecked and a radio button set from selects. Taps are passed on by row position through
 * OnSelectedListener, and the adapter does not change selects itself, so a new choice shows only
 * after the caller passes updated arrays to setDataList.
 */
package com.cyvotra.gsound.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbemex.gsound.R;

public class MultiCurveAdapter extends BaseAdapter {

    private String[] chArray;
    private boolean[] selects;
    private boolean[] chChecked;
    private OnSelectedListener onSelectedListener;

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Labels CH1 to CHn are built from selects.length, and getView reads chChecked at the same
     * positions, so chChecked must be at least as long. The arrays are kept as given, not copied.
     */
    public void setDataList(boolean[] selects, boolean[] chChecked) {
        chArray = new String[selects.length];
        for (int i = 0; i < chArray.length; i++) {
            chArray[i] = "CH" + (i + 1);
        }
        this.selects = selects;
        this.chChecked = chChecked;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Zero rows until setDataList has been called.
        return chArray == null ? 0 : chArray.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;
        // A recycled row reuses the holder kept in its tag instead of looking its views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_multi_curve, null);
            viewHolder = new ViewHolder();
            viewHolder.chNameText = convertView.findViewById(R.id.chNameText);
            viewHolder.radioButton = convertView.findViewById(R.id.radioButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.chNameText.setText(chArray[position]);
        viewHolder.chNameText.setTextColor(chChecked[position] ?
                context.getResources().getColor(R.color.main_color) :
                context.getResources().getColor(R.color.main_text_color));
        viewHolder.radioButton.setChecked(selects[position]);
        // Replaced on each getView call, so a recycled row reports the position it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectedListener.onSelected(position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView chNameText;
        private RadioButton radioButton;
    }

    public interface OnSelectedListener {
        void onSelected(int position);
    }
}
