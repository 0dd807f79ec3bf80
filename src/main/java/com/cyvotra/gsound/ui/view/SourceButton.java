/*
 * Image button whose checked state is nothing but whether it shows an image: setChecked sets the
 * thumb drawable or clears it, and isChecked tests for one.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.torbemex.gsound.R;

public class SourceButton extends AppCompatImageButton {

    public SourceButton(Context context) {
        this(context, null);
    }

    public SourceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SourceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads attribute index 0 of the XML set as a boolean; without attributes the button
        // starts unchecked.
        boolean check = attrs != null && attrs.getAttributeBooleanValue(0, false);

        setChecked(check);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            setImageResource(R.mipmap.ic_switch_button_thumb);
        }
        else {
            setImageDrawable(null);
        }
    }

    public boolean isChecked() {
        // Any drawable counts as checked, including one set from outside setChecked.
        return getDrawable() != null;
    }
}
