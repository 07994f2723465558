package com.obvovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.view.View;

import com.obvovan.printservice.Utility;
import com.obvovan.printservice.advancedprintoptions.AdvancedPrintOptionsActivity;
import com.obvovan.printservice.settings.SettingsActivity;
import com.obvovan.standin.LabelPrinterStandIn;
import com.obvovan.standin.MfcStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * Selects a stand-in printer through the print service (-Dexample.printer: "MFC" on the
     * network, the default, or a label printer model on Bluetooth such as "QL-820NWB") and opens
     * its "More options" screen as the print dialog does; saves a PNG of it in -Dexample.out.
     */
    @Test
    public void optionsScreen() throws Exception {
        File out = new File(System.getProperty("example.out", "target/example"));
        out.mkdirs();
        String model = System.getProperty("example.printer", "MFC");
        Application app = RuntimeEnvironment.getApplication();
        MfcStandIn mfc = null;
        if (model.equals("MFC")) {
            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            mfc = new MfcStandIn("127.0.0.1");
            mfc.start();
        } else {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            new LabelPrinterStandIn(model, new File(out, "pages")).attachBluetooth("00:80:77:31:01:07");
        }
        try {
            Spooler spooler = new Spooler();
            spooler.startDiscovery();
            PrinterInfo printer = spooler.findPrinter(model.equals("MFC") ? "MFC" : model,
                    model.equals("MFC") ? "Network" : "Bluetooth", 30);
            printer = spooler.track(printer.getId(), 30);
            PrinterId id = printer.getId();
            Spooler.waitFor(() -> Utility.loadWriteFile(app, id) != null, 10);
            // the job is not printed: its document is never read
            Intent intent = new Intent(app, AdvancedPrintOptionsActivity.class)
                    .putExtra(PrintService.EXTRA_PRINT_JOB_INFO, spooler.newJob(printer, new File("example.pdf"), 1));
            Activity options = Robolectric.buildActivity(AdvancedPrintOptionsActivity.class, intent).setup().get();
            System.out.println("More options of " + printer.getName() + ": "
                    + screenshot(options, new File(out, "options.png")).getAbsolutePath());
        } finally {
            if (mfc != null) {
                mfc.stop();
            }
        }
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
