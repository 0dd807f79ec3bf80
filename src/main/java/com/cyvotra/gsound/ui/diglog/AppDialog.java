/*
 * Shows a styled dialog with a title, an optional message and confirm and cancel buttons, and
 * reports button taps through OnDialogClickListener. The constructor sets the layout and wires the
 * buttons, so the text setters can be called right after construction. Neither button closes the
 * dialog on its own; the listener has to dismiss it.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbemex.gsound.R;

public class AppDialog extends Dialog {

    private TextView viewTitleText;
    private TextView viewMessageText;
    private TextView viewConfirm;
    private TextView viewCancel;
    private OnDialogClickListener onDialogClickListener;
    private View viewDivider;

    /**
     * Null is ignored, so once a listener is set it cannot be removed through this method.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        if (onDialogClickListener != null) {
            this.onDialogClickListener = onDialogClickListener;
        }
    }

    public AppDialog(@NonNull Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.view_app_dialog);
        initView();
    }

    private void initView() {

        viewTitleText = (TextView) findViewById(R.id.viewTitleText);
        viewMessageText = (TextView) findViewById(R.id.viewMessageText);
        viewConfirm = (TextView) findViewById(R.id.confirm);
        viewCancel = (TextView) findViewById(R.id.cancel);
        viewDivider = findViewById(R.id.divider);

        // Taps made before any listener is set do nothing, and the dialog stays open.
        viewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onConfirm();
                }
            }
        });

        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onCancel();
                }
            }
        });

    }


    /**
     * A null or empty message hides the message view entirely, so the title is shown alone.
     */
    public void setText(@NonNull String title, String message) {
        viewTitleText.setText(title);
        if (!TextUtils.isEmpty(message)){
            viewMessageText.setText(message);
            viewMessageText.setVisibility(View.VISIBLE);
        }else{
            viewMessageText.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null text leaves whatever label the layout already shows.
     */
    public void setConfirmText(String confirmText) {
        if (!TextUtils.isEmpty(confirmText)){
            viewConfirm.setText(confirmText);
        }
    }

    public void setCancelText(String cancelText) {
        if (!TextUtils.isEmpty(cancelText)){
            viewCancel.setText(cancelText);
        }
    }

    /**
     * The divider is hidden too, so a confirm button alone leaves no dangling separator.
     */
    public void setCancelInvisible(){
        viewCancel.setVisibility(View.GONE);
        viewDivider.setVisibility(View.GONE);
    }

    public interface OnDialogClickListener {
        void onConfirm();
        void onCancel();
    }
}
