/*
 * Launches the splash screen twice in one test, so the second launch sees what the first stored in
 * preferences. After each launch it idles the main looper for about 3 s so background tasks can
 * report back. It then prints the name, colours, version text, stored preferences and any
 * update-dialog message, and renders the window to a PNG file.
 */
package com.M2M.jashconsultancy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The host's part: launches the splash twice, as a user would, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashLaunch
{
    @Test
    public void launch() throws Exception
    {
        for (int n = 1; n <= 2; n++)
        {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // 30 rounds of 100 ms; nothing is asserted, so whatever has arrived by then is
            // printed.
            for (int i = 0; i < 30; i++)
            {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            TextView name = activity.findViewById(R.id.text);
            // Masking with 0xFFFFFF drops alpha so %06X prints six digits, for example 0xFFFF0000
            // as FF0000.
            System.out.printf("Launch %d: name \"%s\" in #%06X, \"%s\", status bar #%06X%n", n, name.getText(),
                    name.getCurrentTextColor() & 0xFFFFFF, ((TextView) activity.findViewById(R.id.version)).getText(),
                    activity.getWindow().getStatusBarColor() & 0xFFFFFF);
            System.out.println("Stored: " + PreferenceManager.getDefaultSharedPreferences(activity).getAll());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Update dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
            // Clearing the shadow keeps the second launch from reporting the first launch's
            // dialog.
            ShadowAlertDialog.reset();
            View decor = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes this draw real pixels at the decor's laid-out size.
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
            // The target directory must already exist, or opening the stream throws.
            try (FileOutputStream out = new FileOutputStream("target/splash" + n + ".png"))
            {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
