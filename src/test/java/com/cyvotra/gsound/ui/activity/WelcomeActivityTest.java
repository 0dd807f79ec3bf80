/*
 * Checks WelcomeActivity's permission flow and what follows it. Host.startApp passes through the
 * welcome screen to MainActivity, whose layout is checked. The other tests launch WelcomeActivity
 * alone and answer its permission requests through Host.answerPermission. Started activities are
 * read from the activity's shadow: peekNextStartedActivity leaves the intent in place, while
 * getNextStartedActivity takes it.
 */
package com.cyvotra.gsound.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.cyvotra.gsound.standin.Host;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() {
        Host.end(null);
    }

    @Test
    public void allowedPermissionsLeadToTheMainScreenWithTheFlavoursLayout() {
        MainActivity main = Host.startApp();
        // activity_dynamics (the audiodynamics flavour) holds the dial, the scene buttons and the pager
        assertNotNull(main.findViewById(R.id.duty_view));
        assertEquals("1", main.findViewById(R.id.pos1RadioButton).getTag());
        assertNotNull(main.findViewById(R.id.vp));
    }

    @Test
    public void leavingDuringTheWaitOpensNoMainScreen() {
        WelcomeActivity welcome = Host.launch(WelcomeActivity.class, null);
        Host.answerPermission(welcome, true);
        Host.answerPermission(welcome, true);
        // The permission pages' own requests stay listed; nothing is started after them.
        Intent last = shadowOf(welcome).peekNextStartedActivity();
        Host.finishAll();
        Host.idle(3000);
        assertSame(last, shadowOf(welcome).peekNextStartedActivity());
    }

    @Test
    public void aRefusedPermissionShowsTheSettingsDialog() {
        WelcomeActivity welcome = Host.launch(WelcomeActivity.class, null);
        // One refusal brings up the dialog titled with permission_request_tips. Its confirm button
        // starts the application details settings action and finishes the welcome screen.
        Host.answerPermission(welcome, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(welcome.getString(R.string.permission_request_tips),
                ((TextView) dialog.findViewById(R.id.viewTitleText)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(welcome).getNextStartedActivity().getAction());
        assertTrue(welcome.isFinishing());
    }
}
