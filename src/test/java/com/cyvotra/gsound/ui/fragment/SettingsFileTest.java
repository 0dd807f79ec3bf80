/*
 * Tests the settings-file buttons on the Equalizer page: saving under a name, refusing a name
 * already in use, opening a listed file, showing an empty list without the folder, and deleting a
 * file. Files live in AppUtils.FILE_PATH, which is emptied before each test, and hold JSON with a
 * channels array. The open test builds its files from ProfileManager.toJSONString so that they
 * match what the app writes. equalizerPage is public so that the scene dialog tests reach the page
 * the same way.
 */
package com.cyvotra.gsound.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.utils.AppUtils;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SettingsFileTest {
    private final StandInAmplifier amp = new StandInAmplifier();
    private final File folder = new File(AppUtils.FILE_PATH);

    @Before
    public void emptyFolder() {
        // The folder is made first so that listFiles has a directory to read; each test then
        // starts with no files.
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
    }

    @After
    public void tearDown() {
        // The delete test runs without the amplifier.
        Host.end(amp);
    }

    /**
     * The Equalizer page as a user reaches it: the advanced button, the default password, the
     * fourth tab. Returns the page's view.
     */
    public static View equalizerPage(MainActivity main) {
        // Takes an activity that is already started, so the caller decides whether it is
        // connected.
        return DelayFragmentTest.page(DelayFragmentTest.openPage(main, R.id.tabFourth), EqualizerFragment.class);
    }

    private static void saveAs(View page, String name) {
        page.findViewById(R.id.saveFileBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragment_home_save_file_edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
    }

    /** The open dialog's list, laid out so that its rows exist. */
    private static ListView openFileList(View page) {
        page.findViewById(R.id.openFileBtn).performClick();
        return Host.layOut(ShadowDialog.getLatestDialog().findViewById(R.id.file_list));
    }

    static String rowText(ListView list, int position, int textId) {
        // Lays the list out on every call, so rows exist even for a list taken fresh from a
        // dialog.
        return ((TextView) Host.layOut(list).getChildAt(position).findViewById(textId)).getText().toString();
    }

    private void write(String name, String content) throws IOException {
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void saveUnderANameAndRefuseAnExistingOne() throws IOException {
        amp.live.trim[0] = -6;
        MainActivity main = Host.startConnected(amp);
        View page = equalizerPage(main);
        // The name is typed without an extension, and the app writes loud.spf.
        saveAs(page, "loud");
        assertTrue(Host.toasted(main, R.string.save_file_success_toast));
        File saved = new File(folder, "loud.spf");
        // The first line of the file holds the whole JSON, and channel 1's gain holds the trim of
        // -6.
        JSONObject config = JSON.parseObject(Files.readAllLines(saved.toPath()).get(0));
        assertEquals(-6, config.getJSONArray("channels").getJSONObject(0).getIntValue("gain"));
        long length = saved.length();
        saveAs(page, "loud");
        assertTrue(Host.toasted(main, R.string.save_file_name_exist));
        // A second save under the same name shows a toast and leaves the file's length as it was.
        assertEquals(length, saved.length());
    }

    @Test
    public void openAListedFileShowsItsValuesAndSendsThemToTheAmplifier() throws IOException {
        MainActivity main = Host.startConnected(amp);
        // A file saved earlier: these settings with channel 1 at -6 dB and its first band at +6 dB.
        JSONObject config = JSON.parseObject(ProfileManager.getInstance().toJSONString());
        JSONObject channel = config.getJSONArray("channels").getJSONObject(0);
        channel.put("gain", -6);
        // Gain in the file is in dB, and on the amplifier it arrives as raw 240.
        channel.getJSONArray("eqArray").getJSONObject(0).put("gain", 6.0f);
        write("loud.spf", config.toJSONString());
        write("flat.spf", ProfileManager.getInstance().toJSONString());
        View page = equalizerPage(main);
        ListView files = openFileList(page);
        // The list shows flat.spf first even though it was written second, so position 1 is
        // loud.spf.
        assertEquals("flat.spf", rowText(files, 0, R.id.file_title));
        assertEquals("loud.spf", rowText(files, 1, R.id.file_title));
        files.performItemClick(files.getChildAt(1), 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonConfirm).performClick();
        // Both the trim and band 1 must arrive before the row is checked.
        Host.until(() -> amp.live.trim[0] == -6 && amp.live.bands[0][0][2] == 240, 30000);
        RecyclerView bands = Host.layOut((RecyclerView) page.findViewById(R.id.recyclerView));
        assertEquals("6.0", ((TextView) bands.getChildAt(0).findViewById(R.id.eqGainText)).getText().toString());
    }

    @Test
    public void theListIsEmptyWhenTheFolderCannotBeMade() throws IOException {
        // Deletes the folder's parent with everything in it, deepest paths first under reverse
        // order, because a directory must be empty before it can be deleted.
        try (Stream<Path> storage = Files.walk(folder.getParentFile().toPath())) {
            storage.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // Host.startApp is used, so no amplifier is connected.
        assertEquals(0, openFileList(equalizerPage(Host.startApp())).getAdapter().getCount());
    }

    @Test
    public void deleteAFileFromTheList() throws IOException {
        write("a.spf", "{}");
        write("b.spf", "{}");
        ListView files = openFileList(equalizerPage(Host.startApp()));
        // Row 0 is a.spf, and its trash button deletes the file at once, with no dialog in
        // between.
        files.getChildAt(0).findViewById(R.id.trash_button).performClick();
        assertFalse(new File(folder, "a.spf").exists());
        // After the delete, the list is looked up again from the latest dialog.
        files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.file_list);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("b.spf", rowText(files, 0, R.id.file_title));
    }
}
