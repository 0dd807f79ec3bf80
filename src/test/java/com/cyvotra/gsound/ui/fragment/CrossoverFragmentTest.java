/*
 * Checks the Crossover page (second tab): it sets a high-pass and a low-pass through their type
 * list, slope dialog and frequency bar, and it changes a slope while channels are linked. curveAt
 * reads the equalizer curve kept by ProfileManager, so the tests can see the curve respond before
 * they check the filters stored in amp.live and the labels on the buttons.
 */
package com.cyvotra.gsound.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrossoverFragmentTest {
    private final StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        Host.end(amp);
    }

    /**
     * The equalizer curve of channel ch at the dot nearest to hz, in dB.
     */
    static double curveAt(int ch, double hz) {
        // Scans xAxisCurrent[ch] for the index whose x is nearest to hz and returns the y value at
        // that same index; when two points are equally near, the earlier index is kept.
        ProfileManager pm = ProfileManager.getInstance();
        int near = 0;
        for (int i = 0; i < pm.xAxisCurrent[ch].length; i++) {
            if (Math.abs(pm.xAxisCurrent[ch][i] - hz) < Math.abs(pm.xAxisCurrent[ch][near] - hz)) {
                near = i;
            }
        }
        return pm.yAxisCurrent[ch][near];
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Picks filter type, slope and cut-off through the buttons of one filter of item 1 (channels
     * 1 and 2): the type from its drop-down list, the slope from its list dialog, the cut-off
     * with the frequency dialog's bar.
     */
    private void setFilter(MainActivity main, int typeBtn, int type, int slopeBtn, int slope, int freqBtn, int freqStep) {
        View item = main.findViewById(R.id.crossoverChItem1);
        item.findViewById(typeBtn).performClick();
        Host.idle(100);
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // type is 1-based while list positions start at 0, hence type - 1.
        types.performItemClick(types.getChildAt(type - 1), type - 1, type - 1);
        item.findViewById(slopeBtn).performClick();
        // slope is the index of the list item; for example, 4 gives 24 dB/oct and 2 gives 12
        // dB/oct.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(slope);
        item.findViewById(freqBtn).performClick();
        Host.idle(100);
        Dialog freq = ShadowDialog.getLatestDialog();
        // The bar's 200 steps run on a log scale between the filter's limits. Step 100 from 20 Hz
        // to 20 kHz gives 20 × 1000^0.5 ≈ 632 Hz, and step 150 gives 20 × 1000^0.75 ≈ 3557 Hz.
        ChannelFragmentTest.slide(freq.findViewById(R.id.controlSeekBar), freqStep);
        freq.findViewById(R.id.confirmBtn).performClick();
    }

    @Test
    public void typeSlopeAndCutOffOfAHighPassAndALowPass() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabSecond);
        // Channel 1's high-pass: Linkwitz-Riley, 24 dB/oct, step 100 of 200 from 20 Hz to its
        // low-pass (20 kHz): 632 Hz. Channel 2's low-pass: Butterworth, 12 dB/oct, step 150 of
        // 200 from its high-pass (20 Hz) to 20 kHz: 3557 Hz.
        setFilter(main, R.id.hpTypeBtn1, 2, R.id.hpSlopeBtn1, 4, R.id.freqEdit1, 100);
        // The equalizer curve follows: channel 1's falls below the cut-off.
        Host.until(() -> curveAt(0, 100) < -40 && Math.abs(curveAt(0, 5000)) < 1, 2000);
        setFilter(main, R.id.lpTypeBtn2, 1, R.id.lpSlopeBtn2, 2, R.id.freqEdit4, 150);
        Host.until(() -> curveAt(1, 15000) < -15 && Math.abs(curveAt(1, 200)) < 1, 2000);
        // Read alongside the setFilter calls, each row of filters holds the high-pass type,
        // cut-off and slope, then the low-pass type, cut-off and slope. Channel 1 keeps low-pass
        // type 3 at 20000 Hz, and channel 2 keeps high-pass type 3 at 20 Hz.
        Host.until(() -> Arrays.equals(amp.live.filters[0], new int[]{2, 632, 4, 3, 20000, 0})
                && Arrays.equals(amp.live.filters[1], new int[]{3, 20, 0, 1, 3557, 2}), 2000);
        View item = main.findViewById(R.id.crossoverChItem1);
        assertEquals("Linkwitz-Riley", text(item.findViewById(R.id.hpTypeBtn1)));
        assertEquals("24 dB/oct", text(item.findViewById(R.id.hpSlopeBtn1)));
        assertEquals("632Hz", text(item.findViewById(R.id.freqEdit1)));
        assertEquals("Butterworth", text(item.findViewById(R.id.lpTypeBtn2)));
        assertEquals("12 dB/oct", text(item.findViewById(R.id.lpSlopeBtn2)));
        assertEquals("3557Hz", text(item.findViewById(R.id.freqEdit4)));
    }

    @Test
    public void whileLinkedAChannelWithoutPartnerIsSetAlone() {
        // Linked, the front and rear channels pair up; the center channels 5 and 6 have none.
        amp.live.link = 1;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabSecond);
        View item = main.findViewById(R.id.crossoverChItem3);
        item.findViewById(R.id.hpSlopeBtn1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        // filters[4] is channel 5; item 4 of the slope dialog sets its high-pass slope to 24
        // dB/oct, and the amplifier's value is checked alone.
        Host.until(() -> amp.live.filters[4][2] == 4, 2000);
        assertEquals("24 dB/oct", text(item.findViewById(R.id.hpSlopeBtn1)));
    }
}
