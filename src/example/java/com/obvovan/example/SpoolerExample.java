package com.obvovan.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obvovan.printservice.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example of the README, run on Robolectric in place of the system settings app: opens the
 * print service's settings screen and saves a PNG of it in -Dexample.out (default target/example).
 */
@RunWith(RobolectricTestRunner.class)
public class SpoolerExample {
    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("example.out", "target/example"));
        out.mkdirs();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("Settings screen: " + screenshot(settings, new File(out, "settings.png")).getAbsolutePath());
    }

    /** Draws the activity's window into a PNG file. */
    private static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
