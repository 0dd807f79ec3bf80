package com.cyvotra.gsound.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.utils.Common;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInAmplifier amp = new StandInAmplifier();
    /**
     * The display height before any keyboard; it stays 0 until keyboard first runs.
     */
    private int displayHeight;

    @After
    public void tearDown() {
        Host.end(amp);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** One touch event at (x, y) in view's own coordinates, through its real touch handling. */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; recycle hands the event
        // back to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger tap on the middle of view, where it lies in its laid-out window. */
    private static void press(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Tapping the root view at the view's window position sends the touch through the parents'
        // hit testing, so the button is reached as a finger would reach it.
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger tap on a seek bar where the given progress lies. */
    private static void tapBar(SeekBar bar, int progress) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The x position scales progress over the track between the paddings. For example, with a
        // 400 px track and a max of 100, progress 40 lands 160 px past the left padding.
        tap(bar, bar.getPaddingLeft() + width * progress / (float) bar.getMax(), bar.getHeight() / 2f);
    }

    /**
     * The soft keyboard showing (heightDp > 0) or gone (0). Robolectric gives a window the
     * display's size as its visible frame, so the keyboard takes its height off the display; the
     * layout pass that follows is the one the phone runs when the keyboard comes or goes.
     */
    private void keyboard(MainActivity main, int heightDp) {
        Display display = ShadowDisplay.getDefaultDisplay();
        // Only the first call stores the height, so calls never stack and keyboard(main, 0)
        // restores the full display. At density 2, 260 dp takes 520 px off that first height.
        if (displayHeight == 0) {
            displayHeight = display.getHeight();
        }
        shadowOf(display).setHeight(displayHeight - (int) (heightDp * main.getResources().getDisplayMetrics().density));
        main.getWindow().getDecorView().requestLayout();
        Host.idle(100);
    }

    @Test
    public void mainVolumeByDialBarAndButtonsSubVolumeByItsBar() {
        MainActivity main = Host.startConnected(amp);
        // the dial: five small clockwise steps along its ring from the top, one dB each
        View dial = main.findViewById(R.id.duty_view);
        // c is the dial's centre and r puts every touch on a ring at 60% of the half-width; the
        // down touch lies straight above the centre.
        float c = dial.getWidth() / 2f;
        float r = c * 0.6f;
        touch(dial, MotionEvent.ACTION_DOWN, c, c - r);
        for (int step = 1; step <= 5; step++) {
            double a = Math.toRadians(step * 5);
            touch(dial, MotionEvent.ACTION_MOVE, c + (float) (r * Math.sin(a)), c - (float) (r * Math.cos(a)));
        }
        touch(dial, MotionEvent.ACTION_UP, c + (float) (r * Math.sin(Math.toRadians(25))),
                c - (float) (r * Math.cos(Math.toRadians(25))));
        Host.until(() -> amp.live.mainVolume == 0, 2000);
        assertEquals("0", text(main, R.id.mainVolumeEdit));
        // the bar: a tap where -20 lies
        SeekBar mainBar = main.findViewById(R.id.mainSeekBar);
        tapBar(mainBar, 40);
        Host.until(() -> amp.live.mainVolume == -20, 2000);
        assertEquals("-20", text(main, R.id.mainVolumeEdit));
        // - once, + three times: one frame with the last value
        int frames = amp.received().size();
        // From -20, one minus and three plus give -18, and only one frame is added, so quick
        // presses are merged and only the last value is sent.
        main.findViewById(R.id.btn_volume_down).performClick();
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.btn_volume_up).performClick();
        }
        Host.until(() -> amp.live.mainVolume == -18, 2000);
        assertEquals(frames + 1, amp.received().size());
        assertEquals("-18", text(main, R.id.mainVolumeEdit));
        // the sub bar: a tap where -35 lies
        tapBar(main.findViewById(R.id.subSeekBar), 25);
        Host.until(() -> amp.live.subVolume == -35, 2000);
        assertEquals("-35", text(main, R.id.subVolumeEdit));
    }

    @Test
    public void typedVolumesAreSentWhenTheKeyboardCloses() {
        MainActivity main = Host.startConnected(amp);
        TextView mainEdit = main.findViewById(R.id.mainVolumeEdit);
        TextView subEdit = main.findViewById(R.id.subVolumeEdit);
        tap(mainEdit, mainEdit.getWidth() / 2f, mainEdit.getHeight() / 2f);
        keyboard(main, 260);
        // the field selects its text 200 ms after the touch; typing replaces it
        Host.idle(300);
        // commitText through the field's input connection types as the keyboard would. Because of
        // the 300 ms wait the field has already selected its old text, so "-20" replaces that text
        // instead of adding to it.
        mainEdit.onCreateInputConnection(new EditorInfo()).commitText("-20", 1);
        tap(subEdit, subEdit.getWidth() / 2f, subEdit.getHeight() / 2f);
        Host.idle(300);
        subEdit.onCreateInputConnection(new EditorInfo()).commitText("-7", 1);
        // nothing is sent while the keyboard is up
        Host.idle(500);
        assertEquals(-5, amp.live.mainVolume);
        keyboard(main, 0);
        Host.until(() -> amp.live.mainVolume == -20 && amp.live.subVolume == -7, 2000);
        assertEquals(40, ((SeekBar) main.findViewById(R.id.mainSeekBar)).getProgress());
    }

    @Test
    public void muteAndSourceReachTheAmplifier() {
        MainActivity main = Host.startConnected(amp);
        View mute = main.findViewById(R.id.sourceVoiceImage);
        mute.performClick();
        Host.until(() -> amp.live.mute == 1, 2000);
        assertEquals("mute", mute.getTag());
        // the drop-down lists the model's sources; BT is the third
        main.findViewById(R.id.soundSourceText).performClick();
        // The popup is taken from the application's shadow right after the tap; the idle lets its
        // list lay out rows before getChildAt reads one.
        PopupWindow drop = shadowOf(main.getApplication()).getLatestPopupWindow();
        Host.idle(100);
        ListView list = (ListView) drop.getContentView();
        list.performItemClick(list.getChildAt(2), 2, 2);
        Host.until(() -> amp.live.source == 2, 2000);
        assertFalse(drop.isShowing());
        assertEquals(main.getResources().getStringArray(R.array.source_list)[2], text(main, R.id.soundSourceText));
    }

    @Test
    public void ampOnAndOffOnAModelThatHasIt() {
        amp = new StandInAmplifier(87);
        MainActivity main = Host.startConnected(amp);
        assertEquals(main.getString(R.string.amp_status_on), text(main, R.id.text_amp_status));
        main.findViewById(R.id.btn_amp_status).performClick();
        Host.until(() -> amp.ampMute == 1, 2000);
        assertEquals(main.getString(R.string.amp_status_off), text(main, R.id.text_amp_status));
    }

    @Test
    public void playControlsOnAModelWithUsbInput() {
        amp = new StandInAmplifier(89);
        MainActivity main = Host.startConnected(amp);
        press(main.findViewById(R.id.btn_play_next));
        press(main.findViewById(R.id.btn_play_pause));
        Host.until(() -> amp.track == 2 && amp.playing, 2000);
        press(main.findViewById(R.id.btn_play_previous));
        Host.until(() -> amp.track == 1, 2000);
    }

    @Test
    public void sceneButtonsRecallTheAmplifiersScenes() {
        // Scene numbers count from 1 while the arrays count from 0: sceneNames[3] and scenes[3]
        // belong to scene 4 and its button pos4, and scene 2 lights pos2.
        amp.scene = 2;
        amp.sceneNames[3] = "Club";
        amp.scenes[3].mainVolume = -30;
        MainActivity main = Host.startConnected(amp);
        assertEquals("Club", text(main, R.id.pos4RadioButton));
        assertTrue(highlighted(main, R.id.pos2RadioButton));
        main.findViewById(R.id.pos4RadioButton).performClick();
        Host.until(() -> text(main, R.id.mainVolumeEdit).equals("-30"), 20000);
        assertEquals(4, amp.scene);
        assertTrue(highlighted(main, R.id.pos4RadioButton));
        assertFalse(highlighted(main, R.id.pos2RadioButton));
    }

    private static boolean highlighted(MainActivity main, int id) {
        // A button counts as highlighted when its background was created from the selected shape
        // drawable.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId()
                == R.drawable.shape_pos_select_selected;
    }

    /** Taps the advanced button; the password dialog it shows, or null. */
    private static AlertDialog advanced(MainActivity main) {
        main.findViewById(R.id.advancedSetupBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can still return an earlier, dismissed dialog, so only a showing
        // AlertDialog counts as a request for the password; otherwise the result is null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void enter(AlertDialog dialog, String password, int button) {
        ((TextView) dialog.findViewById(R.id.password_edit)).setText(password);
        dialog.getButton(button).performClick();
        // the dialog runs the button's listener from a message
        Host.idle(100);
    }

    private static int pages(MainActivity main) {
        return main.findViewById(R.id.advanced_Layout).getVisibility();
    }

    @Test
    public void passwordOpensTheAdvancedPagesAndBackLeavesThem() {
        MainActivity main = Host.startApp();
        // A wrong password gives the error toast and leaves the pages hidden; Common.AUTH_PASSWORD
        // then opens them.
        enter(advanced(main), "12345678", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.toasted(main, R.string.dialog_password_error));
        assertEquals(View.INVISIBLE, pages(main));
        enter(advanced(main), Common.AUTH_PASSWORD, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, pages(main));
        main.findViewById(R.id.backBtn).performClick();
        assertEquals(View.INVISIBLE, pages(main));
        // once accepted, no more asking; the back key leaves the pages and stays in the app
        assertNull(advanced(main));
        assertEquals(View.VISIBLE, pages(main));
        // Both the down and the up of the back key are dispatched, as a real key press would send
        // them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, pages(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aModifiedPasswordReplacesTheDefault() {
        MainActivity main = Host.startApp();
        // The neutral button with the current password opens a second dialog for the new one; its
        // positive button saves it and opens the pages.
        enter(advanced(main), Common.AUTH_PASSWORD, DialogInterface.BUTTON_NEUTRAL);
        enter((AlertDialog) ShadowDialog.getLatestDialog(), "24681357", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, pages(main));
        // the app started anew asks again, and only the new password opens the pages
        Host.finishAll();
        MainActivity again = Host.launch(MainActivity.class, null);
        enter(advanced(again), Common.AUTH_PASSWORD, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.toasted(again, R.string.dialog_password_error));
        enter(advanced(again), "24681357", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, pages(again));
    }
}
