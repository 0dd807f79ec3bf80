/*
 * Links permission requests to their callbacks by int request id. requestPermission stores the
 * callback in a static map, then launches PermissionActivity. That activity calls
 * setPermissionResult, which fires the matching callback once and removes it. openAppSettings
 * opens the system details page for this app.
 */
package com.cyvotra.gsound.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

public class PermissionHelper {
    public interface PermissionCallback{
        void onPermissionResult(boolean granted);
    }

    /**
     * Static, so callbacks outlive the activity that shows the request. Reusing an id before its
     * result arrives replaces the earlier callback.
     */
    private static final SparseArray<PermissionCallback> sparseArray=new SparseArray<>();

    public static void requestPermission(Context context,String[] permissions,String rationale,int requestId,PermissionCallback callback){
        sparseArray.put(requestId,callback);
        PermissionActivity.startActivity(context,permissions,rationale,requestId);
    }



    static void setPermissionResult(boolean granted,int requestId){
        // Unknown ids, or ids already reported, are ignored.
        if(sparseArray.indexOfKey(requestId)>=0){
            PermissionCallback callback=sparseArray.get(requestId) ;
            callback.onPermissionResult(granted);
            // Removed after the call, so a second result for the same id does nothing.
            sparseArray.remove(requestId);
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with this app's own package name makes the settings screen open this
        // app's page.
        appSettingsIntent.setData(Uri.fromParts("package",
                activity.getPackageName(), null));
        activity.startActivity(appSettingsIntent);
    }

}
