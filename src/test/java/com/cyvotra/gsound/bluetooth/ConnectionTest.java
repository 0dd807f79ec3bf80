package com.cyvotra.gsound.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        Host.end(amp);
    }

    /**
     * The tests match the connected state by its ending only, while the disconnected state is
     * compared whole.
     */
    private String state(MainActivity main) {
        return ((TextView) main.findViewById(R.id.connectStateText)).getText().toString();
    }

    /**
     * Counts received frames whose bytes 3 and 4 are 3 and 8; each connection attempt is expected
     * to add exactly one, so the count tells how many handshakes were made.
     */
    private long handshakes() {
        return amp.received().stream().filter(f -> f[3] == 3 && f[4] == 8).count();
    }

    @Test
    public void connectAndSyncShowTheAmplifiersValues() {
        amp.live.mainVolume = -12;
        amp.sceneNames[2] = "Rock";
        amp.live.delay[0] = 2500;
        MainActivity main = Host.startConnected(amp);
        assertTrue(state(main).endsWith(main.getString(R.string.connection_state_connected)));
        assertEquals("-12", ((TextView) main.findViewById(R.id.mainVolumeEdit)).getText().toString());
        assertEquals("Rock", ((TextView) main.findViewById(R.id.pos3RadioButton)).getText().toString());
        // the Delay page shows channel 1 in the slot of its output
        int slot = main.getResources().getIdentifier("delayValueText" + amp.live.outputs[0], "id", main.getPackageName());
        assertEquals("CH1\n2.500", ((TextView) main.findViewById(slot)).getText().toString());
    }

    @Test
    public void aUserDisconnectEndsTheLinkWithoutReconnecting() {
        MainActivity main = Host.startConnected(amp);
        main.findViewById(R.id.connectBt).performClick();
        Host.until(() -> state(main).equals(main.getString(R.string.connection_state_disconnect)), 2000);
        // The frame count is taken only once the screen shows the disconnect; a further second
        // must then add no frames and no second handshake, which shows no reconnect was tried.
        int frames = amp.received().size();
        Host.idle(1000);
        assertFalse(BluetoothSppService.getInstance().isDeviceConnected());
        assertEquals(frames, amp.received().size());
        assertEquals(1, handshakes());
    }

    @Test
    public void aLostLinkShowsDisconnectedAndTheAppReconnects() {
        MainActivity main = Host.startConnected(amp);
        amp.close();
        // The app tells of the lost link, then connects to the same device again and re-syncs.
        Host.until(() -> ShadowToast.showedToast(main.getString(R.string.receive_exception_tip)), 5000);
        // A second handshake together with the scene-finished toast marks the reconnect and
        // re-sync as complete.
        Host.until(() -> handshakes() == 2 && Host.toasted(main, R.string.open_scene_finished), 20000);
        assertTrue(state(main).endsWith(main.getString(R.string.connection_state_connected)));
    }

    @Test
    public void aDeviceInItsBootloaderIsToldOfOnceAndTheAppStaysUsable() {
        amp.applicationMode = false;
        Host.bluetoothOn();
        amp.start();
        MainActivity main = Host.startApp();
        Host.until(() -> Host.deviceRow(amp) != null, 5000);
        Host.deviceRow(amp).performClick();
        Host.until(() -> ShadowToast.showedToast(main.getString(R.string.handshake_not_in_app_mode)), 5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // no reconnect to the same reply
        Host.idle(2000);
        // After two idle seconds there is still only one handshake and the state is disconnected,
        // so the app made no retry.
        assertEquals(1, handshakes());
        assertEquals(main.getString(R.string.connection_state_disconnect), state(main));
        // Dismissing the dialog and tapping connect must bring the device list back, which shows
        // the app is still usable after the refused handshake.
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.connectBt).performClick();
        Host.until(() -> Host.deviceRow(amp) != null, 5000);
    }
}
