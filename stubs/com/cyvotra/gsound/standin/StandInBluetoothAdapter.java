// Stand-in for Bluetooth discovery of the amplifier (Robolectric host); not part of the app.
package com.cyvotra.gsound.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in for Bluetooth discovery of the amplifier under the Robolectric host. Robolectric's
 * adapter never finds a device, so this shadow answers startDiscovery as a phone does: one
 * ACTION_FOUND broadcast for the stand-in amplifier that is switched on (StandInAmplifier.start).
 * src/test/resources/robolectric.properties enables it; everything else is Robolectric's own
 * ShadowBluetoothAdapter.
 */
@Implements(BluetoothAdapter.class)
public class StandInBluetoothAdapter extends ShadowBluetoothAdapter {

    private static volatile BluetoothDevice deviceInRange;

    static void setDeviceInRange(BluetoothDevice device) {
        deviceInRange = device;
    }

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        BluetoothDevice device = deviceInRange;
        if (device != null) {
            // Unlike Android, whose ACTION_FOUND broadcast always carries EXTRA_CLASS, this stub
            // sends only the device and name, and sends it even if super.startDiscovery returned
            // false.
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            found.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
            RuntimeEnvironment.getApplication().sendBroadcast(found);
        }
        return started;
    }
}
