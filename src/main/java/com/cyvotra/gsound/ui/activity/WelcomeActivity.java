/*
 * Shows a splash screen while it requests storage permission and then location permission, one
 * after the other. When both are granted it waits three seconds and opens MainActivity. If either
 * is refused, a non-cancelable dialog offers two choices: open the app settings and finish, or go
 * on to the home page at once with debug writing turned off. Any launch still pending is cancelled
 * in onDestroy.
 */
package com.cyvotra.gsound.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.permission.PermissionHelper;
import com.cyvotra.gsound.ui.diglog.AppDialog;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.Common;
import com.cyvotra.gsound.utils.DebugHelper;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ToastUtil;

public class WelcomeActivity extends BaseActivity {

    /**
     * Delay in milliseconds, applied only after both permissions are granted.
     */
    private final int PAGE_STAY_TIME = 3000;
    /**
     * Created in onCreate and used for both delayed and immediate launches, so that onDestroy can
     * cancel whichever is still pending.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handler = new Handler();
        checkExternalStoragePermission();
    }

    /**
     * Requests the storage permission, then continues with the location permission.
     */
    private void checkExternalStoragePermission() {
        // The location request is started only from inside this callback, so the two permission
        // prompts never overlap.
        PermissionHelper.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                getString(R.string.permission_request_storage), 10000,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean isAuthorized) {
                        if (isAuthorized) {
                            LogUtil.d(TAG, "已有存储权限!");
                            if (AppUtils.IS_DEBUG) {
                                // The debug helper is set up only in debug builds, and only after
                                // storage access is granted.
                                DebugHelper.init();
                            }
                            checkFineLocationPermission();
                        } else {
                            LogUtil.d(TAG, "没有存储权限!");
                            popupAppSettingsDialog();
                        }
                    }
                });

    }

    /**
     * Requests the location permission, then opens the home page.
     */
    private void checkFineLocationPermission() {
        PermissionHelper.requestPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                getString(R.string.permission_request_location), Common.REQUEST_PERMISSION_ACCESS_LOCATION,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean isAuthorized) {
                        if (isAuthorized) {
                            LogUtil.d(TAG, "已有定位权限!");
                            // This is the only path that waits before opening the home page.
                            handler.postDelayed(toHomePageRunnable, PAGE_STAY_TIME);
                        } else {
                            LogUtil.d(TAG, "没有定位权限!");
                            ToastUtil.ToastLong(WelcomeActivity.this, R.string.no_location_permission_tip);
                            popupAppSettingsDialog();
                        }
                    }
                });
    }

    /**
     * A user who leaves during the wait does not get the home page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps a destroyed activity from starting MainActivity.
        handler.removeCallbacks(toHomePageRunnable);
    }

    private Runnable toHomePageRunnable = new Runnable() {

        @Override
        public void run() {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            // Finishing removes the splash from the back stack, so pressing back in MainActivity
            // does not return here.
            finish();
        }
    };

    /**
     * Asks the user to grant the missing permissions in the app settings.
     */
    private void popupAppSettingsDialog() {
        AppDialog dialog = new AppDialog(WelcomeActivity.this);
        dialog.setText(getString(R.string.permission_request_tips), getString(R.string.go_to_set_permission));
        dialog.setConfirmText(getString(R.string.immediately_set));
        dialog.setOnDialogClickListener(new AppDialog.OnDialogClickListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                PermissionHelper.openAppSettings(WelcomeActivity.this);
                // Finishing after sending the user to settings means the home page is not opened
                // on this path.
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // Declining still opens the home page, with no delay, and turns off debug writing.
                handler.post(toHomePageRunnable);
                DebugHelper.setIsCanWrite(false);
            }
        });
        // Non-cancelable, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
