/*
 * Checks that PrintJob, sent through a NetworkConnector, reaches the MfcStandIn in several PDL
 * families, and that it handles cancellation and a silent address. connector(pdl) sets the MFC's
 * pdl before creating the connector, so the device the connector reads reports that PDL. job()
 * writes red PNG pages and fills PrintParameters. The MFC's printReceiver then returns each
 * received job with decoded pages and the settings found in the stream.
 */
package com.obvovan.sdk.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.standin.MfcPrintReceiver;
import com.obvovan.standin.MfcStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MfcPrintJobTest {
    private MfcStandIn mfc;

    @Before
    public void setUp() throws Exception {
        mfc = new MfcStandIn("127.0.0.1");
        mfc.start();
    }

    @After
    public void tearDown() throws Exception {
        mfc.stop();
    }

    /**
     * mfc.pdl is set first so that the device the connector reads when it is created reports this
     * PDL.
     */
    private NetworkConnector connector(String pdl) {
        mfc.pdl = pdl;
        return (NetworkConnector) new BrotherMFCNetworkConnectorDescriptor("127.0.0.1")
                .createConnector(CountrySpec.fromISO_3166_1_Alpha2(""));
    }

    /** Red portrait PNG pages, with the parameters PrintSetting.createPrintJob sets for an MFC. */
    private PrintJob job(int pages, Duplex duplex, int copies, Callback callback) throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            Bitmap page = Bitmap.createBitmap(200, 280, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.RED);
            // The file names repeat ("page0.png" and so on), so each call overwrites the files
            // from the previous call.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(file);
        }
        PrintParameters p = new PrintParameters();
        p.resolution = new Resolution(150, 150);
        p.quality = PrintQuality.Document;
        p.mediaType = PrintMediaType.Plain;
        p.color = ColorProcessing.FullColor;
        p.duplex = duplex;
        p.paperFeedingTray = PaperFeedingTray.Tray1;
        p.paperEjectionTray = PaperEjectionTray.Auto_Output;
        p.useStdTrayWhenFull = false;
        p.outputResolution = new Resolution(0, 0);
        p.paperSize = MediaSize.A4;
        p.margin = PrintMargin.Normal;
        p.copyCount = copies;
        p.collate = PrintCollate.ON;
        p.scale = PrintScale.FitToPrintableArea;
        return new PrintJob(p, RuntimeEnvironment.getApplication(), files, callback);
    }

    /**
     * Samples the centre pixel and passes when each channel is within 47 of the expected colour.
     * For example, with Color.RED the red channel must be at least 208 and green and blue at most
     * 47.
     */
    private static void assertCentre(String what, int expected, Bitmap image) {
        int c = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        assertTrue(what + " " + Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(expected)) < 48
                && Math.abs(Color.green(c) - Color.green(expected)) < 48 && Math.abs(Color.blue(c) - Color.blue(expected)) < 48);
    }

    @Test
    public void printsEveryPageWithWhiteBackPageAndCopiesInEachPdlFamily() throws Exception {
        for (String pdl : new String[] {"Jpeg_BHS13", "BrotherCommonPDL_AutoPageFlip", "PCL_BrotherMonochrome", "PostScript"}) {
            // Three pages, long-edge duplex and two copies.
            assertEquals(pdl, Job.JobState.SuccessJob, connector(pdl).submit(job(3, Duplex.FlipOnLongEdge, 2, null)));
            MfcPrintReceiver.Job got = mfc.printReceiver.nextJob(30000);
            assertNull(pdl, got.error);
            assertTrue(pdl, got.ended);
            // three pages and the white back page, twice
            assertEquals(pdl, 8, got.pages.size());
            for (int i = 0; i < 8; i++) {
                MfcPrintReceiver.Page page = got.pages.get(i);
                // Each copy is four pages, and page 3 of each (i = 3 and 7) must be white. In
                // PCL_BrotherMonochrome the red pages are expected to come out black; in the
                // others they stay red.
                assertCentre(pdl + " page " + i, i % 4 == 3 ? Color.WHITE : pdl.startsWith("PCL") ? Color.BLACK : Color.RED, page.image);
                if (pdl.startsWith("Jpeg") || pdl.startsWith("BrotherCommon")) {
                    // Sides alternate by i % 2 + 1: page 0 is side 1, page 1 is side 2, and so on.
                    assertEquals(pdl, i % 2 + 1, page.side);
                    // The expected size code differs between the two families: 42 for Jpeg_BHS13
                    // and 1 for the common PDL.
                    assertEquals(pdl, pdl.equals("Jpeg_BHS13") ? 42 : 1, page.sizeCode);
                }
            }
            // The Jpeg stream is checked only for its orientation. The other families must report
            // duplex, source tray and output bin.
            if (pdl.equals("Jpeg_BHS13")) {
                // A4 turned a quarter
                assertTrue(got.pages.get(0).image.getWidth() > got.pages.get(0).image.getHeight());
            } else {
                assertEquals(pdl, "LONGEDGE", got.duplex);
                assertEquals(pdl, "TRAY1", got.sourceTray);
                assertEquals(pdl, "AUTO", got.outputBin);
            }
            // Only the common PDL is checked for copy count. PCL and PostScript are checked for
            // the paper name instead.
            if (pdl.startsWith("BrotherCommon")) {
                assertEquals(2, got.copies);
            } else if (!pdl.startsWith("Jpeg")) {
                assertEquals(pdl, "A4", got.paper);
            }
        }
    }

    @Test
    public void cancelDuringAJobSendsTheCancelBlock() throws Exception {
        // A one-element array lets the anonymous callback reach the job that is being created with
        // it.
        final PrintJob[] job = new PrintJob[1];
        job[0] = job(3, Duplex.Simplex, 1, new Callback() {
            @Override
            public void onUpdateProcessProgress(int progress) {
            }

            @Override
            public void onNotifyProcessAlive() {
                // The first alive notification cancels the job. submit then returns ErrorJob, and
                // the receiver sees one page in a properly ended job.
                job[0].cancel();
            }
        });
        assertEquals(Job.JobState.ErrorJob, connector("BrotherCommonPDL_AutoPageFlip").submit(job[0]));
        MfcPrintReceiver.Job got = mfc.printReceiver.nextJob(30000);
        assertEquals(1, got.pages.size());
        assertTrue(got.ended);
    }

    @Test
    public void printerThatDoesNotAnswerFailsTheConnection() throws Exception {
        NetworkConnector silent = new NetworkConnector("127.0.0.9", connector("PostScript").getDevice());
        assertEquals(Job.JobState.ErrorJobConnectionFailure, silent.submit(job(1, Duplex.Simplex, 1, null)));
    }
}
