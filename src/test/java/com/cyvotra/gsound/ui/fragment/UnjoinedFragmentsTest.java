/*
 * Shows each of the three fragments in a bare BaseActivity launched through Host, gives its list a
 * size, and drives it with item clicks and dialog buttons. The file test uses real storage under
 * AppUtils.FILE_PATH and needs no amplifier. The two scene tests first bring up a MainActivity
 * connected to the StandInAmplifier, then check both the device's fields and ProfileManager.
 * tearDown ends every activity and the device, so nothing carries over to the next test.
 */
package com.cyvotra.gsound.ui.fragment;

import static com.cyvotra.gsound.ui.fragment.SettingsFileTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.ui.activity.BaseActivity;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.utils.AppUtils;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/** OpenFileFragment, OpenSceneFragment and SaveSceneFragment, each shown by a caller's activity. */
@RunWith(RobolectricTestRunner.class)
public class UnjoinedFragmentsTest {
    /**
     * A fresh device per test; the file test never starts it, and Host.end skips stopping it while
     * getDevice is still null.
     */
    private final StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        // The file test runs without the amplifier.
        Host.end(amp);
    }

    /** A caller's screen: the app's base activity with the page added to its content. */
    private static <T extends BaseFragment> ListView show(Context from, T page, int listId) {
        BaseActivity host = Host.launch(BaseActivity.class, new Intent(from, BaseActivity.class));
        // commitNow attaches the page at once, so getView is set on the next line; layOut then
        // sizes the ListView so that it creates the rows that rowText and getChildAt read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return Host.layOut((ListView) page.getView().findViewById(listId));
    }

    @Test
    public void openFileListsTheFilesAndHandsOnTheConfirmedPath() throws IOException {
        File folder = new File(AppUtils.FILE_PATH);
        // The folder is emptied first, so rows 0 and 1 can only be the two files created below.
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        new File(folder, "a.spf").createNewFile();
        new File(folder, "b.spf").createNewFile();
        OpenFileFragment page = new OpenFileFragment();
        String[] picked = new String[1];
        // The one-element array lets the lambda record the path the listener is handed.
        page.setFileClickListener(path -> picked[0] = path);
        ListView files = show(RuntimeEnvironment.getApplication(), page, R.id.file_list);
        assertEquals("a.spf", rowText(files, 0, R.id.file_title));
        assertEquals("b.spf", rowText(files, 1, R.id.file_title));
        files.performItemClick(files.getChildAt(1), 1, 1);
        // A tap only opens a confirm dialog; the listener is not called until buttonConfirm is
        // pressed.
        assertNull(picked[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        // The listener gets the full path of the second file, not the name shown on the row.
        assertEquals(new File(folder, "b.spf").getAbsolutePath(), picked[0]);
    }

    @Test
    public void openSceneListsTheScenesAndRecallsTheTappedOne() {
        // Scene 3 sits at index 2; both its name and its trim are set on the device before the app
        // syncs.
        amp.sceneNames[2] = "Rock";
        amp.scenes[2].trim[0] = -9;
        MainActivity main = Host.startConnected(amp);
        ListView scenes = show(main, new OpenSceneFragment(), R.id.profile_burn_list);
        assertEquals(10, scenes.getAdapter().getCount());
        assertEquals("Rock", rowText(scenes, 2, R.id.profile_title));
        // Tapping row 2 recalls that scene behind a progress dialog, and the test waits up to 20 s
        // for the dialog to close.
        scenes.performItemClick(scenes.getChildAt(2), 2, 2);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Host.until(() -> !progress.isShowing(), 20000);
        // Row 2 is scene 3, because the device numbers its scenes from 1.
        assertEquals(3, amp.scene);
        // Channel 0's gain now shows the recalled trim of -9, so the app has reloaded its settings
        // after the recall.
        assertEquals(-9, ProfileManager.getInstance().getChannel(0).gain, 0);
    }

    @Test
    public void saveSceneStoresTheTappedSlot() {
        // This is set on the device's live settings, which a store copies into the slot that was
        // tapped.
        amp.live.trim[0] = -9;
        MainActivity main = Host.startConnected(amp);
        ListView scenes = show(main, new SaveSceneFragment(), R.id.profile_burn_list);
        // Row 3 is scene 4; the tap asks for confirmation before anything is stored.
        scenes.performItemClick(scenes.getChildAt(3), 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The store is done once the device reports scene 4 as current.
        Host.until(() -> amp.scene == 4, 5000);
        assertEquals(-9, amp.scenes[3].trim[0]);
        assertTrue(Host.toasted(main, R.string.save_scene_success_toast));
    }
}
