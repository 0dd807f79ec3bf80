/*
 * Shows a blocking loading dialog built from the dialog_loading layout, with an optional hint
 * given as a string or a string resource. Back-press and outside-touch cancelling are both turned
 * off, so the caller must dismiss it explicitly.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torbemex.gsound.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(Context context) {
        // With no hint, the hint view keeps whatever text the layout already has.
        super(context, android.R.style.Theme_Panel);
        setView(context);
        setProperty(context);
    }

    public LoadingDialog(Context context, String hint) {
        super(context,
                android.R.style.Theme_Panel);
        setView(context, hint);
        setProperty(context);
    }

    public LoadingDialog(Context context, int hintResId) {
        super(context,
                android.R.style.Theme_Panel);
        // The resource id is resolved to a string here and then goes through the same path as the
        // string constructor.
        setView(context, context.getString(hintResId));
        setProperty(context);
    }

    private void setView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        setContentView(view);
    }

    private void setView(Context context, String hint) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tv_hint = (TextView) view.findViewById(R.id.loading_hint);
        tv_hint.setText(hint);
        setContentView(view);
    }

    /**
     * Both flags are false, so only code can close this dialog.
     */
    private void setProperty(Context context) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
