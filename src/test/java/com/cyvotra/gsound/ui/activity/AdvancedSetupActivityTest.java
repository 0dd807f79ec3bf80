/*
 * Opens AdvancedSetupActivity from a running MainActivity and checks that each of its five tabs
 * leaves exactly one page on screen, and that back finishes the activity. shown reads every
 * fragment the support manager holds and keeps only those both visible and on screen, so pages
 * that stay attached but hidden do not count. No amplifier is used, so tearDown passes null to
 * Host.end.
 */
package com.cyvotra.gsound.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.ui.fragment.ChannelFragment;
import com.cyvotra.gsound.ui.fragment.CrossoverFragment;
import com.cyvotra.gsound.ui.fragment.DelayFragment;
import com.cyvotra.gsound.ui.fragment.EqualizerFragment;
import com.cyvotra.gsound.ui.fragment.MixFragment;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSetupActivityTest {

    @After
    public void tearDown() {
        Host.end(null);
    }

    /** The pages the user sees. */
    private static List<Class<?>> shown(AdvancedSetupActivity setup) {
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment page : setup.getSupportFragmentManager().getFragments()) {
            // Fragment.isVisible is false while a fragment has no view, so getView is only reached
            // where a view exists.
            if (page.isVisible() && page.getView().isShown()) {
                pages.add(page.getClass());
            }
        }
        return pages;
    }

    @Test
    public void eachTabShowsItsPageAndBackLeaves() {
        // Started in the running app, by its intent.
        MainActivity main = Host.startApp();
        AdvancedSetupActivity setup = Host.launch(AdvancedSetupActivity.class,
                new Intent(main, AdvancedSetupActivity.class));
        assertEquals(List.of(DelayFragment.class), shown(setup));
        // The tabs are tapped from the second to the fifth and then back to the first. The two
        // arrays pair each tab with the one page it must show, and the Delay page is the page
        // shown at start.
        int[] tabs = {R.id.tabSecond, R.id.tabThird, R.id.tabFourth, R.id.tabFive, R.id.tabFirst};
        Class<?>[] pages = {CrossoverFragment.class, ChannelFragment.class, EqualizerFragment.class,
                MixFragment.class, DelayFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            setup.findViewById(tabs[i]).performClick();
            Host.idle(100);
            assertEquals(List.of(pages[i]), shown(setup));
        }
        setup.onBackPressed();
        assertTrue(setup.isFinishing());
    }
}
