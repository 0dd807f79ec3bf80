/*
 * Exercises the Channel page (third tab) against a StandInAmplifier: gain set by the bar and by
 * typing, mute and phase, input routing, the three-wheel output picker, the output lock, and the
 * empty and reset buttons. Every test taps the UI, then waits with Host.until for the matching
 * field of amp.live to change, and then checks what the views show. slide and turn send real touch
 * sequences instead of setting values directly. slide is shared with the crossover, equalizer and
 * mix tests.
 */
package com.cyvotra.gsound.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.ui.activity.MainActivity;
import com.cyvotra.gsound.utils.DSPConstants;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {
    /**
     * JUnit makes a new instance of the test class for each test, so each test starts with a fresh
     * amplifier.
     */
    private final StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        Host.end(amp);
    }

    /**
     * A finger put on the bar and slid along it to the whole pixel that stands for progress.
     */
    static void slide(SeekBar bar, int progress) {
        // Finds the first pixel, counted from the left edge of the track, whose position rounds to
        // progress. For example, with a track 200 px wide and max 60, each pixel is 0.3 steps: 148
        // px gives 44.4, which rounds to 44, and 149 px gives 44.7, which rounds to 45, so for
        // target 45 the loop leaves x at 149 px past the padding.
        int left = bar.getPaddingLeft();
        int width = bar.getWidth() - left - bar.getPaddingRight();
        int x = left;
        while (Math.round((float) (x - left) / width * bar.getMax()) < progress) {
            x++;
        }
        // The finger goes down on the half away from the target: the left end for targets above
        // the midpoint, the right end otherwise. The move therefore always travels across the bar
        // before it stops on x.
        float from = progress * 2 > bar.getMax() ? left : left + width;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A tap on the wheel's row rows below the middle one, then the frames of its turn drawn as
     * the screen does (the host draws none by itself).
     */
    private static void turn(MainActivity main, int wheelId, int rows) {
        // The picker is laid out once it shows.
        Host.idle(100);
        View wheel = main.findViewById(wheelId);
        float x = wheel.getWidth() / 2f;
        // The wheel is treated as five rows, each a fifth of its height, with the middle row
        // centred; rows = 1 taps one row below the middle and rows = 2 taps two rows below.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        View root = main.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames 16 ms apart give the turn about 320 ms of drawn frames.
        for (int i = 0; i < 20; i++) {
            root.draw(screen);
            Host.idle(16);
        }
    }

    private View channel(MainActivity main, int ch) {
        // Views are looked up by name and ch is 0-based, so ch 2 gives channelChSetView3.
        int id = main.getResources().getIdentifier("channelChSetView" + (ch + 1), "id", main.getPackageName());
        return main.findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theGainIsSetByTheBarAndTyped() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabThird);
        View ch3 = channel(main, 2);
        slide(ch3.findViewById(R.id.gainSeekBar), 45);
        // Progress 45 reads back as trim -15, and a typed -20 gives progress 40, so on this bar
        // trim is progress minus 60.
        Host.until(() -> amp.live.trim[2] == -15, 2000);
        assertEquals("-15", text(ch3.findViewById(R.id.channelGainEdit)));
        EditText typed = ch3.findViewById(R.id.channelGainEdit);
        typed.setText("-20");
        // The typed value is applied through the editor's Done action, as the keyboard would send
        // it.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.until(() -> amp.live.trim[2] == -20, 2000);
        assertEquals(40, ((SeekBar) ch3.findViewById(R.id.gainSeekBar)).getProgress());
    }

    @Test
    public void muteAndPhase() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabThird);
        CheckBox sound = channel(main, 1).findViewById(R.id.sourceVoiceImage);
        sound.performClick();
        // channelMute and phase are indexed from 0, so index 1 is channel 2; the sound box ends
        // unchecked while mute is 1.
        Host.until(() -> amp.live.channelMute[1] == 1, 2000);
        assertFalse(sound.isChecked());
        View angle = channel(main, 1).findViewById(R.id.angleText);
        angle.performClick();
        Host.until(() -> amp.live.phase[1] == 1, 2000);
        assertEquals(main.getString(R.string.angle_degree_180), text(angle));
    }

    @Test
    public void anInputIsRoutedOnAModelWithoutMixer() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabThird);
        CheckBox input3 = channel(main, 0).findViewById(R.id.inputCheckBox3);
        // The third input box must be visible on this model before it is tapped.
        assertTrue(input3.isShown());
        input3.performClick();
        // Channel 1 takes input 1 by default; now inputs 1 and 3 of the current source.
        Host.until(() -> amp.live.routing[amp.live.source][0] == 0b101, 2000);
        // routing is indexed [source][channel] and holds one bit per input: 0b101 sets bits 0 and
        // 2, that is, inputs 1 and 3.
        assertTrue(input3.isChecked());
    }

    @Test
    public void theThreeWheelsAssignAnOutput() {
        // Channels 1 and 2 both start at None, so no channel holds a front right output before the
        // pick.
        amp.live.outputs[0] = 0;
        amp.live.outputs[1] = 0;
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabThird);
        TextView name = channel(main, 0).findViewById(R.id.outputNameBtn);
        assertTrue(name.isEnabled());
        name.performClick();
        turn(main, R.id.outputNameOneWheel, 1);
        turn(main, R.id.outputNameTwoWheel, 1);
        turn(main, R.id.outputNameThreeWheel, 2);
        main.findViewById(R.id.ok).performClick();
        // None -> Front -> Right -> the third of the front right outputs, FR Woofer (9).
        Host.until(() -> amp.live.outputs[0] == 9, 2000);
        // The channel takes the new output's crossover: its low-pass, then its high-pass.
        Host.until(() -> amp.received().stream().filter(f -> f[4] == 5 && f[5] == DSPConstants.OP_SET
                && f[8] == 0).count() == 2, 2000);
        assertEquals("FR Woofer", text(name));
    }

    @Test
    public void thePickerOpensOnTheChannelsSide() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabThird);
        // Channel 2 is FR Full range: the picker shows Front, Right, and its first row FR Tweeter.
        channel(main, 1).findViewById(R.id.outputNameBtn).performClick();
        // With no wheel turned, ok keeps the picker's starting row, so channel 2 gets output 7, FR
        // Tweeter.
        Host.idle(100);
        main.findViewById(R.id.ok).performClick();
        Host.until(() -> amp.live.outputs[1] == 7, 2000);
    }

    @Test
    public void theLockKeepsTheOutputs() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabThird);
        View lock = main.findViewById(R.id.lockOutputBtn);
        View name = channel(main, 0).findViewById(R.id.outputNameBtn);
        lock.performClick();
        // Lock 1 disables channel 1's output button, and lock 0 enables it again.
        Host.until(() -> amp.live.lock == 1, 2000);
        assertFalse(name.isEnabled());
        lock.performClick();
        Host.until(() -> amp.live.lock == 0, 2000);
        assertTrue(name.isEnabled());
    }

    @Test
    public void emptyThenResetAllOutputs() {
        MainActivity main = DelayFragmentTest.openPage(amp, R.id.tabThird);
        main.findViewById(R.id.emptyOutputBtn).performClick();
        Host.until(() -> Arrays.stream(amp.live.outputs).allMatch(o -> o == 0), 2000);
        assertEquals("None", text(channel(main, 0).findViewById(R.id.outputNameBtn)));
        // The buttons take one tap a second.
        long tapped = System.currentTimeMillis();
        // Waits until more than a second has passed since the empty tap, so that the reset tap is
        // not ignored.
        Host.until(() -> System.currentTimeMillis() - tapped > 1000, 2000);
        main.findViewById(R.id.resetOutputBtn).performClick();
        // The test waits for the eighth output before comparing all eight with output8Channel,
        // because outputs may hold more than eight entries.
        Host.until(() -> amp.live.outputs[7] == DSPConstants.output8Channel[7], 2000);
        assertArrayEquals(DSPConstants.output8Channel, Arrays.copyOf(amp.live.outputs, 8));
        assertEquals("FL Full range", text(channel(main, 0).findViewById(R.id.outputNameBtn)));
    }
}
