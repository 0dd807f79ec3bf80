/*
 * Runs one runtime permission request behind a fully transparent window and reports the outcome to
 * PermissionHelper under the caller's request id, then finishes. startActivity packs the
 * permissions, rationale text and id into the intent, and onCreate unpacks them. If the first
 * permission is already granted, it reports true at once. If the platform says a rationale should
 * be shown, an AppDialog with the rationale appears first, and confirming it makes the system
 * request. Otherwise the request goes out directly. onRequestPermissionsResult then reports
 * whether the first permission was granted, so the result always reaches the helper before the
 * activity closes.
 */
package com.cyvotra.gsound.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.cyvotra.gsound.ui.diglog.AppDialog;

public class PermissionActivity extends Activity{

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1000;

    private static final String INTENT_PERMISSIONS="INTENT_PERMISSIONS";
    private static final String INTENT_RATIONALE="INTENT_RATIONALE";
    private static final String INTENT_REQUEST_ID="INTENT_REQUEST_ID";

    private static final String TAG = PermissionActivity.class.getSimpleName();
    /**
     * Kept in a field because the result arrives in a later callback, which must route it to the
     * same id.
     */
    private int requestId;

    /**
     * permissions must hold at least one entry, since onCreate reads element 0 without a check.
     */
    public static void startActivity(Context context,String[] permissions,String rationale,int requestId){
        Intent intent=new Intent(context,PermissionActivity.class);
        intent.putExtra(INTENT_PERMISSIONS,permissions);
        intent.putExtra(INTENT_RATIONALE,rationale);
        intent.putExtra(INTENT_REQUEST_ID,requestId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window= getWindow();
        WindowManager.LayoutParams layoutParams= window.getAttributes();
        // Alpha 0 makes the window invisible, so only the rationale dialog and the system prompt
        // are seen.
        layoutParams.alpha=0.f;
        window.setAttributes(layoutParams);

        Intent intent=getIntent();
        final String[] permissions=intent.getStringArrayExtra(INTENT_PERMISSIONS);
        String rationale=intent.getStringExtra(INTENT_RATIONALE);
        // Falls back to id 0 when the extra is missing.
        requestId=intent.getIntExtra(INTENT_REQUEST_ID,0);

        // Only the first permission is checked; if it is granted, the others are neither checked
        // nor requested, and the result is true.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"permission is granted");
            PermissionHelper.setPermissionResult(true,requestId);
            finish();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            final AppDialog dialog = new AppDialog(this);
            dialog.setText(rationale,null);
            dialog.setOnDialogClickListener(new AppDialog.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // Requests the whole array, not just the first permission.
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
                }

                // Does nothing, so confirming is the only path from this dialog to a result.
                @Override
                public void onCancel() {

                }
            });
            dialog.setCancelInvisible();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * Only the first grant result decides the outcome; results for later permissions are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // an interrupted request delivers empty results, treated as denied
        boolean permitted=grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED;
        if(permitted){
            Log.d(TAG,"permission is granted");
        }else{
            Log.d(TAG,"permission is denied");
        }
        // The result is reported before finish, so the helper's callback runs before the invisible
        // activity goes away.
        PermissionHelper.setPermissionResult(permitted,requestId);
        finish();
    }

}
