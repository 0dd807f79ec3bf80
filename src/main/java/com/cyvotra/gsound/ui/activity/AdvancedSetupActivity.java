/*
 * Hosts five settings pages as fragments behind a tab radio group, swapping them in one container
 * by hiding the old page and adding or showing the new one. A tab change calls loadPage, which
 * creates the page on first use, clears the old page's back stack and hands both pages to
 * switchFragment. A global layout listener compares the visible window height with a baseline
 * height taken from MainActivity to detect the soft keyboard, and forwards open and close events
 * to the current page. A broadcast receiver re-runs the current page's onResume on profile
 * updates, and back presses pop that page's back stack before the activity finishes.
 */
package com.cyvotra.gsound.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.GsoundApplication;
import com.cyvotra.gsound.ui.fragment.BaseFragment;
import com.cyvotra.gsound.ui.fragment.ChannelFragment;
import com.cyvotra.gsound.ui.fragment.CrossoverFragment;
import com.cyvotra.gsound.ui.fragment.DelayFragment;
import com.cyvotra.gsound.ui.fragment.EqualizerFragment;
import com.cyvotra.gsound.ui.fragment.MixFragment;
import com.cyvotra.gsound.utils.Common;
import com.cyvotra.gsound.utils.LogUtil;

public class AdvancedSetupActivity extends BaseActivity {

    private String TAG = AdvancedSetupActivity.class.getSimpleName();
    /**
     * Static, so the value is shared by every instance; it is set by keyboard events and reset to
     * false in onResume.
     */
    public static boolean isKeyboardOpen = false;
    /**
     * Holds 1 to 5 once a page has loaded; it starts at 0, so the first log line shows 0.
     */
    public int currPageIndex = 0;
    private BaseFragment mCurrentPage = null;
    private RadioGroup tapRadioGroup;
    private View advancedLayout;
    /**
     * Starts true so the first layout callback records the baseline height instead of comparing
     * against it.
     */
    private boolean mHasInit = true;
    /**
     * Remembers the last reported keyboard state, so each open or close is reported once rather
     * than on every layout pass.
     */
    private boolean mHasKeyboard = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_setup);

        // initView must run before initEvent, because initEvent attaches its listener to the radio
        // group that initView looks up.
        initView();
        initKeyboard();
        initValue();
        initEvent();

        // Opens the delay page directly on start; this call does not go through the radio group
        // listener.
        loadPage(1);
    }

    /**
     * Pages are cached in fields, so returning to a tab reuses the same fragment instance; the
     * channel and crossover pages are only created on first use in loadPage.
     */
    private DelayFragment delayFragment;
    private ChannelFragment channelFragment;
    private CrossoverFragment crossoverFragment;
    private EqualizerFragment equalizerFragment;
    private MixFragment mixFragment;

    private void initView() {
        tapRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        advancedLayout = findViewById(R.id.advancedLayout);

        delayFragment = new DelayFragment();
        equalizerFragment = new EqualizerFragment();
        mixFragment = new MixFragment();
    }

    private void initValue() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Common.ACTION_PROFILE_UPDATE);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        AdvancedSetupActivity.this.registerReceiver(profileUpdateReceiver, filter);
    }

    /**
     * Refreshes the current page when the profile is updated.
     */
    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Common.ACTION_PROFILE_UPDATE)) {
                // Calls the page's onResume directly, outside the fragment lifecycle, so whatever
                // the page does there runs again.
                AdvancedSetupActivity.this.mCurrentPage.onResume();
            }
        }
    };

    private void initEvent() {

        tapRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps each tab id to a page index from 1 to 5; any other id leaves the current
                // page unchanged.
                switch (checkedId) {
                    case R.id.tabFirst:
                        AdvancedSetupActivity.this.loadPage(1);
                        break;
                    case R.id.tabSecond:
                        AdvancedSetupActivity.this.loadPage(2);
                        break;
                    case R.id.tabThird:
                        AdvancedSetupActivity.this.loadPage(3);
                        break;
                    case R.id.tabFourth:
                        AdvancedSetupActivity.this.loadPage(4);
                        break;
                    case R.id.tabFive:
                        AdvancedSetupActivity.this.loadPage(5);
                        break;
                }
            }
        });

    }

    /**
     * Index 1 is delay, 2 crossover, 3 channel, 4 equalizer and 5 mix; any other index leaves
     * targetPage null, so nothing changes.
     */
    private void loadPage(int index) {
        LogUtil.i(TAG, "currPageIndex=" + currPageIndex + ",index=" + index);

        BaseFragment targetPage = null;

        switch (index) {
            case 5:
                if (mixFragment == null) {
                    mixFragment = new MixFragment();
                }

                targetPage = mixFragment;
                break;
            case 4:
                if (equalizerFragment == null) {
                    equalizerFragment = new EqualizerFragment();
                }

                targetPage = equalizerFragment;
                break;
            case 3:
                if (channelFragment == null) {
                    channelFragment = new ChannelFragment();
                }

                targetPage = channelFragment;
                break;
            case 2:
                if (crossoverFragment == null) {
                    crossoverFragment = new CrossoverFragment();
                }

                targetPage = crossoverFragment;
                break;
            case 1:
                if (delayFragment == null) {
                    delayFragment = new DelayFragment();
                }

                targetPage = delayFragment;
                break;
        }

        if (targetPage != null) {
            // Updated only when a matching page exists, so an unknown index leaves the recorded
            // page as it was.
            currPageIndex = index;

            if (mCurrentPage != null) {
                // Clear the back stack of the previous page
                int backCount = mCurrentPage.getFragmentManager().getBackStackEntryCount();
                // popBackStack only queues a pop and does not apply it at once, so the count is
                // read once before the loop instead of looping until it reaches zero.
                for (int i = 0; i < backCount; ++i) {
                    mCurrentPage.getFragmentManager().popBackStack();
                }
            }

            // mCurrentPage still refers to the old page here and is replaced only after the
            // switch, so that switchFragment can hide the old page.
            switchFragment(mCurrentPage, targetPage);
            mCurrentPage = targetPage;
        }

    }

    /**
     * 初始化鍵盤相关
     */
    private void initKeyboard() {
        // Runs on every layout pass; the keyboard state is inferred from how much the visible
        // frame has shrunk against the baseline.
        globalView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                globalView.getWindowVisibleDisplayFrame(r);

                if (mHasInit) {
                    mHasInit = false;
                    //globalView的完整高度
                    firstHeight = MainActivity.firstHeight;
                } else {
                    //globalView实时最新的高度
                    int h = r.height();
                    // For example, a baseline of 1920 and a visible height of 1100 give 820, which
                    // reports the keyboard open if it exceeds the threshold; a negative difference
                    // is ignored.
                    int hd = firstHeight - h;
                    if (hd >= 0) {
                        // -3: keyboard opened, -2: keyboard closed
                        if (!mHasKeyboard && hd > mJudgeKeyboardHeight) {
                            mHasKeyboard = true;
                            onKeyboardStateChanged(-3);

                        } else if (mHasKeyboard && hd < mJudgeKeyboardHeight) {
                            mHasKeyboard = false;
                            onKeyboardStateChanged(-2);
                        }
                    }

                }

            }
        });
    }


    public void onKeyboardStateChanged(int state) {
        // Ignores events unless the application reports this activity as current; onResume sets
        // that value.
        if (GsoundApplication.get().getCurrActivityType() != Common.CURR_ACTIVITY_ADVANCED_SETUP) {
            return;
        }

        switch (state) {
            case -3:
                isKeyboardOpen = true;
                LogUtil.d(TAG, "打开键盘");
                if (mCurrentPage != null) {
                    mCurrentPage.onSoftKeyBoardOpen();
                }
                break;
            case -2:
                isKeyboardOpen = false;
                LogUtil.d(TAG, "收起键盘");
                // Moves focus onto the layout when the keyboard closes, so the field that was
                // being edited no longer holds it.
                advancedLayout.requestFocus();
                if (mCurrentPage != null) {
                    mCurrentPage.onSoftKeyBoardHide();
                }
                break;
        }
    }


    /**
     * 切換 fragment
     *
     * @param from
     * @param to
     */
    public void switchFragment(Fragment from, Fragment to) {
        // from is null only on the first load; a fragment is added to the container once and is
        // only hidden or shown after that, which keeps it alive.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (from == null) {
            if (!to.isAdded()) {
                ft.add(R.id.container, to).commit();
            } else {
                ft.show(to).commit();
            }
        } else {
            if (!to.isAdded()) {
                ft.hide(from).add(R.id.container, to).commit();
                // Hiding a fragment does not pause it, so the old page's onPause is called by
                // hand; the newly added page gets its own lifecycle callbacks.
                from.onPause();
            } else {
                ft.hide(from).show(to).commit();
                // Showing an already added fragment does not resume it, so onResume is called by
                // hand.
                to.onResume();
                from.onPause();
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (mCurrentPage != null) {
            int backCount = mCurrentPage.getFragmentManager().getBackStackEntryCount();
            LogUtil.d(TAG, "onBackPressed backCount=" + backCount);

            // With back stack entries, one press pops one entry and re-runs onResume so the page
            // refreshes; with none, the activity closes.
            if (backCount > 0) {
                mCurrentPage.getFragmentManager().popBackStack();
                mCurrentPage.onResume();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(profileUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        GsoundApplication.get().setCurrActivityType(Common.CURR_ACTIVITY_ADVANCED_SETUP);
        // Resets the shared flag on return to this screen, since the keyboard is taken to be
        // closed at that point.
        isKeyboardOpen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("app_life", "AdvancedSetupActivity onPause force finish");
    }
}
