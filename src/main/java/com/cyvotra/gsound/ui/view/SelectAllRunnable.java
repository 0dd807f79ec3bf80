/*
 * Wrapping selection in a Runnable lets it be posted, so a non-null EditText selects its whole
 * text and reselects on focus.
 */
package com.cyvotra.gsound.ui.view;

import android.widget.EditText;

public class SelectAllRunnable implements Runnable {

    private EditText editText;

    public SelectAllRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        if (editText != null) {
            editText.setSelectAllOnFocus(true);
            editText.selectAll();
        }
    }

}
