/*
 * Tests the Equalizer page (fourth tab): choosing a channel, editing a band's gain, frequency and
 * Q, moving two bands at once, switching a band off, bypass, linking channels, reset, and the
 * extra-curves dialog. Band gains are raw values in amp.live.bands[channel][band][2]: 180 shows as
 * 0.0, 240 as 6.0 and 54 as -12.6, so each step is a tenth of a dB above or below 180. Besides the
 * amplifier's fields and the row texts, many tests check the curve through
 * CrossoverFragmentTest.curveAt, which reads ProfileManager.
 */
package com.cyvotra.gsound.ui.fragment;

import static com.cyvotra.gsound.ui.fragment.CrossoverFragmentTest.curveAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {
    /**
     * The field is not final because one test replaces it with another model; tearDown then ends
     * the replacement.
     */
    private StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        Host.end(amp);
    }

    /** The row of band b in the page's band list. */
    private View band(MainActivity main, int b) {
        // Position b is band b. findViewByPosition gives null for rows that are not laid out,
        // which is why the tests idle after taps that redraw the list.
        RecyclerView bands = DelayFragmentTest.page(main, EqualizerFragment.class).findViewById(R.id.recyclerView);
        return bands.getLayoutManager().findViewByPosition(b);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Taps a field of band b, slides its edit dialog's bar near step, taps - or + until the dialog
     * shows value (the bar has fewer pixels than steps) and closes the dialog.
     */
    private void edit(MainActivity main, int b, int field, int step, float value) {
        band(main, b).findViewById(field).performClick();
        Host.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ChannelFragmentTest.slide(dialog.findViewById(R.id.controlSeekBar), step);
        TextView shown = dialog.findViewById(R.id.valueText);
        float now;
        // The label is stripped to digits, dot and minus before parsing, so units in the text do
        // not matter. The loop compares floats exactly, so value must be one the dialog can show,
        // as -12.6f is when parsed from "-12.6".
        while ((now = Float.parseFloat(text(shown).replaceAll("[^-.0-9]", ""))) != value) {
            // For example, if the bar lands on gain step 53 (-12.7) instead of 54, one + tap
            // brings it to -12.6 and the loop stops.
            dialog.findViewById(now > value ? R.id.reduceButton : R.id.addButton).performClick();
        }
        dialog.findViewById(R.id.confirmBtn).performClick();
        Host.idle(100);
    }

    @Test
    public void pickingAChannelShowsItsBands() {
        // bands[2] is channel 3; its first band at +6 dB shows as 6.0 once channel 3 is picked,
        // and the curve near 20 Hz rises by about 6.
        amp.live.bands[2][0][2] = 240;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        CheckBox ch3 = main.findViewById(R.id.eqChControl3);
        ch3.performClick();
        Host.idle(100);
        assertTrue(ch3.isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.eqChControl1)).isChecked());
        assertEquals("6.0", text(band(main, 0).findViewById(R.id.eqGainText)));
        Host.until(() -> Math.abs(curveAt(2, 20) - 6) < 0.5, 2000);
    }

    @Test
    public void aBandsGainFrequencyAndQAndTheCurveThere() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        // Gain step 54: -12.6 dB; frequency and Q open with the reference EQ on: step 60 of 200
        // from 20 Hz to 20 kHz is 159 Hz, Q step 90 is 0.5 + 0.9 = 1.4.
        edit(main, 3, R.id.eqGainText, 54, -12.6f);
        // With the reference EQ on, frequency step 60 works out as 20 × 1000^0.3 ≈ 159 Hz.
        main.findViewById(R.id.referenceEqCheckBox).performClick();
        edit(main, 3, R.id.frequencyValue, 60, 159);
        edit(main, 3, R.id.QValueText, 90, 1.4f);
        // Each band row holds the frequency, Q times 100, and the raw gain, so here it is {159,
        // 140, 54}.
        Host.until(() -> Arrays.equals(amp.live.bands[0][3], new int[]{159, 140, 54}), 2000);
        View row = band(main, 3);
        assertEquals("-12.6", text(row.findViewById(R.id.eqGainText)));
        assertEquals("159", text(row.findViewById(R.id.frequencyValue)));
        assertEquals("1.40", text(row.findViewById(R.id.QValueText)));
        // The curve rises by the band's gain at its frequency and stays flat far from it.
        Host.until(() -> Math.abs(curveAt(0, 159) + 12.6) < 0.5 && Math.abs(curveAt(0, 5000)) < 0.5, 2000);
    }

    @Test
    public void twoBandsMovedAtOnceBothReachTheAmplifier() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        // Both bars move before any wait, so both changes must reach the amplifier without one
        // replacing the other; both gains must leave 180.
        ChannelFragmentTest.slide(band(main, 0).findViewById(R.id.verticalSeekBar), 240);
        ChannelFragmentTest.slide(band(main, 1).findViewById(R.id.verticalSeekBar), 120);
        Host.until(() -> amp.live.bands[0][0][2] != 180 && amp.live.bands[0][1][2] != 180, 2000);
    }

    @Test
    public void aBandSwitchedOffStaysOffWhenShownAgain() {
        amp.live.bands[0][1][2] = 240;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        // Tapping the band's title switches the band off, which sets its gain back to raw 180.
        band(main, 1).findViewById(R.id.eqControlTitle).performClick();
        Host.until(() -> amp.live.bands[0][1][2] == 180, 2000);
        // Picking channel 1 again rebuilds the rows from the stored values.
        main.findViewById(R.id.eqChControl1).performClick();
        Host.idle(100);
        assertEquals("0.0", text(band(main, 1).findViewById(R.id.eqGainText)));
        assertFalse(((CheckBox) band(main, 1).findViewById(R.id.eqControlTitle)).isChecked());
    }

    @Test
    public void bypassFlattensTheCurve() {
        // Band 11 at +6 dB lifts the curve near 200 Hz before bypass is switched on.
        amp.live.bands[0][10][2] = 240;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        Host.until(() -> Math.abs(curveAt(0, 200) - 6) < 0.5, 2000);
        CheckBox bypass = main.findViewById(R.id.sideEqCheckBox);
        bypass.performClick();
        Host.until(() -> amp.live.bypass[0] == 1, 2000);
        assertEquals(main.getString(R.string.button_side_eq_on), text(bypass));
        Host.until(() -> Math.abs(curveAt(0, 200)) < 0.5, 2000);
    }

    /** Touches the link box and picks a copy direction: 0 from left, 1 from right. */
    private void link(MainActivity main, int direction) {
        // The box gets a raw down and up at (1, 1) instead of performClick, and the direction is
        // then picked from the latest alert dialog's list.
        View link = main.findViewById(R.id.linkChannelCheckBox);
        long t = SystemClock.uptimeMillis();
        link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle(100);
        ListView directions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        directions.performItemClick(directions.getChildAt(direction), direction, direction);
    }

    @Test
    public void linkLeftAndRight() {
        amp.live.bands[0][2][2] = 240;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        View link = main.findViewById(R.id.linkChannelCheckBox);
        link(main, 0);
        // Channels 1 (front left) and 2 (front right) linked, 2 copying 1.
        Host.until(() -> amp.live.link == 1 && amp.live.lock == 1, 2000);
        // Linking also sets lock to 1, and channel 2's box is checked along with the link box.
        assertTrue(((CheckBox) link).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.eqChControl2)).isChecked());
        main.findViewById(R.id.eqChControl2).performClick();
        Host.idle(100);
        // Band 3 of channel 2 shows 6.0, copied from channel 1's raw 240.
        assertEquals("6.0", text(band(main, 2).findViewById(R.id.eqGainText)));
    }

    @Test
    public void linkingA21BandChannelIntoAn11BandOneCopiesTheBandsBothHave() {
        // The amplifier is replaced before the page opens, so the app connects to this model.
        amp = new StandInAmplifier(86);
        amp.live.bands[2][5][2] = 240;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        // From right: channel 3 (code 16, 21 bands) copies into channel 5 (code 13, 11 bands).
        link(main, 1);
        Host.until(() -> amp.live.link == 1, 2000);
        // getChannel(4) is channel 5; band 6 exists on both channels, so its +6 dB is copied.
        assertEquals(6.0f, ProfileManager.getInstance().getChannel(4).eqArray[5].gain, 0.01f);
    }

    @Test
    public void resetAfterItsConfirmation() {
        amp.live.bands[0][1][2] = 240;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        main.findViewById(R.id.resetEqButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm).performClick();
        // After the confirm tap the band returns to raw 180, and after the list redraws it reads
        // 0.0.
        Host.until(() -> amp.live.bands[0][1][2] == 180, 2000);
        Host.idle(100);
        assertEquals("0.0", text(band(main, 1).findViewById(R.id.eqGainText)));
    }

    @Test
    public void theMultiCurveButtonAddsAnotherChannelsCurve() {
        amp.live.bands[1][2][2] = 240;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFourth);
        main.findViewById(R.id.multiSelectBtn).performClick();
        Host.idle(100);
        Dialog curves = ShadowDialog.getLatestDialog();
        ListView channels = curves.findViewById(R.id.listView);
        // The dialog lists eight channels, and child 1 is channel 2.
        assertEquals(8, channels.getCount());
        channels.getChildAt(1).performClick();
        curves.findViewById(R.id.buttonConfirm).performClick();
        // Channel 2's curve is drawn with channel 1's: its band at 31 Hz shows.
        Host.until(() -> Math.abs(curveAt(1, 31) - 6) < 0.5, 2000);
    }
}
