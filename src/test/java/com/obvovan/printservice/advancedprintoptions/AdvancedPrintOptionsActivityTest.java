/*
 * Drives the advanced print options screen the way the print dialog does, against printers that a
 * Spooler discovers. Each test selects a printer, builds a job from a gray PDF, and opens the
 * screen with that job in its intent. It then reads and changes the option rows through the
 * dialogs they open, presses OK or Cancel, and checks the returned job, the per-printer shared
 * preferences, and what MfcStandIn or LabelPrinterStandIn received once the job printed. setUp
 * grants permissions, turns on Bluetooth and Wi-Fi and starts an MfcStandIn for every test, and
 * tearDown stops it. The helpers are used in the order select, open, choose, ok, print.
 */
package com.obvovan.printservice.advancedprintoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvovan.example.Spooler;
import com.obvovan.printservice.R;
import com.obvovan.printservice.Utility;
import com.obvovan.standin.LabelPrinterStandIn;
import com.obvovan.standin.MfcPrintReceiver;
import com.obvovan.standin.MfcStandIn;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** "More options" opened as the print dialog opens it, for a printer selected through the print service. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedPrintOptionsActivityTest {

    /**
     * Gives each test a fresh folder for its PDFs and label printer pages, and the rule deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The screen under test and the assertions share this application, so preferences and private
     * files the screen writes can be read back here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MfcStandIn mfc;

    @Before
    public void setUp() throws Exception {
        // Runs before the test body, so permissions, the Bluetooth adapter and Wi-Fi are already
        // on when a test starts Spooler discovery.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // the pom's discovery addresses, which tests run before may have cleared
        mfc = new MfcStandIn("127.0.0.1");
        // Started for every test, including the label-only ones, and paired with stop in tearDown.
        mfc.start();
    }

    @After
    public void tearDown() throws Exception {
        mfc.stop();
    }

    /** A one-page A6 PDF filled with mid gray. */
    private File grayPdf() throws Exception {
        // newFile creates an empty file in the temporary folder, and document.save overwrites it.
        File file = tmp.newFile();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A6);
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                // On PDFBox's 0 to 1 gray scale, 0.5 is mid gray. The whole page is filled, so
                // what the printer receives depends on the chosen quality and halftone.
                content.setNonStrokingColor(0.5f);
                content.addRect(0, 0, PDRectangle.A6.getWidth(), PDRectangle.A6.getHeight());
                content.fill();
            }
            document.save(file);
        }
        return file;
    }

    /** Finds the printer, selects it and waits until the service saved its connector. */
    private PrinterInfo select(Spooler spooler, String name, String interfaceType) throws Exception {
        // 30 is the wait limit handed to the Spooler. A null result fails with the model name as
        // the message.
        PrinterInfo printer = spooler.findPrinter(name, interfaceType, 30);
        assertNotNull(name, printer);
        PrinterInfo tracked = spooler.track(printer.getId(), 30);
        // The test waits until Utility.loadWriteFile finds the printer's saved connector. Opening
        // the screen before that file exists would make it close at once, as the end of
        // cancelReturnsNothing shows.
        assertTrue(Spooler.waitFor(() -> Utility.loadWriteFile(app, tracked.getId()) != null, 10));
        return tracked;
    }

    private static Activity open(PrintJobInfo job) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedPrintOptionsActivity.class)
                .putExtra(PrintService.EXTRA_PRINT_JOB_INFO, job);
        // setup() runs create, start and resume, so the option rows exist before they are read.
        // cancelReturnsNothing uses create() alone instead.
        return Robolectric.buildActivity(AdvancedPrintOptionsActivity.class, intent).setup().get();
    }

    /** The rows as "name=value", in screen order. */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listViewOptions);
        List<String> rows = new ArrayList<>();
        // Reads the adapter's items rather than visible views, so rows scrolled off screen are
        // also counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AdvancedPrintOption option = (AdvancedPrintOption) list.getAdapter().getItem(i);
            // Builds strings such as "Print quality=High", which the tests compare as whole lists.
            rows.add(option.getName() + "=" + option.getSelectedValue());
        }
        return rows;
    }

    /** Clicks the row of the option and picks the value at position in its list. */
    private static void choose(Activity activity, String option, int position) {
        ListView list = activity.findViewById(R.id.listViewOptions);
        int row = 0;
        // The loop has no end check, so the named option must be one of the rows.
        while (!((AdvancedPrintOption) list.getAdapter().getItem(row)).getName().equals(option)) {
            row++;
        }
        // A null view is passed, with the row index used as both position and id.
        list.performItemClick(null, row, row);
        Spooler.idle();
        // This is the dialog that the row click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Plain choice dialogs have their own list. The halftone dialog instead shows a custom
        // view that is itself a ListView of pictures, so the pick there is an item click on that
        // view.
        if (dialog.getListView() != null) {
            shadowOf(dialog).clickOnItem(position);
        } else {
            ListView pictures = (ListView) shadowOf(dialog).getView();
            pictures.performItemClick(null, position, position);
        }
        // Idles again after the pick, before the caller reads rows or presses OK.
        Spooler.idle();
    }

    /** Clicks OK and gives the job info the screen returned. */
    private static PrintJobInfo ok(Activity activity) {
        activity.findViewById(R.id.button_ok).performClick();
        // The result code is checked first, so a failed OK stops here rather than at a missing
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra(PrintService.EXTRA_PRINT_JOB_INFO);
    }

    /** The print dialog takes the returned advanced options into its job and queues it. */
    private static void print(Spooler spooler, PrintJobInfo job, PrintJobInfo returned) throws Exception {
        // Only the advanced options are copied from the returned job. Attributes stay as the test
        // set them on job, which is how the laser test adds duplex.
        job.setAdvancedOptions(returned.getAdvancedOptions());
        PrintJobInfo done = spooler.print(job, 60);
        // The state name is the failure message, so an unfinished job shows which state it stopped
        // in.
        assertEquals(Spooler.stateName(done), PrintJobInfo.STATE_COMPLETED, done.getState());
    }

    @Test
    public void inkjetMfcQualityIsSavedReturnedAndPrinted() throws Exception {
        Spooler spooler = new Spooler();
        spooler.startDiscovery();
        // Uses MfcStandIn with the fields it has before any test changes them.
        PrinterInfo printer = select(spooler, "MFC-J0000DW", "Network");
        PrintJobInfo job = spooler.newJob(printer, grayPdf(), 1);

        Activity screen = open(job);
        // These are the defaults shown on first open, before any preference is saved.
        assertEquals(List.of("Media type=Plain paper", "Print quality=High", "Pages per sheet=1 page per sheet",
                "Borderless=With borders"), rows(screen));
        // Position 0 of the quality list comes back as QUALITY 0, is saved under the same key, and
        // reads back as Standard on the next open.
        choose(screen, "Print quality", 0);
        PrintJobInfo returned = ok(screen);
        assertEquals(1, returned.getAdvancedIntOption("EXTRA_OPTIONS_ON"));
        assertEquals(0, returned.getAdvancedIntOption("QUALITY"));
        // The preference file is named after the model with a "Brother " prefix. A default of -1
        // tells a missing value apart from 0.
        assertEquals(0, app.getSharedPreferences("Brother MFC-J0000DW", 0).getInt("QUALITY", -1));
        // The second open reads the saved preference back. Row 1 is Print quality.
        assertEquals("Print quality=Standard", rows(open(job)).get(1));

        print(spooler, job, returned);
        // standard quality: 150 dpi across the printable width of the paper (high gives 300)
        int width = mfc.printReceiver.nextJob(5000).pages.get(0).image.getWidth();
        // Example: a media 8268 mils wide gives 8268 * 150 / 1000 = 1240 dots. 1240 * 9 / 10 =
        // 1116, so widths 1117 to 1240 pass, while a page at twice the resolution would not.
        int paperWidth = job.getAttributes().getMediaSize().getWidthMils() * 150 / 1000;
        assertTrue(width + " of " + paperWidth, width <= paperWidth && width > paperWidth * 9 / 10);
    }

    @Test
    public void laserMfcTraysAndDuplexReachTheStream() throws Exception {
        // Set before the Spooler starts discovery, so the printer is discovered with this laser
        // model's trays and settings.
        mfc.modelName = "Brother HL-L0000DW";
        mfc.modelType = "PRINT_LASER";
        mfc.pdl = "PCL_BrotherMonochrome";
        mfc.colors = "BlackAndWhite";
        mfc.margins = "Normal";
        mfc.feedingTrays = "AutoTray,Tray1,Tray2";
        mfc.ejectionTrays = "Auto_Output,Mailbox1_Output";
        Spooler spooler = new Spooler();
        spooler.startDiscovery();
        PrinterInfo printer = select(spooler, "HL-L0000DW", "Network");
        PrintJobInfo job = spooler.newJob(printer, grayPdf(), 1);

        Activity screen = open(job);
        assertEquals(List.of("Print quality=High", "Pages per sheet=1 page per sheet", "Paper source=Auto select",
                "Output tray=Auto", "Use standard tray when full=Off"), rows(screen));
        // Paper source position 2 returns 3 in the job and in preferences, and reaches the stream
        // as TRAY2. Output tray position 1 also returns 3, and arrives as MAILBOX1.
        choose(screen, "Paper source", 2);
        choose(screen, "Output tray", 1);
        PrintJobInfo returned = ok(screen);
        assertEquals(3, returned.getAdvancedIntOption("EXTRA_PAPER_FEEDING_TRAY"));
        assertEquals(3, returned.getAdvancedIntOption("EXTRA_PAPER_EJECTION_TRAY"));
        assertEquals(3, app.getSharedPreferences("Brother HL-L0000DW", 0).getInt("EXTRA_PAPER_FEEDING_TRAY", -1));

        // two-sided is chosen in the print dialog itself
        job.setAttributes(new PrintAttributes.Builder().setMediaSize(job.getAttributes().getMediaSize())
                .setResolution(job.getAttributes().getResolution()).setColorMode(job.getAttributes().getColorMode())
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).setDuplexMode(PrintAttributes.DUPLEX_MODE_LONG_EDGE).build());
        // The attributes are rebuilt keeping media size, resolution and colour mode, adding
        // long-edge duplex and no margins, before printing.
        print(spooler, job, returned);
        // Waits up to 5000 for the job that MfcPrintReceiver decoded from the stream.
        MfcPrintReceiver.Job printed = mfc.printReceiver.nextJob(5000);
        assertEquals("TRAY2", printed.sourceTray);
        assertEquals("LONGEDGE", printed.duplex);
        assertEquals("MAILBOX1", printed.outputBin);
    }

    @Test
    public void labelPrintersTakeTheChosenHalftoneAndCut() throws Exception {
        // Three models whose option rows differ, as the assertions after the loop show.
        String[] models = {"PJ-763", "RJ-4250WB", "QL-820NWB"};
        LabelPrinterStandIn[] printers = new LabelPrinterStandIn[models.length];
        for (int i = 0; i < models.length; i++) {
            printers[i] = new LabelPrinterStandIn(models[i], tmp.newFolder());
            // Each printer gets its own Bluetooth address, differing only in the last digit, which
            // is the index.
            printers[i].attachBluetooth("00:80:77:31:01:0" + i);
        }
        Spooler spooler = new Spooler();
        spooler.startDiscovery();
        List<List<String>> lists = new ArrayList<>();
        for (int i = 0; i < models.length; i++) {
            PrinterInfo printer = select(spooler, models[i], "Bluetooth");
            PrintJobInfo job = spooler.newJob(printer, grayPdf(), 1);
            Activity screen = open(job);
            lists.add(rows(screen));
            // pictures opens and dismisses the halftone dialog so picture 2 can be checked for an
            // image. choose then opens the dialog again to pick it.
            ListView pictures = pictures(screen);
            ImageView picture = pictures.getAdapter().getView(2, null, pictures).findViewById(R.id.halftone_image);
            assertNotNull(picture.getDrawable());
            // Halftone position 2 comes back as EXTRA_HALFTONE 1 and prints a page whose middle
            // row passes isUniform.
            choose(screen, "Halftone", 2);
            // Only the QL list has an Auto cut row. Picking position 0 turns it off, so the QL
            // page has autoCut false while the PJ and RJ pages have it true.
            if (models[i].startsWith("QL")) {
                choose(screen, "Auto cut", 0);
            }
            PrintJobInfo returned = ok(screen);
            assertEquals(1, returned.getAdvancedIntOption("EXTRA_HALFTONE"));
            assertEquals(1, app.getSharedPreferences(models[i], 0).getInt("EXTRA_HALFTONE", -1));

            print(spooler, job, returned);
            LabelPrinterStandIn.Page page = printers[i].pages.get(0);
            assertTrue(models[i], isUniform(BitmapFactory.decodeFile(page.png.getPath())));
            assertEquals(!models[i].startsWith("QL"), page.autoCut);
        }
        // The PJ list adds feed mode and paper kind, the RJ list has only three rows, and the QL
        // list drops pages per sheet and adds two cut rows.
        assertEquals(List.of("Print quality=High", "Pages per sheet=1 page per sheet", "Halftone=Error diffusion",
                "Feed mode=Fixed page", "Paper kind=Cut sheet"), lists.get(0));
        assertEquals(List.of("Print quality=High", "Pages per sheet=1 page per sheet", "Halftone=Error diffusion"), lists.get(1));
        assertEquals(List.of("Print quality=High", "Halftone=Error diffusion", "Auto cut=On", "Cut at end=On"), lists.get(2));
    }

    /** Opens the halftone choice and gives its list of pictures. */
    private static ListView pictures(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewOptions);
        // The loop does not stop at the match, so every row named Halftone is clicked.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (((AdvancedPrintOption) list.getAdapter().getItem(row)).getName().equals("Halftone")) {
                list.performItemClick(null, row, row);
            }
        }
        Spooler.idle();
        ListView pictures = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Dismissed so that the next choose reads a dialog it opened itself.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return pictures;
    }

    /** Whether the middle row of the page's middle half is one colour: a threshold, not a dither. */
    private static boolean isUniform(Bitmap page) {
        int y = page.getHeight() / 2;
        // Example: for a width of 400, x runs from 100 to 399 * 3 / 4 = 299, and every pixel is
        // compared with the one at x 100.
        for (int x = page.getWidth() / 4; x < page.getWidth() * 3 / 4; x++) {
            if (page.getPixel(x, y) != page.getPixel(page.getWidth() / 4, y)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        new LabelPrinterStandIn("QL-820NWB", tmp.newFolder()).attachBluetooth("00:80:77:31:01:07");
        Spooler spooler = new Spooler();
        spooler.startDiscovery();
        PrinterInfo printer = select(spooler, "QL-820NWB", "Bluetooth");
        Activity screen = open(spooler.newJob(printer, grayPdf(), 1));
        // A change is made and then cancelled, so the preference stays unwritten and reads as -1.
        choose(screen, "Auto cut", 0);
        screen.findViewById(R.id.button_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
        assertEquals(-1, app.getSharedPreferences("QL-820NWB", 0).getInt("EXTRA_AUTO_CUT", -1));
        // without the printer's stored connection the screen closes at once
        app.deleteFile(Utility.getInterfaceMacAddress(printer.getId()));
        Intent intent = new Intent(app, AdvancedPrintOptionsActivity.class)
                .putExtra(PrintService.EXTRA_PRINT_JOB_INFO, spooler.newJob(printer, grayPdf(), 1));
        // Only create() is run, so the screen is already finishing during onCreate.
        assertTrue(Robolectric.buildActivity(AdvancedPrintOptionsActivity.class, intent).create().get().isFinishing());
    }
}
