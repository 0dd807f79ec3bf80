// The start command under the Robolectric host, against the stand-in amplifier; not part of the app.
package com.cyvotra.gsound.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.gsound.ui.activity.MainActivity;
import com.torbemex.gsound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): the host's part and no more. It switches the stand-in amplifier on,
 * starts the app from its launcher as the system would, lets it search, picks the amplifier in the
 * app's device list, waits for the handshake and the full sync, then prints what the main screen
 * shows and draws it to target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws IOException {
        StandInAmplifier amp = new StandInAmplifier();
        MainActivity main = Host.startConnected(amp);
        System.out.println("Connection:  " + text(main, R.id.connectStateText));
        System.out.println("Device:      " + text(main, R.id.btNameText));
        System.out.println("Main volume: " + text(main, R.id.mainVolumeEdit));
        System.out.println("Sub volume:  " + text(main, R.id.subVolumeEdit));
        System.out.println("Source:      " + text(main, R.id.soundSourceText));
        StringBuilder scenes = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            int id = main.getResources().getIdentifier("pos" + i + "RadioButton", "id", main.getPackageName());
            scenes.append(i == 1 ? "" : ", ").append(text(main, id));
        }
        System.out.println("Scenes:      " + scenes);

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:     " + png.getAbsolutePath());
        Host.end(amp);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
