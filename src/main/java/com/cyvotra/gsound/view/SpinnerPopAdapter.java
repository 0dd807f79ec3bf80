/*
 * Holds the item texts and the selected index that a popup list draws, and tells the list to
 * redraw after refreshData or setSelectedIndex. getCount and getItem read the same array, so the
 * two always agree.
 */
package com.cyvotra.gsound.view;

import android.widget.BaseAdapter;

/**
 * Rows of a SpinnerPopWindow: the texts given to refreshData, one of them selected. A subclass
 * draws the rows.
 */
public abstract class SpinnerPopAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before the first refreshData.
     */
    protected String[] items = new String[0];

    /**
     * Index into items of the selected row; -1 for none.
     */
    protected int selectedIndex = -1;

    public void refreshData(String[] items, int selectedIndex) {
        // The array is kept, not copied, and must not be null, since getCount reads its length.
        this.items = items;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemSelectListener {
        /**
         * pos indexes the array given to refreshData.
         */
        void onItemClick(int pos);
    }
}
