/*
 * Draws SpinnerPopAdapter rows as plain TextViews with 10dp padding, reusing a recycled TextView
 * when the list offers one. Colours follow selectedIndex, so a refresh after a selection recolours
 * the rows.
 */
package com.cyvotra.gsound.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotra.gsound.utils.UiUtils;
import com.torbemex.gsound.R;

/**
 * One line of text a row, the selected row in main_color and the others in main_text_color.
 */
public class NormalSpinnerAdapter extends SpinnerPopAdapter {

    private Context mContext;

    public NormalSpinnerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list hands back only rows this method returned, so the cast holds.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = UiUtils.dip2px(mContext, 10);
            textView.setPadding(padding, padding, padding, padding);
        }
        textView.setText(items[position]);
        // Both branches set a colour, so a reused row never keeps the previous position's colour.
        textView.setTextColor(mContext.getResources().getColor(position == selectedIndex ?
                R.color.main_color : R.color.main_text_color));
        return textView;
    }
}
