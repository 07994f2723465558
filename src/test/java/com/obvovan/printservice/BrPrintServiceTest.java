package com.obvovan.printservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.print.PrintJobInfo;
import android.print.PrinterInfo;

import com.obvovan.example.Spooler;
import com.obvovan.standin.LabelPrinterStandIn;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The print service driven as the print spooler drives it, on the stand-in printers. */
@RunWith(RobolectricTestRunner.class)
public class BrPrintServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A PDF of the given number of pages, each a black bar across a white page. */
    private File pdf(int pages) throws Exception {
        File file = tmp.newFile("doc.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(20, 100, 200, 40);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    @Test
    public void printsOnBluetoothQl() throws Exception {
        LabelPrinterStandIn ql = new LabelPrinterStandIn("QL-820NWB", tmp.newFolder());
        ql.attachBluetooth("00:80:77:31:01:07");
        Spooler spooler = new Spooler();
        spooler.startDiscovery();
        PrinterInfo printer = spooler.findPrinter("QL-820NWB", "Bluetooth", 20);
        assertNotNull(printer);
        printer = spooler.track(printer.getId(), 20);
        assertNotNull(printer.getCapabilities());
        PrintJobInfo job = spooler.print(spooler.newJob(printer, pdf(2), 1), 60);
        assertEquals(Spooler.stateName(job), PrintJobInfo.STATE_COMPLETED, job.getState());
        assertEquals(2, ql.pages.size());
    }
}
