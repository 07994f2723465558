package com.obvovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.view.View;

import com.obvovan.printservice.Utility;
import com.obvovan.printservice.advancedprintoptions.AdvancedPrintOptionsActivity;
import com.obvovan.printservice.settings.SettingsActivity;
import com.obvovan.standin.LabelPrinterStandIn;
import com.obvovan.standin.MfcPrintReceiver;
import com.obvovan.standin.MfcStandIn;
import com.obvovan.standin.ShadowWifiP2pManager;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.pdfbox.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example of the README, run on Robolectric in place of the system settings app and print
 * spooler. It opens the print service's settings screen and saves a PNG of it in -Dexample.out
 * (default target/example). Given -Dexample.printer=&lt;family&gt;-&lt;interface&gt; and
 * -Dexample.pdf=&lt;file&gt;, it starts that printer's stand-in, binds the print service, starts
 * discovery, lists the printers found, selects the stand-in, prints the PDF on it and tells the
 * job's end state and where the printed pages are; before printing it opens the print dialog's
 * "More options" screen for that printer and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpoolerExample {
    /** family-interface: model, interface type of the printer id, stand-in address or USB product id. */
    private static final String[][] PRINTERS = {
            {"ql-bluetooth", "QL-820NWB", "Bluetooth", "00:80:77:31:01:07"},
            {"rj-bluetooth", "RJ-4250WB", "Bluetooth", "00:80:77:31:01:08"},
            {"pj-bluetooth", "PJ-763", "Bluetooth", "00:80:77:31:01:09"},
            {"pj-usb", "PJ-722", "USB", "211E"},
            {"rj-usb", "RJ-4230B", "USB", "213B"},
            {"ql-network", "QL-820NWB", "Network", "127.0.0.2"},
            {"rj-network", "RJ-4250WB", "Network", "127.0.0.3"},
            {"pj-network", "PJ-773", "Network", "127.0.0.4"},
            {"mfc-network", "MFC-J0000DW", "Network", "127.0.0.1"},
            {"mfc-pcl-network", "MFC-L0000DW", "Network", "127.0.0.1"},
            {"mfc-wifidirect", "MFC-J0000DW", "WiFi_Direct", "127.0.0.1"}};

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("example.out", "target/example"));
        out.mkdirs();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("Settings screen: " + screenshot(settings, new File(out, "settings.png")).getAbsolutePath());

        String choice = System.getProperty("example.printer");
        String pdf = System.getProperty("example.pdf");
        String[] printer = null;
        for (String[] entry : PRINTERS) {
            printer = entry[0].equals(choice) ? entry : printer;
        }
        if (printer == null || pdf == null) {
            System.out.println("To print, give -Dexample.printer=<one of ql-bluetooth, rj-bluetooth, pj-bluetooth, pj-usb,"
                    + " rj-usb, ql-network, rj-network, pj-network, mfc-network, mfc-pcl-network, mfc-wifidirect>"
                    + " and -Dexample.pdf=<PDF file>");
            return;
        }
        print(printer, new File(pdf).getAbsoluteFile(), out);
    }

    private static void print(String[] printer, File pdf, File out) throws Exception {
        File pages = new File(out, "pages").getAbsoluteFile();
        // the phone: Bluetooth and Wi-Fi on, the permissions granted
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        context.getSystemService(WifiManager.class).setWifiEnabled(true);

        String model = printer[1];
        String interfaceType = printer[2];
        LabelPrinterStandIn label = null;
        MfcStandIn mfc = null;
        if (model.startsWith("MFC")) {
            mfc = new MfcStandIn(printer[3]);
            mfc.modelName = "Brother " + model;
            if (printer[0].equals("mfc-pcl-network")) {
                mfc.pdl = "PCL_BrotherMonochrome";
                mfc.modelType = "PRINT_LASER";
                mfc.colors = "BlackAndWhite";
            }
            mfc.start();
            if (interfaceType.equals("WiFi_Direct")) {
                ShadowWifiP2pManager.addPeer("DIRECT-4A-" + model, "02:80:77:AB:01:01", "3-0050F204-5", printer[3]);
            }
        } else {
            label = new LabelPrinterStandIn(model, pages);
            if (interfaceType.equals("Bluetooth")) {
                label.attachBluetooth(printer[3]);
            } else if (interfaceType.equals("USB")) {
                label.attachUsb(Integer.parseInt(printer[3], 16));
            } else {
                label.startNetwork(printer[3], new byte[] {0, (byte) 0x80, 0x77, 0x31, 2, 2});
            }
        }

        try {
            Spooler spooler = new Spooler();
            spooler.startDiscovery();
            PrinterInfo found = spooler.findPrinter(model, interfaceType, 30);
            Spooler.waitFor(() -> false, 3);
            System.out.println("Printers found:");
            for (PrinterInfo info : spooler.printers.values()) {
                String localId = info.getId().getLocalId();
                String type = localId.substring(localId.indexOf("InterfaceType=") + 14).split("&")[0];
                System.out.println("  " + info.getName() + " over " + type);
            }
            if (found == null) {
                System.out.println(model + " over " + interfaceType + " was not found");
                return;
            }
            System.out.println("Selected: " + found.getName() + " over " + interfaceType);
            found = spooler.track(found.getId(), 30);
            if (found.getCapabilities() == null) {
                System.out.println("The printer gave no capabilities");
                return;
            }
            // the print dialog's "More options" for the selected printer (its saved connection is read)
            PrinterId id = found.getId();
            Spooler.waitFor(() -> Utility.loadWriteFile(context, id) != null, 10);
            Intent intent = new Intent(context, AdvancedPrintOptionsActivity.class)
                    .putExtra(PrintService.EXTRA_PRINT_JOB_INFO, spooler.newJob(found, pdf, 1));
            Activity options = Robolectric.buildActivity(AdvancedPrintOptionsActivity.class, intent).setup().get();
            System.out.println("More options screen: " + screenshot(options, new File(out, "options.png")).getAbsolutePath());

            PrintJobInfo job = spooler.print(spooler.newJob(found, pdf, 1), 300);
            System.out.println("Job " + pdf.getName() + ": " + Spooler.stateName(job));

            int pageCount;
            try (org.apache.pdfbox.pdmodel.PDDocument document = Loader.loadPDF(pdf)) {
                pageCount = document.getNumberOfPages();
            }
            if (label != null) {
                LabelPrinterStandIn standIn = label;
                Spooler.waitFor(() -> standIn.pages.size() >= pageCount, 10);
                System.out.println("The stand-in printed " + label.pages.size() + " page(s), kept as PNG in " + pages);
            } else if (job.getState() == PrintJobInfo.STATE_COMPLETED) {
                MfcPrintReceiver.Job received = mfc.printReceiver.nextJob(10000);
                pages.mkdirs();
                int i = 0;
                for (MfcPrintReceiver.Page page : received.pages) {
                    try (FileOutputStream stream = new FileOutputStream(new File(pages, model + "-page" + ++i + ".png"))) {
                        page.image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                }
                System.out.println("The stand-in printed " + i + " page(s) (" + received.language + "), kept as PNG in " + pages);
            }
        } finally {
            if (label != null) {
                label.stop();
            }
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
