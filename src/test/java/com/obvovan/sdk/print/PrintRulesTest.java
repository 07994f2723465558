/*
 * Expects PrintMargin to turn a paper size and printer kind into a printable area in inches, and
 * PrintJob.verify to accept a series' parameters only when the paired capabilities offer them; the
 * two tests share no state.
 */
package com.obvovan.sdk.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.PJPrintCapabilities;
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.obvovan.sdk.esprint.QLPrintCapabilities;
import com.obvovan.sdk.esprint.QLPrintParameters;
import com.obvovan.sdk.esprint.RJPrintCapabilities;
import com.obvovan.sdk.esprint.RJPrintParameters;

import org.junit.Test;

import java.util.Collections;

public class PrintRulesTest {

    @Test
    public void printableAreaIsThePaperInInchesLessOfficeMargins() {
        PrintMargin.PrintableArea a4Laser = PrintMargin.Normal.getPrintableArea(MediaSize.A4, PrinterModelType.PRINT_LASER);
        // A4 is 8.27 by 11.69 inches, and the normal margin on a laser printer is expected to take
        // a third of an inch off each dimension, e.g. 8.27 - 0.3333 = 7.9367 wide.
        assertEquals(8.27 - 1 / 3.0, a4Laser.width, 1e-9);
        assertEquals(11.69 - 1 / 3.0, a4Laser.height, 1e-9);
        // A borderless inkjet page keeps the whole paper width; only the width is checked.
        PrintMargin.PrintableArea a4Borderless = PrintMargin.Borderless.getPrintableArea(MediaSize.A4, PrinterModelType.PRINT_INKJET);
        assertEquals(8.27, a4Borderless.width, 1e-9);
        // 62 mm is 2.44094 inches, yet the expected width is exactly 2.441 within 1e-9, so the
        // size is expected to hold inches rounded to three places; the 1 m roll gives 39.37, with
        // no margin taken off.
        PrintMargin.PrintableArea roll = PrintMargin.Normal.getPrintableArea(MediaSize.Receipt62MmBy1m, PrinterModelType.PRINT_MOBILE_QL);
        assertEquals(2.441, roll.width, 1e-9);
        assertEquals(39.37, roll.height, 1e-9);
    }

    @Test
    public void verifyAcceptsOnlyWhatThePrinterOffers() throws Exception {
        // Built on a ContextWrapper with no base context, an empty list and null; the asserts use
        // only verify, which is handed the capabilities and parameters each time.
        PrintJob job = new PrintJob(new PrintParameters(), new ContextWrapper(null), Collections.emptyList(), null);

        assertTrue(job.verify(new QLPrintCapabilities(), new QLPrintParameters()));
        assertTrue(job.verify(new PJPrintCapabilities(), new PJPrintParameters()));
        RJPrintParameters rj = new RJPrintParameters();
        assertFalse(job.verify(new RJPrintCapabilities(), rj));     // A4 at 300 dpi is no RJ paper
        // Changing both paper and resolution makes the same parameters pass, so the A4 and 300 dpi
        // defaults are what failed above.
        rj.paperSize = MediaSize.Receipt58MmBy1m;
        rj.resolution = new Resolution(203, 203);
        assertTrue(job.verify(new RJPrintCapabilities(), rj));
        // Everything else is as in the passing case, so the failure comes from 101 copies alone.
        rj.copyCount = 101;
        assertFalse(job.verify(new RJPrintCapabilities(), rj));
    }
}
