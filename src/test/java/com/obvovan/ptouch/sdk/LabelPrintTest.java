/*
 * Prints generated PNG files through the SDK Printer to LabelPrinterStandIn devices attached over
 * Bluetooth, USB or a local network address, and checks the returned PrinterStatus error codes and
 * the pages the device recorded. Each test fills a PrinterInfo from jobInfo or bluetooth and
 * passes it to setPrinterInfo before printing. It then calls printFile, or printFileList between
 * startCommunication and endCommunication. Recorded pages are decoded from PNG and sampled for
 * colour or black share. The error tests cover errors the printer reports, a cancel from another
 * thread, an unreadable input file and a work file that cannot be written.
 */
package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbManager;

import com.obvovan.printservice.R;
import com.obvovan.standin.LabelPrinterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/** Printer prints to the stand-in label printer over each port, through the createdata stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

    /**
     * One address serves both attachBluetooth and PrinterInfo.macAddress, so the two always match.
     */
    private static final String MAC = "00:80:77:31:01:07";

    private Context context;
    private File pages;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pages = new File("target/label-pages");     // kept for a person to look at
    }

    @Test
    public void printsPjOverBluetoothWithCopies() throws Exception {
        LabelPrinterStandIn pj = new LabelPrinterStandIn("PJ-763", pages);
        pj.attachBluetooth(MAC);
        Printer printer = new Printer();
        // bluetooth gives the adapter to the printer and sets the port. The model-specific fields
        // are set afterwards, and setPrinterInfo then hands over the finished info.
        PrinterInfo info = bluetooth(printer, PrinterInfo.Model.PJ_763);
        info.pjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
        info.pjPaperKind = PrinterInfo.PjPaperKind.PJ_CUT_PAPER;
        info.paperSize = PrinterInfo.PaperSize.A4;
        info.pjDensity = 5;
        // Two copies of one file give two recorded pages, and the second is checked.
        info.numberOfCopies = 2;
        printer.setPrinterInfo(info);

        PrinterStatus status = printer.printFile(image(248, 351, Color.BLACK));

        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, status.errorCode);
        assertEquals(2, pj.pages.size());
        assertLeftHalfBlack(pj.pages.get(1).png);
    }

    @Test
    public void printsRjOverUsbOnCustomPaper() throws Exception {
        LabelPrinterStandIn rj = new LabelPrinterStandIn("RJ-4230B", pages);
        rj.attachUsb(0x213B);   // the product id createdata gives RJ-4230B
        Printer printer = new Printer();
        PrinterInfo info = jobInfo(PrinterInfo.Model.RJ_4230B);
        // The USB device is looked up through UsbManager before the info with port USB is set.
        printer.getUsbDevice((UsbManager) context.getSystemService(Context.USB_SERVICE));
        info.port = PrinterInfo.Port.USB;
        info.paperSize = PrinterInfo.PaperSize.CUSTOM;
        // customPaper takes a file path, so the raw resource is first copied to the cache
        // directory.
        info.customPaper = copyRaw(R.raw.receipt_4230_102mm_76mm, "receipt_4230_102mm_76mm.bin");
        // With auto cut off, the page still records cutAtEnd as true, as the assertions show.
        info.isAutoCut = false;
        printer.setPrinterInfo(info);

        PrinterStatus status = printer.printFile(image(400, 283, Color.BLACK));

        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, status.errorCode);
        assertEquals(1, rj.pages.size());
        assertEquals(false, rj.pages.get(0).autoCut);
        assertEquals(true, rj.pages.get(0).cutAtEnd);
        assertLeftHalfBlack(rj.pages.get(0).png);
    }

    @Test
    public void printsQlListOverNetwork() throws Exception {
        LabelPrinterStandIn ql = new LabelPrinterStandIn("QL-820NWB", pages);
        // A network device must be stopped, which the finally block does even if an assertion
        // fails.
        ql.startNetwork("127.0.0.2", new byte[] {0, (byte) 0x80, 0x77, 0x31, 1, 7});
        try {
            Printer printer = new Printer();
            PrinterInfo info = jobInfo(PrinterInfo.Model.QL_820NWB);
            info.port = PrinterInfo.Port.NET;
            info.ipAddress = "127.0.0.2";
            info.macAddress = MAC;      // as the jobs give it: "0x" taken out of the connector's
            // The label is chosen by its ordinal in LabelInfo.QL700.
            info.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
            info.numberOfCopies = 2;
            printer.setPrinterInfo(info);
            String file = image(696, 271, Color.BLACK);

            printer.startCommunication();
            // Two copies of a two-file list give 2 * 2 = 4 pages.
            PrinterStatus status = printer.printFileList(Arrays.asList(file, file));
            printer.endCommunication();

            assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, status.errorCode);
            // Polls at most 50 times 100 ms, about 5 seconds, until four pages are recorded.
            for (int i = 0; i < 50 && ql.pages.size() < 4; i++) {
                Thread.sleep(100);     // port 9100 gives no answer: the stand-in may still decode
            }
            assertEquals(4, ql.pages.size());
            assertTrue(ql.pages.get(3).autoCut);
            assertLeftHalfBlack(ql.pages.get(3).png);
        } finally {
            ql.stop();
        }
    }

    @Test
    public void halftonesGrayAsAsked() throws Exception {
        LabelPrinterStandIn ql = new LabelPrinterStandIn("QL-820NWB", pages);
        ql.attachBluetooth(MAC);
        Printer printer = new Printer();
        PrinterInfo info = bluetooth(printer, PrinterInfo.Model.QL_820NWB);
        info.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        String gray = image(696, 271, Color.rgb(128, 128, 128));

        // The same info object is changed and set again before each print, so pages 0, 1 and 2 get
        // threshold, pattern dither and error diffusion in that order.
        info.halftone = PrinterInfo.Halftone.THRESHOLD;
        info.thresholdingValue = 200;
        printer.setPrinterInfo(info);
        printer.printFile(gray);
        info.halftone = PrinterInfo.Halftone.PATTERNDITHER;
        printer.setPrinterInfo(info);
        printer.printFile(gray);
        info.halftone = PrinterInfo.Halftone.ERRORDIFFUSION;
        printer.setPrinterInfo(info);
        printer.printFile(gray);

        // Threshold 200 on gray 128 makes the whole sample black. Pattern dither gives half black,
        // and sampling every 4th dot stays on one spot of its 4x4 cell. Error diffusion comes
        // within 0.05 of half.
        assertEquals(1.0, blackShare(ql.pages.get(0).png, 1), 0.01);
        assertEquals(0.5, blackShare(ql.pages.get(1).png, 1), 0.01);
        double cell = blackShare(ql.pages.get(1).png, 4);   // a 4x4 pattern: every 4th dot alike
        assertTrue(cell == 0 || cell == 1);
        assertEquals(0.5, blackShare(ql.pages.get(2).png, 1), 0.05);
    }

    @Test
    public void printerErrorsComeBackAsErrorCodes() throws Exception {
        LabelPrinterStandIn ql = new LabelPrinterStandIn("QL-820NWB", pages);
        ql.attachBluetooth(MAC);
        Printer printer = new Printer();
        PrinterInfo info = bluetooth(printer, PrinterInfo.Model.QL_820NWB);
        info.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        printer.setPrinterInfo(info);
        String file = image(696, 271, Color.BLACK);

        // jobInfo sets skipStatusCheck to true, so no media is only reported after the page is
        // sent. Cover open is caught once the status check runs before printing.
        ql.error = LabelPrinterStandIn.NO_MEDIA;        // told after the page
        assertEquals(PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY, printer.printFile(file).errorCode);
        ql.error = LabelPrinterStandIn.COVER_OPEN;      // found by the status check before printing
        info.skipStatusCheck = false;
        printer.setPrinterInfo(info);
        assertEquals(PrinterInfo.ErrorCode.ERROR_COVER_OPEN, printer.printFile(file).errorCode);
        // Neither failed print left a recorded page.
        assertEquals(0, ql.pages.size());
    }

    @Test
    public void cancelEndsAPrint() throws Exception {
        LabelPrinterStandIn pj = new LabelPrinterStandIn("PJ-763", pages);
        pj.attachBluetooth(MAC);
        final Printer printer = new Printer();
        PrinterInfo info = bluetooth(printer, PrinterInfo.Model.PJ_763);
        info.paperSize = PrinterInfo.PaperSize.A4;
        printer.setPrinterInfo(info);
        final String file = image(248, 351, Color.BLACK);
        // A one-element array lets the lambda hand its result back to the test thread.
        final PrinterStatus[] result = new PrinterStatus[1];

        pj.busy = true;     // the page cannot be sent whole before the cancel
        Thread print = new Thread(() -> result[0] = printer.printFile(file));
        print.start();
        // The print thread gets 3 seconds to start sending before cancel. busy is then cleared so
        // the thread can end, and join waits up to 30 seconds for it.
        Thread.sleep(3000);
        printer.cancel();
        pj.busy = false;
        print.join(30000);

        assertEquals(PrinterInfo.ErrorCode.ERROR_CANCEL, result[0].errorCode);
        assertEquals(0, pj.pages.size());
    }

    @Test
    public void unreadableImageEndsTheOperation() throws Exception {
        new LabelPrinterStandIn("QL-820NWB", pages).attachBluetooth(MAC);
        Printer printer = new Printer();
        PrinterInfo info = bluetooth(printer, PrinterInfo.Model.QL_820NWB);
        info.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        printer.setPrinterInfo(info);
        File bad = new File(context.getCacheDir(), "bad.png");
        // Plain text bytes saved under a .png name.
        Files.write(bad.toPath(), "not an image".getBytes());

        assertEquals(PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED, printer.printFile(bad.getPath()).errorCode);
        // Reads the private mConnect field by reflection, because Printer gives no other way to
        // see that the link was released.
        Field connect = Printer.class.getDeclaredField("mConnect");
        connect.setAccessible(true);
        assertNull(connect.get(printer));     // finish ran: the link is closed
    }

    @Test
    public void bitmapFileWriteFailureStopsThePrint() throws Exception {
        LabelPrinterStandIn ql = new LabelPrinterStandIn("QL-820NWB", pages);
        ql.attachBluetooth(MAC);
        Printer printer = new Printer();
        PrinterInfo info = bluetooth(printer, PrinterInfo.Model.QL_820NWB);
        info.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        File work = new File(context.getCacheDir(), "full-disk");
        // workPath decides the folder where the bitmap file temp.dat is written.
        info.workPath = work.getPath();
        printer.setPrinterInfo(info);
        String file = image(696, 271, Color.BLACK);
        Path data = new File(work, "temp.dat").toPath();   // the bitmap file: every write fails (disk full)

        Files.createDirectories(work.toPath());
        // On Linux, every write to /dev/full fails with no space left. This test therefore needs
        // that device and a file system that allows symbolic links.
        Files.createSymbolicLink(data, Paths.get("/dev/full"));
        assertEquals(PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR, printer.printFile(file).errorCode);
        // createDirectories and deleteIfExists let the link be made again whether or not the first
        // print left the folder or file in place.
        Files.createDirectories(work.toPath());
        Files.deleteIfExists(data);
        Files.createSymbolicLink(data, Paths.get("/dev/full"));
        assertEquals(PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR, printer.printFileList(Arrays.asList(file)).errorCode);
        // Neither failed print recorded a page.
        assertEquals(0, ql.pages.size());
    }

    /** PrinterInfo as the esprint jobs fill it before printing. */
    private PrinterInfo jobInfo(PrinterInfo.Model model) {
        PrinterInfo info = new PrinterInfo();
        info.printerModel = model;
        // jobInfo gives threshold halftone, fit to page, top-left alignment, one copy, no status
        // check, and a work folder "sdk" in the cache directory.
        info.halftone = PrinterInfo.Halftone.THRESHOLD;
        info.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE;
        info.align = PrinterInfo.Align.LEFT;
        info.valign = PrinterInfo.VAlign.TOP;
        info.skipStatusCheck = true;
        info.numberOfCopies = 1;
        info.workPath = new File(context.getCacheDir(), "sdk").getPath();
        return info;
    }

    private PrinterInfo bluetooth(Printer printer, PrinterInfo.Model model) {
        PrinterInfo info = jobInfo(model);
        printer.setBluetooth(BluetoothAdapter.getDefaultAdapter());
        info.macAddress = MAC;
        info.port = PrinterInfo.Port.BLUETOOTH;
        // Bluetooth printing sets the address by MAC and leaves the IP address empty.
        info.ipAddress = "";
        return info;
    }

    /** A PNG of w x h whose left half has the given colour and right half is white. */
    private String image(int w, int h, int left) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, w / 2f, h, paint);
        // The name carries size and colour, for example "in-248x351-ff000000.png" for black. The
        // same arguments overwrite the same file.
        File file = new File(context.getCacheDir(), "in-" + w + "x" + h + "-" + Integer.toHexString(left) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private String copyRaw(int id, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getResources().openRawResource(id); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    /** The share of black dots in the middle of the left half of a page, sampling every step-th dot. */
    private static double blackShare(File png, int step) {
        Bitmap page = BitmapFactory.decodeFile(png.getPath());
        int black = 0;
        int all = 0;
        // Example: a 400x200 page samples y 50 to 149 and x 50 to 149. With step 1 that is 10000
        // dots; with step 4 it is 25 * 25 = 625. Only exact Color.BLACK counts.
        for (int y = page.getHeight() / 4; y < page.getHeight() * 3 / 4; y += step) {
            for (int x = page.getWidth() / 8; x < page.getWidth() * 3 / 8; x += step) {
                black += page.getPixel(x, y) == Color.BLACK ? 1 : 0;
                all++;
            }
        }
        // If the sampled window is empty, 0 / 0 as a double gives NaN.
        return (double) black / all;
    }

    private static void assertLeftHalfBlack(File png) {
        Bitmap page = BitmapFactory.decodeFile(png.getPath());
        int y = page.getHeight() / 2;
        // Checks single pixels on the middle row at a quarter and three quarters of the width,
        // against exact black and white.
        assertEquals(Color.BLACK, page.getPixel(page.getWidth() / 4, y));
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() * 3 / 4, y));
    }
}
