package com.obvovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintService;

import com.obvovan.printservice.BrPrintService;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Does the print spooler's part, which Robolectric does not have: binds BrPrintService through its
 * binder as the system does, with a client of its own that records the printers the service
 * reports, keeps the jobs' state and hands over each job's PDF file.
 */
public class Spooler {

    public final BrPrintService service;
    public final IPrintService binder;
    /** The printers the service reported, by id, as last reported. */
    public final Map<PrinterId, PrinterInfo> printers = new ConcurrentHashMap<>();
    private final Map<PrintJobId, PrintJobInfo> jobs = new ConcurrentHashMap<>();
    private final Map<PrintJobId, File> documents = new ConcurrentHashMap<>();

    public Spooler() throws Exception {
        service = Robolectric.buildService(BrPrintService.class).create().get();
        binder = IPrintService.Stub.asInterface(service.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
        binder.setClient(new Client());
        idle();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a discovery session (the print dialog) and starts discovery. */
    public void startDiscovery() throws Exception {
        printers.clear();
        binder.createPrinterDiscoverySession();
        binder.startPrinterDiscovery(new ArrayList<PrinterId>());
        idle();
    }

    /** Waits for a printer whose name contains the text; null if none came. */
    public PrinterInfo findPrinter(String nameContains, String interfaceType, int seconds) throws InterruptedException {
        PrinterInfo[] found = new PrinterInfo[1];
        waitFor(() -> {
            for (PrinterInfo printer : printers.values()) {
                if (printer.getName().contains(nameContains)
                        && printer.getId().getLocalId().contains("InterfaceType=" + interfaceType + "&")) {
                    found[0] = printer;
                    return true;
                }
            }
            return false;
        }, seconds);
        return found[0];
    }

    /** Selects the printer as the print dialog does and waits for its capabilities. */
    public PrinterInfo track(PrinterId printerId, int seconds) throws Exception {
        binder.startPrinterStateTracking(printerId);
        waitFor(() -> printers.get(printerId) != null && printers.get(printerId).getCapabilities() != null, seconds);
        return printers.get(printerId);
    }

    /** Builds the job the print dialog would queue for the printer, with its default attributes. */
    public PrintJobInfo newJob(PrinterInfo printer, File pdf, int copies) {
        PrintAttributes defaults = printer.getCapabilities().getDefaults();
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(defaults.getMediaSize())
                .setResolution(defaults.getResolution())
                .setColorMode(defaults.getColorMode())
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setDuplexMode(PrintAttributes.DUPLEX_MODE_NONE)
                .build();
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(pdf.getName());
        info.setPrinterId(printer.getId());
        info.setPrinterName(printer.getName());
        info.setState(PrintJobInfo.STATE_QUEUED);
        info.setCopies(copies);
        info.setAttributes(attributes);
        info.setDocumentInfo(new PrintDocumentInfo.Builder(pdf.getName()).build());
        documents.put(info.getId(), pdf);
        return info;
    }

    /** Queues the job and waits until it completed, failed or was cancelled. */
    public PrintJobInfo print(PrintJobInfo info, int seconds) throws Exception {
        jobs.put(info.getId(), info);
        binder.onPrintJobQueued(info);
        waitFor(() -> isEnded(jobs.get(info.getId())), seconds);
        return jobs.get(info.getId());
    }

    public PrintJobInfo job(PrintJobId id) {
        return jobs.get(id);
    }

    public void cancel(PrintJobInfo info) throws Exception {
        binder.requestCancelPrintJob(jobs.get(info.getId()));
        idle();
    }

    private static boolean isEnded(PrintJobInfo info) {
        int state = info.getState();
        return state == PrintJobInfo.STATE_COMPLETED || state == PrintJobInfo.STATE_FAILED
                || state == PrintJobInfo.STATE_CANCELED;
    }

    public static String stateName(PrintJobInfo info) {
        switch (info.getState()) {
            case PrintJobInfo.STATE_COMPLETED:
                return "completed";
            case PrintJobInfo.STATE_FAILED:
                return "failed: " + info.getStatus(null);
            case PrintJobInfo.STATE_CANCELED:
                return "cancelled";
            default:
                return "state " + info.getState();
        }
    }

    private class Client extends IPrintServiceClient.Stub {
        @Override
        public List<PrintJobInfo> getPrintJobInfos() {
            List<PrintJobInfo> active = new ArrayList<>();
            for (PrintJobInfo info : jobs.values()) {
                if (!isEnded(info)) {
                    active.add(info);
                }
            }
            return active;
        }

        @Override
        public PrintJobInfo getPrintJobInfo(PrintJobId id) {
            return jobs.get(id);
        }

        @Override
        public boolean setPrintJobState(PrintJobId id, int state, String error) {
            PrintJobInfo info = jobs.get(id);
            info.setState(state);
            info.setStatus(error);
            return true;
        }

        @Override
        public boolean setPrintJobTag(PrintJobId id, String tag) {
            jobs.get(id).setTag(tag);
            return true;
        }

        @Override
        public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) throws RemoteException {
            // Robolectric's pipe is a file whose reader sees its end at once, so the whole
            // document is written before the call returns.
            try (FileInputStream in = new FileInputStream(documents.get(id));
                 FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
                in.transferTo(out);
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void setProgress(PrintJobId id, float progress) {
            jobs.get(id).setProgress(progress);
        }

        @Override
        public void setStatus(PrintJobId id, CharSequence status) {
            jobs.get(id).setStatus(status);
        }

        @Override
        public void setStatusRes(PrintJobId id, int res, CharSequence packageName) {
        }

        @Override
        public void onPrintersAdded(ParceledListSlice printers) {
            for (Object printer : printers.getList()) {
                Spooler.this.printers.put(((PrinterInfo) printer).getId(), (PrinterInfo) printer);
            }
        }

        @Override
        public void onPrintersRemoved(ParceledListSlice printerIds) {
            for (Object printerId : printerIds.getList()) {
                Spooler.this.printers.remove(printerId);
            }
        }

        @Override
        public void onCustomPrinterIconLoaded(PrinterId printerId, android.graphics.drawable.Icon icon) {
        }
    }
}
