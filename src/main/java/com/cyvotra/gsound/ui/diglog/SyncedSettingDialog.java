/*
 * A confirm/cancel dialog whose message and button labels the caller sets, with a one-button
 * variant. Back and outside touches cannot close it, and the buttons do not dismiss it themselves.
 * Each tap is passed to the OnDialogListener together with this dialog, and the listener decides
 * whether to dismiss it.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torbemex.gsound.R;

public class SyncedSettingDialog extends Dialog {

    private TextView messageText;
    private TextView buttonConfirm;
    private TextView buttonCancel;
    private View viewMenuDivider;

    /**
     * Must be set before the dialog is shown: the click handler calls it without a null check, so
     * a tap with no listener throws NullPointerException.
     */
    private OnDialogListener onDialogListener;

    public SyncedSettingDialog(Context context) {
        super(context, R.style.AppDialog);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_synced_setting);
        // Together with the next line, leaves the buttons as the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        messageText = (TextView) findViewById(R.id.messageText);
        buttonConfirm = (TextView) findViewById(R.id.buttonConfirm);
        buttonCancel = (TextView) findViewById(R.id.buttonCancel);
        viewMenuDivider = findViewById(R.id.viewMenuDivider);


        buttonConfirm.setOnClickListener(onClickListener);
        buttonCancel.setOnClickListener(onClickListener);
    }

    public void setMessage(String text) {
        messageText.setText(text);
    }

    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    public void setButtonName(String confirmName, String cancelName) {
        buttonConfirm.setText(confirmName);
        buttonCancel.setText(cancelName);
    }

    public void setButtonName(int confirmResId, String cancelName) {
        buttonConfirm.setText(confirmResId);
        buttonCancel.setText(cancelName);
    }



    /**
     * 设置单个按钮
     *
     * @param confirmId
     */
    public void setSingleButtonName(int confirmId) {
        buttonConfirm.setText(confirmId);
        viewMenuDivider.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.GONE);
    }

    public void setButtonName(int confirmResId, int cancelResId) {
        buttonConfirm.setText(confirmResId);
        buttonCancel.setText(cancelResId);
    }

    public void setOnClickListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id, so both buttons share this one listener; taps on any other
            // view do nothing.
            switch (v.getId()) {
                case R.id.buttonCancel:
                    onDialogListener.onCancel(SyncedSettingDialog.this);
                    break;

                case R.id.buttonConfirm:
                    onDialogListener.onConfirm(SyncedSettingDialog.this);
                    break;
            }
        }
    };

    public interface OnDialogListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
