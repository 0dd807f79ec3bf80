/*
 * setViewAdapter and setCurrentItem are the entry points. The first stores the adapter and asks
 * the subclass to rebuild its rows. The second clamps the index, gives it to the adapter for
 * colouring and notifies listeners only on a real change.
 */
package com.cyvotra.gsound.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of rows from a ListWheelAdapter, one of which is the current item: an index into the
 * adapter's list, or -1 for none. Each change of the current item is handed to the adapter, which
 * colours that row, and reported to the changing listeners. A subclass lays out, draws and turns
 * the rows.
 */
public abstract class AbstractWheel extends View {

    protected ListWheelAdapter<?> viewAdapter;
    protected int currentItem = -1;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ListWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        // True drops the cached rows, since they were made by the old adapter.
        invalidateItemsLayout(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * An index outside the list, -1 included (and any index while the list is empty), leaves no
     * item current.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            index = -1;
        }
        if (viewAdapter != null) {
            // The adapter is told even when the index is unchanged, so a newly set adapter picks
            // up the current row.
            viewAdapter.setTextCurrentItemId(index);
        }
        if (index != currentItem) {
            int oldValue = currentItem;
            currentItem = index;
            // Example: setting 5 on a 3-item list while item 1 is current reports (1, -1).
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldValue, index);
            }
        }
        invalidate();
    }

    /**
     * Shows the adapter's data again after it changed; clearCaches drops the rows made before.
     */
    public abstract void invalidateItemsLayout(boolean clearCaches);
}
