/*
 * Exercises the SendManager singleton on a link that is only an OutputStream, so no reply ever
 * arrives. Frames are counted in the written bytes, and events are caught by subscribing this test
 * to the default EventBus. Host.idle lets time pass so that reply timeouts can run out. Each test
 * checks which events, if any, an unanswered or failed frame raises.
 */
package com.cyvotra.gsound.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvotra.gsound.event.BluetoothExceptionEvent;
import com.cyvotra.gsound.event.HandShakeEvent;
import com.cyvotra.gsound.standin.Host;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The send queue on a link whose device never answers. */
@RunWith(RobolectricTestRunner.class)
public class SendManagerTest {
    /**
     * The instance is shared by every test, so tearDown disconnects it to leave no link open for
     * the next test.
     */
    private final SendManager sender = SendManager.getInstance();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Paired with unregister in tearDown, because the default bus outlives the test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        sender.disconnect();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BluetoothExceptionEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(HandShakeEvent event) {
        events.add(event);
    }

    /** Waits until the n-th frame is written and its reply timeout armed. */
    private void sent(int n) throws InterruptedException {
        Host.until(() -> {
            byte[] all = written.toByteArray();
            int frames = 0;
            // Counts each place where the two-byte marker starts; the bound stops one byte short
            // so that all[i + 1] stays in range.
            for (int i = 0; i + 1 < all.length; i++) {
                frames += all[i] == (byte) 0xAA && all[i + 1] == 0x66 ? 1 : 0;
            }
            return frames >= n;
        }, 2000);
        Thread.sleep(50);
    }

    @Test
    public void aSceneRecallWithoutReplyLetsTheNextCommandGoWithoutError() throws InterruptedException {
        sender.connect(written);
        sender.readScene((byte) 2);
        sent(1);
        // The scene recall stays unanswered for eight idle seconds; the next command must still be
        // written, with no exception or handshake event raised.
        Host.idle(8000);
        sender.setMainVolume((byte) 3);
        sent(2);
        assertTrue(events.isEmpty());
    }

    @Test
    public void aFailedWriteIsALinkError() {
        // Every byte written throws, so the first frame turns into a BluetoothExceptionEvent, and
        // that is the first event.
        sender.connect(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("link lost");
            }
        });
        sender.setMainVolume((byte) 3);
        Host.until(() -> !events.isEmpty(), 2000);
        assertTrue(events.get(0) instanceof BluetoothExceptionEvent);
    }

    @Test
    public void aHandshakeGetsItsOwnFullWaitForTheReply() throws InterruptedException {
        sender.connect(written);
        sender.setMainVolume((byte) 3);
        sent(1);
        // Timing trace: the volume frame goes out at 0 ms and the handshake at about 5000 ms.
        // There is no event by about 9000 ms, and one HandShakeEvent by about 13100 ms. The
        // handshake's wait therefore counts from its own send and ends between 4000 and 8100 ms,
        // while the unanswered volume frame raises nothing.
        Host.idle(5000);
        sender.sendHandshake();
        sent(2);
        Host.idle(4000);
        assertTrue(events.isEmpty());
        Host.idle(4100);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof HandShakeEvent);
    }
}
