package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Rules of Printer that run without the native library: the copy of PrinterInfo into the raster
 * parameter (reached here directly, since setPrinterInfo then calls the native init) and the
 * file-type choice of printFile.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * The printer under test; each test sets fields on mInfo before building the raster parameter.
     */
    private Printer mPrinter;
    private PrinterInfo mInfo;

    @Before
    public void setUp() {
        mPrinter = new Printer();
        mInfo = mPrinter.getPrinterInfo();
        // Gives the printer a work path under the test app's cache directory.
        mInfo.workPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ptouch").getPath();
    }

    /**
     * Calls the private createRasterPrint, then reads the mJniRasterParam field; the asserts after
     * each call see the mInfo values set before it.
     */
    private JNIRasterParam rasterParam() throws Exception {
        Method createRasterPrint = Printer.class.getDeclaredMethod("createRasterPrint");
        createRasterPrint.setAccessible(true);
        createRasterPrint.invoke(mPrinter);
        Field param = Printer.class.getDeclaredField("mJniRasterParam");
        param.setAccessible(true);
        return (JNIRasterParam) param.get(mPrinter);
    }

    @Test
    public void rasterParamTakesPrinterInfoAndPaperByModelKind() throws Exception {
        mInfo.printerModel = PrinterInfo.Model.QL_820NWB;
        mInfo.port = PrinterInfo.Port.NET;
        mInfo.numberOfCopies = 3;
        mInfo.halftone = PrinterInfo.Halftone.THRESHOLD;
        mInfo.labelNameIndex = 2;
        mInfo.skipStatusCheck = true;
        mInfo.timeout.closeWaitDisusingStatusCheckSec = 7;
        JNIRasterParam param = rasterParam();
        assertEquals(PrinterInfo.Port.NET.getId(), param.portId);
        assertEquals(PrinterInfo.Model.QL_820NWB.getId(), param.modelId);
        assertEquals(3, param.numberOfCopies);
        assertEquals(PrinterInfo.Halftone.THRESHOLD.getId(), param.halftone);
        assertEquals(true, param.skipStatusCheck);
        assertEquals(7, param.closeWaitDisusingStatusCheckSec);
        // label printers: the paper is the label at labelNameIndex
        assertEquals(PrinterInfo.Model.QL_820NWB.getLabelID(2), param.paperId);

        // custom paper printers: always CUSTOM paper, with the RJ density
        mInfo.printerModel = PrinterInfo.Model.RJ_4040;
        mInfo.paperSize = PrinterInfo.PaperSize.A4;
        mInfo.rjDensity = 3;
        param = rasterParam();
        // For RJ models createRasterPrint changes mInfo.paperSize itself: A4 set above must come
        // back as CUSTOM, not only in the parameter.
        assertEquals(PrinterInfo.PaperSize.CUSTOM, mInfo.paperSize);
        assertEquals(PrinterInfo.PaperSize.CUSTOM.getPaperId(), param.paperId);
        assertEquals(3, param.density);

        // others: the chosen paper size, with the PJ density
        mInfo.printerModel = PrinterInfo.Model.PJ_763;
        mInfo.paperSize = PrinterInfo.PaperSize.LETTER;
        mInfo.pjDensity = 8;
        param = rasterParam();
        assertEquals(PrinterInfo.PaperSize.LETTER.getPaperId(), param.paperId);
        assertEquals(8, param.density);
    }

    @Test
    public void thresholdIsClampedTo0To256() throws Exception {
        // Out-of-range values are clamped: 300 gives 256, -5 gives 0, and 100 lies within range
        // and passes unchanged.
        mInfo.thresholdingValue = 300;
        assertEquals(256, rasterParam().halfThreshold);
        mInfo.thresholdingValue = -5;
        assertEquals(0, rasterParam().halfThreshold);
        mInfo.thresholdingValue = 100;
        assertEquals(100, rasterParam().halfThreshold);
    }

    @Test
    public void printFileTakesImagesByExtensionAndRejectsOthers() {
        // FILE port: no link opens, so an image goes on to the paper check and stops there.
        mInfo.printerModel = PrinterInfo.Model.QL_820NWB;
        mInfo.port = PrinterInfo.Port.FILE;
        // The extension check ignores case: ".PNG" counts as an image. The label error proves the
        // image path ran, while ".txt" is refused first.
        assertEquals(PrinterInfo.ErrorCode.ERROR_WRONG_LABEL, mPrinter.printFile("/tmp/label.PNG").errorCode);
        assertEquals(PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED, mPrinter.printFile("/tmp/label.txt").errorCode);
    }

    @Test
    public void watchdogStoppedBeforeItRunsForcesNoCancel() throws Exception {
        // The cancel flag and the result are static on Printer, so they are reset before the
        // watchdog runs.
        Printer.setCancel(false);
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        Printer.TimerThread watchdog = mPrinter.new TimerThread(2000);
        watchdog.stopFlag();    // a short operation finished before the thread began to run
        watchdog.start();
        // The bounded join cannot hang the test. The result must still read ERROR_NONE even though
        // the flag was stopped before start.
        watchdog.join(5000);
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, Printer.getResult().errorCode);
    }
}
