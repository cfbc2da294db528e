/*
 * Builds the launcher activity that the manifest names and saves a PNG of its screen to
 * target/start.png. The launch intent comes from the package manager, and its class is loaded by
 * name and checked to be an Activity. Robolectric builds it with that same intent, and the main
 * looper is idled before drawing. draw() paints the window, then any dialog that is showing,
 * dimmed behind and centred.
 */
package com.example.truelike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The start command: opens the launcher activity named by the manifest and writes a PNG of the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets posted work, such as a dialog shown after start, run before the screen is drawn.
        ShadowLooper.idleMainLooper();
        File png = new File("target/start.png").getAbsoluteFile();
        Bitmap screen = draw(activity);
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + launcher.getSimpleName() + ": " + png);
    }

    /** Draws the activity's window and, over it, the dialog it shows. */
    public static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // A black layer with alpha 0x99 (about 60 %) dims the window behind the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog; on a 480×800 screen, a 400×300 dialog is drawn at (40, 250).
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        return screen;
    }
}
