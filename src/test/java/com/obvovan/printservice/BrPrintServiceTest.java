/*
 * Tests the print service from the spooler's side. setUp brings up Bluetooth, USB, network and
 * Wi-Fi Direct printers, plus a bonded Bluetooth device that is no printer. Each test discovers
 * through a Spooler, selects a printer by model and interface, and checks the job state or what
 * the printer received. Printed pages are checked by rendering a PDF with a bar and testing each
 * page for it. tearDown stops the network servers and clears the Wi-Fi Direct peers, so each test
 * starts from the same set.
 */
package com.obvovan.printservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;

import com.obvovan.example.Spooler;
import com.obvovan.printservice.settings.ProgressDialogActivity;
import com.obvovan.standin.LabelPrinterStandIn;
import com.obvovan.standin.MfcPrintReceiver;
import com.obvovan.standin.MfcStandIn;
import com.obvovan.standin.ShadowWifiP2pManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * The print service driven as the print spooler drives it (through its binder), on the stand-in
 * printers: label printers over Bluetooth, USB and the network (QL 127.0.0.2, RJ .3, PJ .4), the
 * MFC at 127.0.0.1 on the network and over Wi-Fi Direct.
 */
@RunWith(RobolectricTestRunner.class)
public class BrPrintServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, used for the permission grants, the adapters, started
     * activities, broadcasts and the saved connector files.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can stop each network printer.
     */
    private final List<LabelPrinterStandIn> networkPrinters = new ArrayList<>();
    /**
     * The printers whose received pages some tests read back, or that a test switches off; netQl
     * is the first network printer.
     */
    private LabelPrinterStandIn btQl, btRj, btPj, usbPj, netQl;
    /**
     * Serves the network entry and is the Wi-Fi Direct group owner; the printing test changes its
     * model and PDL per entry.
     */
    private MfcStandIn mfc;

    @Before
    public void setUp() throws Exception {
        // discovery goes to the stand-ins (other test classes change this setting and clear it)
        // the phone: Bluetooth and Wi-Fi on, the permissions granted
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        // Each interface the tests discover over is switched on before any printer is attached.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        context.getSystemService(WifiManager.class).setWifiEnabled(true);

        btQl = new LabelPrinterStandIn("QL-820NWB", tmp.newFolder());
        btQl.attachBluetooth("00:80:77:31:01:07");
        btRj = new LabelPrinterStandIn("RJ-4250WB", tmp.newFolder());
        btRj.attachBluetooth("00:80:77:31:01:08");
        btPj = new LabelPrinterStandIn("PJ-763", tmp.newFolder());
        btPj.attachBluetooth("00:80:77:31:01:09");
        // a bonded device that is no printer
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");
        // The bonded set is copied and extended, so the printers attached above stay bonded
        // alongside the headset. The discovery test's exact count checks that the headset is not
        // listed.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(headset);
        shadowOf(adapter).setBondedDevices(bonded);
        usbPj = new LabelPrinterStandIn("PJ-722", tmp.newFolder());
        usbPj.attachUsb(0x211E);

        mfc = new MfcStandIn("127.0.0.1");
        mfc.start();
        String[] models = {"QL-820NWB", "RJ-4250WB", "PJ-773"};
        // Network printers take consecutive loopback addresses from .2 up, and each hardware
        // address ends in the same number.
        for (int i = 0; i < models.length; i++) {
            LabelPrinterStandIn printer = new LabelPrinterStandIn(models[i], tmp.newFolder());
            printer.startNetwork("127.0.0." + (i + 2), new byte[] {0, (byte) 0x80, 0x77, 0x31, 2, (byte) (i + 2)});
            networkPrinters.add(printer);
        }
        netQl = networkPrinters.get(0);
        // Wi-Fi Direct: a scanner, and an MFC (another than the one on the network) whose group
        // owner is the stand-in MFC
        ShadowWifiP2pManager.addPeer("DIRECT-5C-ADS-1000W", "02:80:77:00:02:02", "3-0050F204-2", "127.0.0.1");
        // Of the two peers, only this one appears in the discovery test's expected list; the
        // scanner peer must not.
        ShadowWifiP2pManager.addPeer("DIRECT-4A-MFC-J0000DW", "02:80:77:AB:01:01", "3-0050F204-5", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        // The next test's setUp starts new servers at the same addresses.
        mfc.stop();
        for (LabelPrinterStandIn printer : networkPrinters) {
            printer.stop();
        }
        // the peers stay in the shadow's static list otherwise
        ShadowWifiP2pManager.reset();
    }

    /** A PDF of A6 pages, each with a black bar across its upper half. */
    private File pdf(int pages) throws Exception {
        // A6 pages are about 298 by 420 points. The 220x60 bar at y 260 lies above the middle at
        // about 210 and covers roughly a tenth of the page, within showsBar's bounds.
        File file = tmp.newFile();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(40, 260, 220, 60);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    private static Spooler discover() throws Exception {
        // Returns with discovery already started; callers then wait for printers with findPrinter.
        Spooler spooler = new Spooler();
        spooler.startDiscovery();
        return spooler;
    }

    private static PrinterInfo select(Spooler spooler, String model, String interfaceType) throws Exception {
        // Found first, then tracked, since tracking is what brings the capabilities. Both steps
        // are asserted, so a missing printer names itself in the failure.
        PrinterInfo printer = spooler.findPrinter(model, interfaceType, 30);
        assertNotNull(model + " over " + interfaceType, printer);
        printer = spooler.track(printer.getId(), 30);
        assertNotNull(model + " over " + interfaceType, printer.getCapabilities());
        return printer;
    }

    /** True if the page shows the bar: some of it is dark, most of it white. */
    private static boolean showsBar(Bitmap page) {
        int dark = 0;
        int all = 0;
        // Samples every fourth pixel in each direction, one in sixteen.
        for (int y = 0; y < page.getHeight(); y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4) {
                all++;
                dark += Color.luminance(page.getPixel(x, y)) < 0.5f ? 1 : 0;
            }
        }
        // At least one dark sample rules out a blank page, and fewer than half rules out a page
        // printed black; a sample is dark below 0.5 luminance.
        return dark > 0 && dark < all / 2;
    }

    @Test
    public void discoveryListsTheSupportedPrintersInEachSession() throws Exception {
        // The exact set expected: each printer on its interface, the MFC on both network and Wi-Fi
        // Direct, and neither the headset nor the scanner peer.
        String[][] expected = {
                {"QL-820NWB", "Bluetooth"}, {"RJ-4250WB", "Bluetooth"}, {"PJ-763", "Bluetooth"}, {"PJ-722", "USB"},
                {"MFC-J0000DW", "Network"}, {"QL-820NWB", "Network"}, {"RJ-4250WB", "Network"}, {"PJ-773", "Network"},
                {"MFC-J0000DW", "WiFi_Direct"}};
        Spooler spooler = discover();
        // Runs two sessions on the same Spooler, with a USB change between them, to check that
        // discovery started again lists the printers anew.
        for (int session = 0; session < 2; session++) {
            for (String[] printer : expected) {
                assertNotNull(printer[0] + " over " + printer[1] + " in session " + session,
                        spooler.findPrinter(printer[0], printer[1], 30));
            }
            // The condition never holds: this gives discovery time to report any extra printer
            // before the exact count is checked.
            Spooler.waitFor(() -> false, 2);
            // An exact count, so any extra entry fails; the message lists what was found.
            assertEquals(spooler.printers.values().toString(), expected.length, spooler.printers.size());
            // the print dialog opened again, with the USB PJ unplugged and an RJ plugged in
            new LabelPrinterStandIn("RJ-4230B", tmp.newFolder()).attachUsb(0x213B);
            // Slot 3 is the USB entry, so the second session expects the new USB printer in its
            // place.
            expected[3] = new String[] {"RJ-4230B", "USB"};
            spooler.startDiscovery();
        }
        // in the same dialog discovery stops and starts again, with a printer paired and a Wi-Fi
        // Direct MFC come up meanwhile
        spooler.binder.stopPrinterDiscovery();
        new LabelPrinterStandIn("QL-1110NWB", tmp.newFolder()).attachBluetooth("00:80:77:31:01:0A");
        ShadowWifiP2pManager.addPeer("DIRECT-7B-MFC-J1111DW", "02:80:77:AB:01:02", "3-0050F204-5", "127.0.0.1");
        spooler.binder.startPrinterDiscovery(new ArrayList<PrinterId>());
        assertNotNull(spooler.findPrinter("QL-1110NWB", "Bluetooth", 30));
        assertNotNull(spooler.findPrinter("MFC-J1111DW", "WiFi_Direct", 30));
    }

    @Test
    public void trackingGivesCapabilitiesAndSavesTheConnector() throws Exception {
        Spooler spooler = discover();
        PrinterInfo ql = select(spooler, "QL-820NWB", "Bluetooth");
        PrinterInfo mfcPrinter = select(spooler, "MFC-J0000DW", "Network");

        PrinterCapabilitiesInfo qlCapabilities = ql.getCapabilities();
        assertTrue(qlCapabilities.getMediaSizes().contains(qlCapabilities.getDefaults().getMediaSize()));
        // btQl's first resolution is 300 dpi and it offers monochrome only, while the network MFC
        // offers A4 and both colour modes.
        assertEquals(300, qlCapabilities.getResolutions().get(0).getHorizontalDpi());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, qlCapabilities.getColorModes());

        PrinterCapabilitiesInfo mfcCapabilities = mfcPrinter.getCapabilities();
        assertTrue(mfcCapabilities.getMediaSizes().contains(PrintAttributes.MediaSize.ISO_A4));
        assertTrue(mfcCapabilities.getMediaSizes().contains(mfcCapabilities.getDefaults().getMediaSize()));
        assertFalse(mfcCapabilities.getResolutions().isEmpty());
        assertEquals(PrintAttributes.COLOR_MODE_COLOR | PrintAttributes.COLOR_MODE_MONOCHROME, mfcCapabilities.getColorModes());

        for (PrinterInfo printer : new PrinterInfo[] {ql, mfcPrinter}) {
            // The connector is saved in a file named after the interface hardware address taken
            // from the printer id; the wait allows for it being written after tracking returns.
            File saved = new File(context.getFilesDir(), Utility.getInterfaceMacAddress(printer.getId()));
            assertTrue(Spooler.waitFor(saved::exists, 10));
        }
        // For btQl that name is the Bluetooth address it was attached with.
        assertTrue(new File(context.getFilesDir(), "00:80:77:31:01:07").exists());
    }

    @Test
    public void wifiDirectSelectionShowsTheProgressDialogUntilFinished() throws Exception {
        Spooler spooler = discover();
        PrinterInfo printer = spooler.findPrinter("MFC-J0000DW", "WiFi_Direct", 30);
        assertNotNull(printer);
        // Tracking of the Wi-Fi Direct printer is started on the binder directly; idle runs what
        // the service posted, which must include starting the progress dialog.
        spooler.binder.startPrinterStateTracking(printer.getId());
        Spooler.idle();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(ProgressDialogActivity.class.getName(), started.getComponent().getClassName());
        // The dialog is built from the intent the service started, so it gets the same extras.
        Activity dialog = Robolectric.buildActivity(ProgressDialogActivity.class, started).setup().get();
        // the connection is made: the printer gets its capabilities and the service asks the dialog to close
        assertNotNull(spooler.track(printer.getId(), 30).getCapabilities());
        // The recorded broadcast shows the service asked the dialog to close; sending the action
        // again and idling then checks that the dialog finishes on it.
        assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> "FINISH_DIALOG".equals(i.getAction())));
        context.sendBroadcast(new Intent("FINISH_DIALOG"));
        Spooler.idle();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void printsOnEachFamilyOverEachInterface() throws Exception {
        // Attached only on its own turn, so earlier entries see only the USB printer from setUp.
        LabelPrinterStandIn usbRj = new LabelPrinterStandIn("RJ-4230B", tmp.newFolder());
        // The third item is either the printer object whose received pages are read back, or the
        // PDL the network MFC should report, in which case the MFC's receiver collects the pages.
        Object[][] printers = {
                {"QL-820NWB", "Bluetooth", btQl}, {"RJ-4250WB", "Bluetooth", btRj}, {"PJ-763", "Bluetooth", btPj},
                {"PJ-722", "USB", usbPj}, {"RJ-4230B", "USB", usbRj}, {"QL-820NWB", "Network", netQl},
                {"MFC-J0000DW", "Network", "Jpeg_BH11"}, {"MFC-L0000DW", "Network", "PCL_BrotherMonochrome"},
                {"MFC-J0000DW", "WiFi_Direct", "Jpeg_BH11"}};
        for (Object[] entry : printers) {
            String name = entry[0] + " over " + entry[1];
            if (entry[2] == usbRj) {
                usbRj.attachUsb(0x213B);
            }
            if (entry[2] instanceof String) {
                // The MFC is reset per entry: a PCL PDL also makes it a monochrome laser model,
                // and any other PDL makes it a colour inkjet.
                mfc.modelName = "Brother " + entry[0];
                mfc.pdl = (String) entry[2];
                mfc.modelType = mfc.pdl.startsWith("PCL") ? "PRINT_LASER" : "PRINT_INKJET";
                mfc.colors = mfc.pdl.startsWith("PCL") ? "BlackAndWhite" : "FullColor,BlackAndWhite";
            }
            // Each entry discovers afresh, so the reconfigured MFC and a newly attached printer
            // are listed as they now are.
            Spooler spooler = discover();
            PrinterInfo printer = select(spooler, (String) entry[0], (String) entry[1]);
            // A two-page PDF and one copy; the job must end completed.
            PrintJobInfo job = spooler.print(spooler.newJob(printer, pdf(2), 1), 60);
            assertEquals(name + ": " + Spooler.stateName(job), PrintJobInfo.STATE_COMPLETED, job.getState());

            List<Bitmap> pages = new ArrayList<>();
            if (entry[2] instanceof LabelPrinterStandIn) {
                LabelPrinterStandIn standIn = (LabelPrinterStandIn) entry[2];
                // over the network the stand-in may still be decoding what was sent
                Spooler.waitFor(() -> standIn.pages.size() >= 2, 10);
                for (LabelPrinterStandIn.Page page : standIn.pages) {
                    pages.add(BitmapFactory.decodeFile(page.png.getPath()));
                }
            } else {
                // The MFC groups received pages by job, and nextJob waits for the next one.
                for (MfcPrintReceiver.Page page : mfc.printReceiver.nextJob(10000).pages) {
                    pages.add(page.image);
                }
            }
            // Exactly two pages: one per PDF page, with no added white page and no repeat.
            assertEquals(name, 2, pages.size());
            for (Bitmap page : pages) {
                assertTrue(name, showsBar(page));
            }
        }
    }

    @Test
    public void failuresReachTheUserAsTheyWouldSeeThem() throws Exception {
        Spooler spooler = discover();
        PrinterInfo ql = select(spooler, "QL-820NWB", "Bluetooth");
        // 101 copies fail the job with the too-many-copies message.
        PrintJobInfo job = spooler.print(spooler.newJob(ql, pdf(1), 101), 30);
        assertEquals(PrintJobInfo.STATE_FAILED, job.getState());
        assertEquals(context.getString(R.string.error_too_many_copies), job.getStatus(null));
        // A pause, then a check that nothing reached btQl.
        Spooler.waitFor(() -> false, 3);
        assertTrue(btQl.pages.isEmpty());

        // a printer that was never selected has no saved connector
        PrinterInfo pj = spooler.findPrinter("PJ-763", "Bluetooth", 30);
        job = spooler.print(spooler.newJob(pj, pdf(1), 1), 30);
        assertEquals(context.getString(R.string.error_print_error), job.getStatus(null));

        // a printer switched off after it was selected
        PrinterInfo network = select(spooler, "QL-820NWB", "Network");
        // Stopped after selection, so its saved connector now leads to nothing listening.
        netQl.stop();
        job = spooler.print(spooler.newJob(network, pdf(1), 1), 60);
        assertEquals(context.getString(R.string.error_print_error), job.getStatus(null));

        // a cancel that comes before rasterizing
        PrintJobInfo cancelled = spooler.newJob(ql, pdf(1), 1);
        // Queued and cancelled at once, so the cancel comes before rasterizing; the job must end
        // cancelled, and btQl must receive nothing.
        spooler.queue(cancelled);
        spooler.cancel(cancelled);
        assertEquals(PrintJobInfo.STATE_CANCELED, spooler.waitForEnd(cancelled, 30).getState());
        Spooler.waitFor(() -> false, 3);
        assertTrue(btQl.pages.isEmpty());
        // The same cancel check on the network MFC.
        PrinterInfo mfcPrinter = select(spooler, "MFC-J0000DW", "Network");
        cancelled = spooler.newJob(mfcPrinter, pdf(1), 1);
        spooler.queue(cancelled);
        spooler.cancel(cancelled);
        assertEquals(PrintJobInfo.STATE_CANCELED, spooler.waitForEnd(cancelled, 30).getState());
        // the jobs after a cancel print; of two jobs queued at once each ends
        for (PrinterInfo printer : new PrinterInfo[] {ql, mfcPrinter}) {
            job = spooler.print(spooler.newJob(printer, pdf(1), 1), 60);
            assertEquals(Spooler.stateName(job), PrintJobInfo.STATE_COMPLETED, job.getState());
            PrintJobInfo first = spooler.newJob(printer, pdf(1), 1);
            PrintJobInfo second = spooler.newJob(printer, pdf(1), 1);
            spooler.queue(first);
            spooler.queue(second);
            // The first job only has to leave the started state, completed or not; both waits
            // check that neither job is left hanging.
            assertNotEquals(PrintJobInfo.STATE_STARTED, spooler.waitForEnd(first, 60).getState());
            // nothing is left sending to the next test's stand-ins
            spooler.waitForEnd(second, 60);
        }
    }
}
