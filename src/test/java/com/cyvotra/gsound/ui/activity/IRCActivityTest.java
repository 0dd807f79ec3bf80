package com.cyvotra.gsound.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.standin.Host;
import com.cyvotra.gsound.standin.StandInAmplifier;
import com.cyvotra.gsound.utils.DSPConstants;
import com.torbemex.gsound.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IRCActivityTest {
    private final StandInAmplifier amp = new StandInAmplifier();

    @After
    public void tearDown() {
        Host.end(amp);
    }

    /** Payloads of the IRC control frames the amplifier got, in order. */
    private List<byte[]> controls() {
        // Keeps frames with the IRC control sub-command and the set operation, and drops the six
        // header bytes and the final byte to leave the payload.
        return amp.received().stream()
                .filter(f -> f[4] == DSPConstants.DSP_IRC_CTRL && f[5] == DSPConstants.OP_SET)
                .map(f -> Arrays.copyOfRange(f, 6, f.length - 1))
                .collect(java.util.stream.Collectors.toList());
    }

    private long reads(int sub) {
        // Counts frames whose byte 3 is 1 and whose byte 4 is the given sub-command; the test uses
        // it for the spectrum and EQ fetches.
        return amp.received().stream().filter(f -> f[3] == 1 && f[4] == sub).count();
    }

    private static int pixels(View view, int colour) {
        // ARGB_8888 keeps full colour, so each pixel can be compared exactly with the value from
        // getColor.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void tuneCancelTuneAgainAndLeaveApplyingTheResult() {
        // The correction the amplifier finds for channel 1: +6 dB on its lowest bands.
        for (int b = 0; b <= 10; b++) {
            amp.live.bands[0][b][2] = 240;
        }
        MainActivity main = Host.startConnected(amp);
        IRCActivity irc = Host.launch(IRCActivity.class, new Intent(main, IRCActivity.class));
        TextView start = irc.findViewById(R.id.startTuningBtn);
        TextView tip = irc.findViewById(R.id.ircProgressTip);
        View curves = irc.findViewById(R.id.equalizerView);
        int channel1 = irc.getResources().getColor(R.color.irc_color_ch1);

        // Channel 2 is toggled and channel 7 is refused with the sub-channel toast; mode button 3
        // is chosen for the tuning.
        irc.findViewById(R.id.ircChLayout2).performClick();
        irc.findViewById(R.id.ircChLayout7).performClick();
        assertTrue(Host.toasted(irc, R.string.sub_ch_not_irc_tip));
        irc.findViewById(R.id.effectModeBtn3).performClick();

        start.performClick();
        Host.until(() -> tip.getText().toString().equals(irc.getString(R.string.irc_tip_detect_speaker)), 3000);
        start.performClick();
        Host.until(() -> amp.ircStep == -1, 3000);
        assertEquals(irc.getString(R.string.irc_tip_stop), tip.getText().toString());

        // Channel 1's pixel count is taken before the full tuning so that the drawn correction can
        // be measured against it.
        int before = pixels(curves, channel1);
        start.performClick();
        Host.until(() -> tip.getText().toString().equals(irc.getString(R.string.irc_tip_finish)), 30000);
        // Channels 1, 3..6 in mode 3, stopped, then again; the 121 spectrum points and 11 bands fetched.
        assertArrayEquals(new byte[]{1, 0, 0x3D, 3}, controls().get(0));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, controls().get(1));
        assertEquals(15, reads(DSPConstants.DSP_IRC_SPECTRUM));
        assertEquals(2, reads(DSPConstants.DSP_IRC_EQ));
        // More than 100 extra pixels in channel 1's colour show that the fetched correction was
        // drawn on the curves.
        assertTrue(pixels(curves, channel1) > before + 100);

        irc.onBackPressed();
        // Confirming the leave dialog sends a fourth control payload and raises the
        // mainPageOnResumeNeedSync flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Host.until(irc::isFinishing, 2000);
        assertArrayEquals(new byte[]{2, 0, 0, 3}, controls().get(3));
        assertTrue(SendManager.getInstance().mainPageOnResumeNeedSync);
    }
}
