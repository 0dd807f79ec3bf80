/*
 * Drives the Equalizer page's scene buttons against a StandInAmplifier: one test opens a stored
 * scene and checks that the amplifier switches to it and that the band list shows its gain, and
 * the other stores the amplifier's current settings into a scene slot. Both tests reach the page
 * through SettingsFileTest.equalizerPage after Host.startConnected. Each dialog is taken with
 * ShadowDialog.getLatestDialog right after the tap that shows it, so the order of taps and lookups
 * matters.
 */
package com.cyvotra.gsound.ui.diglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.ui.fragment.SettingsFileTest;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The scene dialogs of the Equalizer page. */
@RunWith(RobolectricTestRunner.class)
public class SceneSelectDialogTest {
    private final StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        Host.end(amp);
    }

    @Test
    public void openASceneShowsItOnceSynced() {
        // Scene 3 holds channel 1's first band at +3 dB.
        amp.scenes[2].bands[0][0][2] = 210;
        View page = SettingsFileTest.equalizerPage(Host.startConnected(amp));
        page.findViewById(R.id.openSceneBtn).performClick();
        Dialog scenes = ShadowDialog.getLatestDialog();
        scenes.findViewById(R.id.pos3RadioButton).performClick();
        // The radio tap makes the loading dialog the latest one, so it has to be read here before
        // anything else opens a dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        Host.until(() -> !loading.isShowing(), 20000);
        assertFalse(scenes.isShowing());
        // Scene numbers run from 1 while scenes is indexed from 0, so scenes[2] is scene 3.
        assertEquals(3, amp.scene);
        Host.idle(600);
        // The band list is laid out again after the wait so that its first row exists; row 0 is
        // band 1, whose raw 210 reads 3.0.
        RecyclerView bands = Host.layOut((RecyclerView) page.findViewById(R.id.recyclerView));
        assertEquals("3.0", ((TextView) bands.getChildAt(0).findViewById(R.id.eqGainText)).getText().toString());
    }

    @Test
    public void storeASceneKeepsTheAmplifiersSettings() {
        amp.live.trim[0] = -9;
        MainActivity main = Host.startConnected(amp);
        SettingsFileTest.equalizerPage(main).findViewById(R.id.saveSceneBtn).performClick();
        Dialog scenes = ShadowDialog.getLatestDialog();
        scenes.findViewById(R.id.pos4RadioButton).performClick();
        Host.until(() -> amp.scene == 4, 5000);
        // scenes[3] is slot 4, and its trim holds the live -9, so storing takes the amplifier's
        // current values.
        assertEquals(-9, amp.scenes[3].trim[0]);
        Host.idle(3000);
        assertTrue(Host.toasted(main, R.string.save_scene_success_toast));
        assertFalse(scenes.isShowing());
    }
}
