/*
 * Tests the Delay page (first tab) and holds helpers that the other page tests share. openPage
 * unlocks the advanced pages with the default password and taps a tab, and page finds a page's
 * view among the activity's fragments. The delay tests read a slot's text after the unit changes
 * and after one speaker's delay is edited in its dialog.
 */
package com.cyvotra.gsound.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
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

@RunWith(RobolectricTestRunner.class)
public class DelayFragmentTest {
    private final StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        Host.end(amp);
    }

    /**
     * Connects to amp, opens the advanced pages as a user does (button, default password) and
     * taps the tab of a page.
     */
    static MainActivity openPage(StandInAmplifier amp, int tab) {
        return openPage(Host.startConnected(amp), tab);
    }

    /**
     * Opens the advanced pages of main as a user does (button, default password) and taps the tab
     * of a page.
     */
    static MainActivity openPage(MainActivity main, int tab) {
        main.findViewById(R.id.advancedSetupBtn).performClick();
        // Right after the button tap, the password dialog is the latest dialog.
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_edit)).setText("88888888");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // A wrong password or a missing tab fails here, before the tab is tapped.
        assertTrue(main.findViewById(tab).isShown());
        main.findViewById(tab).performClick();
        Host.idle(100);
        return main;
    }

    /** The view of the page of the given class. */
    static View page(MainActivity main, Class<?> type) {
        // Returns the first attached fragment of the given type, or null when there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private TextView slot(MainActivity main, int ch) {
        // Slots are named after the output code a channel carries, not after the channel number,
        // so the id is built from amp.live.outputs[ch].
        int id = main.getResources().getIdentifier("delayValueText" + amp.live.outputs[ch], "id", main.getPackageName());
        return main.findViewById(id);
    }

    @Test
    public void theUnitChangesWhatTheSlotsShow() {
        amp.live.delay[0] = 2500;
        MainActivity main = openPage(amp, R.id.tabFirst);
        // The frame count is taken after the page opens. Switching units must send nothing, so the
        // count is compared again after the idle.
        int frames = amp.received().size();
        main.findViewById(R.id.measureUnit2).performClick();
        assertEquals("CH1\n87", slot(main, 0).getText().toString());
        main.findViewById(R.id.measureUnit3).performClick();
        assertEquals("CH1\n34", slot(main, 0).getText().toString());
        main.findViewById(R.id.measureUnit1).performClick();
        // Raw 2500 shows as 2.500 in the first unit.
        assertEquals("CH1\n2.500", slot(main, 0).getText().toString());
        Host.idle(200);
        assertEquals(frames, amp.received().size());
    }

    @Test
    public void theDelayDialogSetsASpeakersDelay() {
        amp.live.delay[1] = 1000;
        MainActivity main = openPage(amp, R.id.tabFirst);
        int id = main.getResources().getIdentifier("outputNameView" + amp.live.outputs[1], "id", main.getPackageName());
        main.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(R.id.addButton).performClick();
        }
        // Three + taps take the delay from 1.000 ms to 1.063 ms, and the amplifier gets the new
        // value before the confirm tap.
        assertEquals("1.063 ms", ((TextView) dialog.findViewById(R.id.valueText)).getText().toString());
        Host.until(() -> amp.live.delay[1] == 1063, 2000);
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals("CH2\n1.063", slot(main, 1).getText().toString());
    }
}
