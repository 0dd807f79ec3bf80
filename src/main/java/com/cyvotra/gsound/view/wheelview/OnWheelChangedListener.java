/*
 * The callback a wheel sends to each added listener after its current item has changed.
 */
package com.cyvotra.gsound.view.wheelview;

public interface OnWheelChangedListener {
    /**
     * Called when the wheel's current item changes; the values are item indexes, -1 for none.
     */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
