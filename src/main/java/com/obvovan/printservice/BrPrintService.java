package com.obvovan.printservice;

import android.print.PrinterId;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import java.util.List;

/**
 * The print service the Android print framework binds. Discovery, validation and state tracking
 * go to both handlers, each acting on its own printers: BrPrintES (Bluetooth and USB) and
 * BrPrintMFC (network and Wi-Fi Direct). A job and its cancel go to the handler of the job's
 * interface type.
 */
public class BrPrintService extends PrintService {

    private BrPrintES printES;
    private BrPrintMFC printMFC;

    @Override
    public void onCreate() {
        super.onCreate();
        createHandlers();
    }

    private void createHandlers() {
        printES = new BrPrintES(this);
        printMFC = new BrPrintMFC(this);
    }

    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        // A handler discovers for one session only, so each print dialog gets fresh ones, unless
        // a job still runs on the current ones (new handlers empty the cache folders).
        if (getActivePrintJobs().isEmpty()) {
            createHandlers();
        }
        final BrPrintES es = printES;
        final BrPrintMFC mfc = printMFC;
        return new PrinterDiscoverySession() {
            @Override
            public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
                es.onStartPrinterDiscovery(priorityList, this);
                mfc.startPrinterDiscovery(priorityList, this);
            }

            @Override
            public void onStopPrinterDiscovery() {
                es.onStopPrinterDiscovery();
                mfc.stopPrinterDiscovery();
            }

            @Override
            public void onValidatePrinters(List<PrinterId> printerIds) {
                es.onValidatePrinters(printerIds, this);
                mfc.validatePrinters(printerIds, this);
            }

            @Override
            public void onStartPrinterStateTracking(PrinterId printerId) {
                es.onStartPrinterStateTracking(printerId, this);
                mfc.startPrinterStateTracking(printerId, this);
            }

            @Override
            public void onStopPrinterStateTracking(PrinterId printerId) {
                es.onStopPrinterStateTracking(printerId);
                mfc.stopPrinterStateTracking(printerId);
            }

            @Override
            public void onDestroy() {
            }
        };
    }

    private static boolean isBluetoothOrUsb(PrintJob printJob) {
        String interfaceType = Utility.getInterfaceType(printJob.getInfo().getPrinterId());
        return "Bluetooth".equals(interfaceType) || "USB".equals(interfaceType);
    }

    @Override
    protected void onPrintJobQueued(PrintJob printJob) {
        if (isBluetoothOrUsb(printJob)) {
            printES.onPrintJobQueued(printJob);
        } else {
            printMFC.handlePrintJobQueued(printJob);
        }
    }

    @Override
    protected void onRequestCancelPrintJob(PrintJob printJob) {
        if (isBluetoothOrUsb(printJob)) {
            printES.onRequestCancelPrintJob(printJob);
        } else {
            printMFC.cancelPrintJob(printJob);
        }
    }

    @Override
    public void onDestroy() {
        printES.onDestroy();
        printMFC.destroy();
        super.onDestroy();
    }
}
