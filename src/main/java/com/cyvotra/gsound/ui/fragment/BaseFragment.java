/*
 * Keeps the attached context and offers keyboard and Back hooks that a page overrides. It also
 * gives helpers that close the keyboard and that reach the activity's loading panel through
 * BaseActivity.dismissProcess.
 */
package com.cyvotra.gsound.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvotra.gsound.ui.activity.BaseActivity;

/**
 * Base of the app's pages. A subclass sets rootView in onCreateView; mContext is the activity,
 * set in onAttach, before onCreateView.
 */
public class BaseFragment extends Fragment {

    protected View rootView;

    /**
     * The runtime subclass's simple name, so each page logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Called by the activity when the soft keyboard opens; a page that cares overrides it.
     */
    public void onSoftKeyBoardOpen() {
    }

    /**
     * Called when the soft keyboard closes; a page that cares overrides it.
     */
    public void onSoftKeyBoardHide() {
    }

    /**
     * Closes the soft keyboard if it shows for this page's window.
     */
    protected void hideSoftKeyBoard() {
        // Before onAttach or onCreateView one of these is still null and there is no window token
        // to use, so nothing happens.
        if (rootView == null || mContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 put no condition on hiding, so the keyboard closes however it was opened.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Closes the activity's loading panel; does nothing while the page is not attached.
     */
    protected void dismissProcess() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProcess();
        }
    }

    /**
     * Returns true when the page has handled Back itself.
     */
    public boolean onBackPressed() {
        return false;
    }
}
