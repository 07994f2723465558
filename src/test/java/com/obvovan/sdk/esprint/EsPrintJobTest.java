/*
 * Prints page images with the PJ, RJ and QL jobs on printers that LabelPrinterStandIn attaches
 * over Bluetooth or USB. In each test a model is attached, its connector is found by discover, and
 * its parameters are filled by dialog plus the job's own fields. The job is submitted on the
 * connector, and its JobState and the pages the printer recorded are checked. setUp writes two
 * 850×1100 PNG pages that every job uses. Page counts add up over the submissions in one test,
 * since the same printer object collects them.
 */
package com.obvovan.sdk.esprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDiscovery;
import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDiscovery;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.usb.discovery.RJSeriesUsbConnectorDiscovery;
import com.obvovan.standin.LabelPrinterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The PJ, RJ and QL jobs print page images on the stand-in label printer through discovered connectors. */
@RunWith(RobolectricTestRunner.class)
public class EsPrintJobTest {
    /**
     * One MAC serves both Bluetooth tests; each test attaches only its own printer to it.
     */
    private static final String MAC = "00:80:77:31:02:01";

    private Context context;
    private File pageDir;
    private List<File> pages;

    /**
     * Jobs require a callback, and progress and keep-alive reports are ignored here.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onUpdateProcessProgress(int progress) {
        }

        @Override
        public void onNotifyProcessAlive() {
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth discovery needs the permission and an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // LabelPrinterStandIn writes each printed page here, and the tests decode them back
        // through pages.get(i).png.
        pageDir = new File("target/esprint-pages");
        pages = Arrays.asList(page("page1", 850, 1100), page("page2", 850, 1100));
    }

    /** A rasterized page as the print service hands it on: a PNG, black on its left half. */
    private File page(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // The left half is black: for an 850-wide page, x from 0 to 425. The PJ test relies on
        // this by checking a pixel at a quarter and at three quarters of the width.
        canvas.drawRect(0, 0, w / 2f, h, paint);
        File file = new File(context.getCacheDir(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The connector the first discovered descriptor of the given model creates, as the print service finds it. */
    private static IConnector discover(ConnectorManager discovery, String model) throws Exception {
        // An array holds the result so the lambda can assign it.
        IConnector[] found = new IConnector[1];
        CountDownLatch latch = new CountDownLatch(1);
        discovery.startDiscover(descriptor -> {
            // The getCount check keeps only the first matching descriptor and ignores later
            // reports.
            if (model.equals(descriptor.getModelName()) && latch.getCount() > 0) {
                found[0] = descriptor.createConnector(CountrySpec.fromISO_3166_1_Alpha2(""));
                latch.countDown();
            }
        });
        // The await's result is not checked, so if no match arrives within 10 seconds, found[0]
        // stays null.
        latch.await(10, TimeUnit.SECONDS);
        discovery.stopDiscover();
        return found[0];
    }

    /** The settings every job gets from the print dialog (PrintSetting.createPrintParameters). */
    private static <T extends PrintParameters> T dialog(T parameters, MediaSize paper, int copies) {
        parameters.paperSize = paper;
        parameters.margin = PrintMargin.Normal;
        parameters.copyCount = copies;
        parameters.collate = PrintCollate.ON;
        parameters.scale = PrintScale.FitToPrintableArea;
        parameters.quality = PrintQuality.Document;
        return parameters;
    }

    /**
     * Writes the connector out with Java serialization and reads a copy back. The PJ test prints
     * with the copy, showing that it keeps what it needs to reach the printer.
     */
    private static IConnector reloaded(IConnector connector) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(connector);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (IConnector) in.readObject();
        }
    }

    @Test
    public void qlJobPrintsOverBluetoothAndFailsOnAPrinterError() throws Exception {
        LabelPrinterStandIn ql = new LabelPrinterStandIn("QL-820NWB", pageDir);
        ql.attachBluetooth(MAC);
        IConnector connector = discover(new QLSeriesConnectorDiscovery(BluetoothAdapter.getDefaultAdapter()), "QL-820NWB");
        QLPrintParameters parameters = dialog(new QLPrintParameters(), MediaSize.Receipt62MmBy29mm, 2);
        parameters.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        parameters.halftone = PrintHalftone.Threshold;
        parameters.resolution = new Resolution(300, 300);

        assertEquals(Job.JobState.SuccessJob, connector.submit(new QLSeriesPrintJob(parameters, context, pages, callback)));
        // Two pages with copyCount 2 make 4 printed pages.
        assertEquals(4, ql.pages.size());

        // With NO_MEDIA reported, the job ends as ErrorJob and adds no page, so the count stays at
        // 4.
        ql.error = LabelPrinterStandIn.NO_MEDIA;
        assertEquals(Job.JobState.ErrorJob, connector.submit(new QLSeriesPrintJob(parameters, context, pages, callback)));
        assertEquals(4, ql.pages.size());
    }

    @Test
    public void rjJobPrintsOverUsbOnTheCustomPaperOfItsMediaSize() throws Exception {
        LabelPrinterStandIn rj = new LabelPrinterStandIn("RJ-4250WB", pageDir);
        // The USB discovery finds the RJ printer by this product id.
        rj.attachUsb(0x213C);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        IConnector connector = discover(new RJSeriesUsbConnectorDiscovery(usbManager), "RJ-4250WB");

        // the dialog's defaults before the paper and resolution are set do not fit an RJ printer
        assertEquals(Job.JobState.ErrorJobParameterInvalid,
                connector.submit(new RJSeriesPrintJob(new RJPrintParameters(), context, pages, callback)));

        // Paper of 102 by 76 mm at 203 dpi.
        RJPrintParameters parameters = dialog(new RJPrintParameters(), MediaSize.Receipt102MmBy76Mm, 1);
        parameters.resolution = new Resolution(203, 203);
        assertEquals(Job.JobState.SuccessJob, connector.submit(new RJSeriesPrintJob(parameters, context, pages, callback)));
        parameters.paperSize = MediaSize.Receipt102MmBy152Mm;
        // The same parameters with the longer paper print one page, giving 2 + 1 = 3 pages in all.
        assertEquals(Job.JobState.SuccessJob, connector.submit(new RJSeriesPrintJob(parameters, context, pages.subList(0, 1), callback)));

        assertEquals(3, rj.pages.size());
        int shortLabel = BitmapFactory.decodeFile(rj.pages.get(0).png.getPath()).getHeight();
        int longLabel = BitmapFactory.decodeFile(rj.pages.get(2).png.getPath()).getHeight();
        // A 76 mm label at 203 dpi is 76 / 25.4 × 203 ≈ 607 rows, and 152 mm gives ≈ 1215. The
        // tolerance is 203 / 4 ≈ 51 rows, a quarter inch.
        assertEquals(76 / 25.4 * 203, shortLabel, 203 / 4.0);
        assertEquals(152 / 25.4 * 203, longLabel, 203 / 4.0);
    }

    @Test
    public void pjJobPrintsOverBluetoothWithAConnectorReadBackFromItsFile() throws Exception {
        LabelPrinterStandIn pj = new LabelPrinterStandIn("PJ-763", pageDir);
        pj.attachBluetooth(MAC);
        // Discovery is followed by a serialization round trip, so the job runs on a read-back copy
        // of the connector.
        IConnector connector = reloaded(discover(new PJSeriesConnectorDiscovery(BluetoothAdapter.getDefaultAdapter()), "PJ-763"));
        PJPrintParameters parameters = dialog(new PJPrintParameters(), MediaSize.A4, 1);
        parameters.resolution = new Resolution(300, 300);

        assertEquals(Job.JobState.SuccessJob, connector.submit(new PJSeriesPrintJob(parameters, context, pages, callback)));
        assertEquals(2, pj.pages.size());
        Bitmap printed = BitmapFactory.decodeFile(pj.pages.get(0).png.getPath());
        // Black at a quarter width and white at three quarters show that the page kept its
        // left-black layout, neither mirrored nor inverted.
        assertEquals(Color.BLACK, printed.getPixel(printed.getWidth() / 4, printed.getHeight() / 2));
        assertEquals(Color.WHITE, printed.getPixel(printed.getWidth() * 3 / 4, printed.getHeight() / 2));
    }
}
