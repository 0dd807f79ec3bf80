package com.cyvotra.gsound.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyvotra.gsound.permission.PermissionActivity;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Stand-in for the phone's system, the host's part under Robolectric: it starts the activities the
 * app asks for, answers the permission requests as a user tapping Allow or Deny, and lets time pass
 * on the main looper. Everything else is the app's own code.
 */
public final class Host {

    private Host() {
    }

    /**
     * Lets ms of time pass on the main looper, running what the app posted.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Starts the activity that from asked for last, as the system would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The permission request that from started, answered as a user tapping Allow or Deny.
     */
    public static void answerPermission(Activity from, boolean allow) {
        PermissionActivity request = follow(from, PermissionActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        if (allow) {
            shadowOf(request.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /**
     * The launcher's start: WelcomeActivity, storage and location allowed, then MainActivity.
     */
    public static MainActivity startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        answerPermission(welcome, true);
        answerPermission(welcome, true);
        idle(3000);
        return follow(welcome, MainActivity.class);
    }
}
