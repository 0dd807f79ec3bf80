// Stand-in for the phone's system under the Robolectric host; not part of the app.
package com.cyvotra.gsound.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvotra.gsound.bluetooth.BluetoothSppService;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.permission.PermissionActivity;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone's system, the host's part under Robolectric: it starts the activities the
 * app asks for, answers the permission requests as a user tapping Allow or Deny, and lets time pass
 * on the main looper. Everything else is the app's own code.
 */
public final class Host {

    /** The activities started, newest last; the app's singletons outlive a test, so they end too. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Host() {
    }

    /**
     * Starts an activity as the system does.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Ends every activity started, newest first, as the system does when the user leaves the app,
     * so that none of them goes on receiving the app's events in the next test.
     */
    public static void finishAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /**
     * Lets ms of time pass on the main looper, running what the app posted.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Ends a test as a user leaving the app does: every activity ends, the amplifier (when it was
     * switched on) goes off, and the app's reading thread has seen the link end, so that nothing of
     * this test reaches the next. The app's singletons outlive a test; the app starts on channel 1.
     */
    public static void end(StandInAmplifier amp) {
        finishAll();
        if (amp != null && amp.getDevice() != null) {
            amp.stop();
        }
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("$ReceiveThread")), 3000);
        idle(10);
        ProfileManager.getInstance().setCurrentChannelIndex(0);
    }

    /**
     * Runs the main looper in small steps, beside the app's own threads, until done holds; the
     * app's timers see as much time pass as the threads do.
     */
    public static void until(BooleanSupplier done, long maxMs) {
        // Each pass moves the looper's clock exactly 10 ms but waits at least 10 ms of real time,
        // so under load the looper's time falls behind the wall clock. On a phone, the looper and
        // the app's threads share the same clock. maxMs counts passes, not wall time.
        for (long t = 0; !done.getAsBoolean(); t += 10) {
            if (t > maxMs) {
                throw new IllegalStateException("not done after " + maxMs + " ms");
            }
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Whether the latest toast says the string resId.
     */
    public static boolean toasted(Activity activity, int resId) {
        return activity.getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the app's device list to show the amplifier, taps it as a user would, and waits
     * until the handshake and the full sync are done.
     */
    public static void pickDevice(MainActivity main, StandInAmplifier amp) {
        until(() -> deviceRow(amp) != null, 5000);
        deviceRow(amp).performClick();
        until(() -> toasted(main, com.torbemex.gsound.R.string.open_scene_finished), 20000);
        // The pages are refreshed 500 ms after the sync.
        idle(600);
    }

    /**
     * Lays view out at a phone's size, as a window would: Robolectric lays out only activities,
     * so a dialog's list makes its rows here.
     */
    public static <T extends View> T layOut(T view) {
        // The size is always exactly 600 by 800 pixels, whatever screen Robolectric sets up; a
        // real window is measured to its display.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        return view;
    }

    /**
     * The row of the amplifier in the device list that is showing, or null.
     */
    public static View deviceRow(StandInAmplifier amp) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        RecyclerView list = dialog.findViewById(com.torbemex.gsound.R.id.recyclerView);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView mac = list.getChildAt(i).findViewById(com.torbemex.gsound.R.id.deviceMacText);
            if (amp.getDevice().getAddress().equals(mac.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Starts the activity that from asked for last, as the system would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return launch(type, intent);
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
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        // Both requests are always allowed here, where a user on a phone may deny either one.
        answerPermission(welcome, true);
        answerPermission(welcome, true);
        idle(3000);
        return follow(welcome, MainActivity.class);
    }

    /**
     * The phone's Bluetooth switched on, on the adapter the app keeps.
     */
    public static void bluetoothOn() {
        shadowOf(BluetoothSppService.getInstance().getBluetoothAdapter()).setEnabled(true);
    }

    /**
     * The amplifier switched on, the app started, the amplifier picked in its device list and
     * synced: the state a user has after connecting.
     */
    public static MainActivity startConnected(StandInAmplifier amp) {
        bluetoothOn();
        amp.start();
        MainActivity main = startApp();
        pickDevice(main, amp);
        return main;
    }
}
