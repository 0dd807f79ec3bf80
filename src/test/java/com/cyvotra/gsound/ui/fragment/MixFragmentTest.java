/*
 * Tests the Mix page (fifth tab) on a model with a mixer: choosing a sound source from its
 * drop-down list, and switching on and setting the level of an input's route to an output. output
 * walks the page's mix container, which has one child per input of the source, to that input's
 * list of output columns. The checks read amp.live.routing, a bitmask of inputs per source and
 * output, and mixGains, indexed by source, input and output.
 */
package com.cyvotra.gsound.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MixFragmentTest {
    /** HAM6.80DSP: a mixer, high level with six inputs. */
    private final StandInAmplifier amp = new StandInAmplifier(87);

    @After
    public void tearDown() {
        Host.end(amp);
    }

    /** The column of output ch in the mix of input in. */
    private View output(View page, int in, int ch) {
        // Returns null when the column is not laid out, so the tests idle after opening the page.
        ViewGroup mixes = page.findViewById(R.id.mixContainer);
        RecyclerView outputs = mixes.getChildAt(in).findViewById(R.id.recyclerView);
        return outputs.getLayoutManager().findViewByPosition(ch);
    }

    @Test
    public void chooseTheSource() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFive);
        View page = DelayFragmentTest.page(main, MixFragment.class);
        page.findViewById(R.id.soundSourceText).performClick();
        Host.idle(100);
        ListView sources = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Optical, Bluetooth, AUX, High level: Bluetooth is source 2.
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        Host.until(() -> amp.live.source == 2, 2000);
        assertEquals("Bluetooth", ((TextView) page.findViewById(R.id.soundSourceText)).getText().toString());
        // One mix per input of the source: Bluetooth has two.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.mixContainer)).getChildCount());
    }

    @Test
    public void routeAnInputToAnOutputAndSetItsLevel() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFive);
        Host.idle(100);
        // High level input 2 does not reach output 1 at first; switched on it comes at 100 %.
        View column = output(DelayFragmentTest.page(main, MixFragment.class), 1, 0);
        column.findViewById(R.id.chNameText).performClick();
        // On this model the high level source is routing[5]. 0b11 adds input 2 (bit 1) next to
        // output 1's input 1, and mixGains[5][1][0] is the level from input 2 to output 1.
        Host.until(() -> amp.live.routing[5][0] == 0b11 && amp.live.mixGains[5][1][0] == 100, 2000);
        // The bar's progress is the level in percent, so 40 shows as "40".
        ChannelFragmentTest.slide(column.findViewById(R.id.verticalSeekBar), 40);
        Host.until(() -> amp.live.mixGains[5][1][0] == 40, 2000);
        assertEquals("40", ((TextView) column.findViewById(R.id.eqGainText)).getText().toString());
    }

    @Test
    public void twoOutputsSwitchedOnAtOnceBothGetTheInput() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabFive);
        Host.idle(100);
        View page = DelayFragmentTest.page(main, MixFragment.class);
        output(page, 1, 0).findViewById(R.id.chNameText).performClick();
        // The second tap follows the first with no wait in between.
        output(page, 1, 2).findViewById(R.id.chNameText).performClick();
        // Output 3 already holds input 3 (bit 2), so adding input 2 gives 0b110.
        Host.until(() -> amp.live.routing[5][0] == 0b11 && amp.live.routing[5][2] == 0b110, 2000);
    }
}
