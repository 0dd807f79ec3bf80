/*
 * A PopupWindow wrapping a ListView. setAdapter connects the adapter to the list and must run
 * before refreshData or any row tap, since both use the adapter field. On a tap the click handler
 * records the row as selected, then reports it, then dismisses. Because of that order, the
 * listener already sees the updated adapter.
 */
package com.cyvotra.gsound.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list. A tap on a row selects it, tells the item listener and closes the list; a tap
 * outside only closes it. Either way the OnDismissListener runs.
 */
public class SpinnerPopWindow extends PopupWindow {

    private ListView listView;
    private SpinnerPopAdapter adapter;
    private SpinnerPopAdapter.OnItemSelectListener itemListener;

    public SpinnerPopWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rows' text is light, so the list gets the pages' dark panel colour.
        setBackgroundDrawable(new ColorDrawable(0xFF2A2F36));
        // Being focusable and outside-touchable together makes a tap outside, or Back, close the
        // popup instead of reaching the window below.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAdapter(SpinnerPopAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setItemListener(SpinnerPopAdapter.OnItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * selectedIndex is the row shown as selected.
     */
    public void refreshData(String[] items, int selectedIndex) {
        // Requires setAdapter to have run. The texts go to that adapter, and its
        // notifyDataSetChanged redraws the list.
        adapter.refreshData(items, selectedIndex);
    }
}
