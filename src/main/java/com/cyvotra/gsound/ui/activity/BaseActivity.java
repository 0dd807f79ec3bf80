/*
 * Shared base for the app's screens. onCreate records the activity as mContext and turns 150dp
 * into the keyboard threshold, and setContentView captures the layout's root view. showProcess and
 * dismissProcess keep at most one LoadingDialog on screen through the loadingDialog field. A
 * subclass must call setContentView(int) for globalView to be set; a layout set another way leaves
 * it null.
 */
package com.cyvotra.gsound.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotra.gsound.ui.diglog.LoadingDialog;
import com.cyvotra.gsound.utils.UiUtils;

/**
 * Base of the app's activities: the context, the content root used to watch the soft keyboard,
 * and one loading panel at a time.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The runtime subclass's simple name, so each screen logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * This activity; set in onCreate, before a subclass's own onCreate code runs.
     */
    protected Context mContext;

    /**
     * Root of the layout given to setContentView. Focusable in touch mode, so requestFocus takes
     * the focus away from an edit field.
     */
    protected View globalView;

    /**
     * Pixels: a visible window height that shrinks by more than this counts as an open keyboard.
     */
    protected int mJudgeKeyboardHeight;

    /**
     * Full visible window height, the base the keyboard checks compare against.
     */
    protected int firstHeight;

    /**
     * The panel on screen, or null once dismissProcess has run.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Example: at density 2.0 this is (int) (150 * 2 + 0.5) = 300 pixels.
        mJudgeKeyboardHeight = UiUtils.dip2px(this, 150);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // android.R.id.content is the frame that holds the inflated layout, so child 0 is the
        // layout's own root.
        globalView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        globalView.setFocusableInTouchMode(true);
    }

    public void showProcess(int resId) {
        showLoadingDialog(new LoadingDialog(this, resId));
    }

    public void showProcess(String msg, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(this, msg);
        dialog.setCancelable(cancelable);
        showLoadingDialog(dialog);
    }

    /**
     * A panel already showing is replaced, so one dismissProcess always clears the screen.
     */
    private void showLoadingDialog(LoadingDialog dialog) {
        dismissProcess();
        loadingDialog = dialog;
        loadingDialog.show();
    }

    /**
     * Does nothing when no panel is showing.
     */
    public void dismissProcess() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
