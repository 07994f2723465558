/*
 * Runs a print job on a PJ printer through the SDK's Printer class. bind reads the model and port
 * from the connector and builds a configured Printer. commit must run after bind, since it reads
 * mPrinter and mMyPrinter. commit checks the Bluetooth adapter, validates the parameters against
 * the printer's capabilities, and renders each input file to a PNG in a temporary cache folder. It
 * then copies the job settings into PrinterInfo through the overloaded convert methods, sends the
 * files one by one, and maps any printer error code to a PrintState.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintPjPaperKind;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;
import com.obvovan.sdk.usb.PJSeriesUsbConnector;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PJSeriesPrintJob extends PrintJob {
    private static final String FILE_PRE = "temp";
    private static final int PNG_QUALITY = 100;
    private static final String FILE_TYPE = ".png";

    /**
     * Job settings; commit passes them to verify, createPrintableData and the convert methods.
     */
    private PJPrintParameters mParameters;
    /**
     * Source files, one page each; commit renders and sends them in list order.
     */
    private List<File> mData;
    private Context mContext;
    /**
     * Built from the job callback; commit signals it after each rendered file and before and after
     * each printed file.
     */
    private Job.ProgressInterpolator mProgressInterpolator;

    /**
     * Printer description from the connector, set in bind and null until then; supplies the model
     * and the capabilities that commit validates against.
     */
    private PJPrinter mPrinter = null;

    /**
     * SDK printer object created in bind and reconfigured in commit; null until bind succeeds, so
     * commit needs a successful bind first.
     */
    private Printer mMyPrinter = null;

    public PJSeriesPrintJob(PJPrintParameters prefs, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        super(prefs, context, data, callback);
        mContext = context;
        mParameters = prefs;
        mData = data;
        mProgressInterpolator = new Job.ProgressInterpolator(callback);
    }

    @Override
    public void cancel() {
    }

    /**
     * Returns SuccessJob only when every page comes back with ERROR_NONE. Validation failures
     * return early with their own PrintState and JobState. A page error reports its mapped state
     * and throws JobExecuteException to stop the remaining pages. The cache folder is cleared on
     * exit whenever it was created.
     */
    @Override
    public Job.JobState commit() {
        List<String> paths;
        File cacheFolder = null;
        try {
            PrinterInfo pInfo = mMyPrinter.getPrinterInfo();
            // For a Bluetooth port, a missing or disabled adapter ends the job as a connection
            // failure before any file is rendered.
            if (pInfo.port == PrinterInfo.Port.BLUETOOTH) {
                final BluetoothAdapter adap = BluetoothAdapter.getDefaultAdapter();
                if (adap == null || (adap != null && adap.isEnabled() == false)) {
                    updateStatus(PrintState.ErrorPrintConnectionFailure);
                    return Job.JobState.ErrorJobConnectionFailure;
                }
            }

            // Both checks run before the cache folder is created, so an unsupported setting fails
            // without rendering anything or contacting the printer.
            if (verify(mPrinter.capabilities, mParameters) == false) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }

            // The requested printer case must also appear in the capabilities' printerCase list.
            if (mPrinter.capabilities.printerCase.contains(mParameters.printerCase) == false) {
                updateStatus(PrintState.ErrorPrintNoSupportedParameter);
                return Job.JobState.ErrorJobParameterInvalid;
            }

            // Assigned inside the try so the finally block can clear whatever was written here,
            // even when rendering or printing fails.
            cacheFolder = createCacheFolder(mContext.getCacheDir());

            paths = new ArrayList<>();
            // Each source file yields exactly one PNG path, in the same order, so page order
            // follows mData.
            for (int k = 0; k < mData.size(); k++) {
                final String path = createPrintableData(mParameters, mData.get(k), cacheFolder);
                paths.add(path);
                mProgressInterpolator.onNotifyProcessAlive();
            }

            {
                //set printer configuration
                pInfo.halftone = convert(mParameters.halftone);
                pInfo.pjFeedMode = convert(mParameters.feedMode);
                pInfo.pjPaperKind = convert(mParameters.pjPaperKind);
                pInfo.printMode = convert(mParameters.scale);
                pInfo.valign = convert(mParameters.vAlignment);
                pInfo.align = convert(mParameters.hAlignment);
                pInfo.paperSize = convert(mParameters.paperSize);
                pInfo.rollPrinterCase = convert(mParameters.printerCase);
                pInfo.pjDensity = mParameters.density;
                pInfo.skipStatusCheck = true;
                // Uncollated copies are left to the printer through numberOfCopies, and collated
                // copies are built here by repeating the page list. Example: pages [a,b] with
                // copyCount 3 and collate OFF send a,b once with numberOfCopies 3. With any other
                // collate value, the list becomes [a,b,a,b,a,b] and numberOfCopies is 1.
                if (mParameters.copyCount > 1 && mParameters.collate == PrintCollate.OFF) {
                    pInfo.numberOfCopies = mParameters.copyCount;
                } else {
                    pInfo.numberOfCopies = 1;
                    if (mParameters.copyCount > 1) {
                        // collated copies: repeat the whole page list once per extra copy
                        int size = paths.size();
                        // size is taken before the loop, so only the original pages are repeated
                        // while the list grows. k starts at 1 because the first copy is already in
                        // the list.
                        for (int k = 1; k < mParameters.copyCount; k++) {
                            for (int m = 0; m < size; m++) {
                                paths.add(paths.get(m));
                            }
                        }
                    }
                }
                // setPrinterInfo applies the whole configuration, including this work path, before
                // the first printFile call.
                pInfo.workPath = ESPrintUtil.getWorkPath(mContext);
                mMyPrinter.setPrinterInfo(pInfo);
            }
            int size = paths.size();
            final int progressSize = 100 / size;
            for (int m = 0; m < size; m++) {
                mProgressInterpolator.onNotifyProcessAlive();
                final String path = paths.get(m);
                // One PNG per call. Any code other than ERROR_NONE stops the job at this page, and
                // pages already sent stay printed.
                PrinterStatus printerStatus = mMyPrinter.printFile(path);

                if (printerStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    PrintState state;
                    // Printer-not-found, communication and socket-connect errors all map to one
                    // connection failure; codes without a case map to ErrorESNoDefine.
                    switch (printerStatus.errorCode) {
                        case ERROR_OUT_OF_MEMORY:
                            state = PrintState.ErrorESOutOfMemory;
                            break;
                        case ERROR_BROTHER_PRINTER_NOT_FOUND:
                        case ERROR_COMMUNICATION_ERROR:
                        case ERROR_CONNECT_SOCKET_FAILED:
                            state = PrintState.ErrorESConnectionFailure;
                            break;
                        case ERROR_NO_SD_CARD:
                            state = PrintState.ErrorESNoSdCard;
                            break;
                        case ERROR_OVERHEAT:
                            state = PrintState.ErrorESOverHeat;
                            break;
                        case ERROR_PAPER_EMPTY:
                            state = PrintState.ErrorESPaperEmpty;
                            break;
                        default:
                            state = PrintState.ErrorESNoDefine;
                            break;
                    }
                    updateStatus(state);
                    throw new Job.JobExecuteException();
                }
                mProgressInterpolator.onNotifyProcessAlive();
            }
            updateStatus(PrintState.Success);
            return Job.JobState.SuccessJob;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            updateFailureStatus(e);
            return Job.JobState.ErrorJob;
        } finally {
            if (cacheFolder != null) {
                clearFolder(cacheFolder);
            }
        }
    }

    /**
     * Accepts the connector only if it exposes IPJPrinter. It then builds a new Printer set to
     * that model and to a port chosen by connector class, and returns true. A null connector or
     * one without IPJPrinter returns false and changes no field. A connector of none of the three
     * classes still returns true, with no port set here.
     */
    @Override
    public boolean bind(IConnector connector) {
        if (connector != null) {
            IUnknown unk = connector.queryInterface("IPJPrinter");
            if (unk != null) {
                final IPJPrinter iPrinter = (IPJPrinter) unk;
                mPrinter = iPrinter.getPJPrinter();
                // The identifier is cast to String: it is stored as the hardware address for
                // Bluetooth and as the IP address for the network connector.
                final String connId = (String) connector.getConnectorIdentifier();
                mMyPrinter = new Printer();
                PrinterInfo pInfo = mMyPrinter.getPrinterInfo();
                pInfo.printerModel = mPrinter.model.value;
                if (connector instanceof PJSeriesConnector) {
                    // A missing or disabled adapter only reports a connection failure here and
                    // bind still returns true; commit checks the adapter again and fails the job.
                    final BluetoothAdapter adap = BluetoothAdapter.getDefaultAdapter();
                    if (adap != null && adap.isEnabled() == true) {
                        mMyPrinter.setBluetooth(adap);
                    } else {
                        updateStatus(PrintState.ErrorPrintConnectionFailure);
                    }
                    pInfo.macAddress = connId;
                    pInfo.port = PrinterInfo.Port.BLUETOOTH;
                    pInfo.ipAddress = "";
                } else if (connector instanceof PJSeriesNetConnector) {
                    PJSeriesNetConnector conn = (PJSeriesNetConnector) connector;
                    // Every "0x" is removed from the network connector's hardware address before
                    // it is stored.
                    pInfo.macAddress = conn.getMacAddress().replaceAll("0x", "");
                    pInfo.ipAddress = connId;
                    pInfo.port = PrinterInfo.Port.NET;
                } else if (connector instanceof PJSeriesUsbConnector) {
                    // For USB the Printer is given the application's UsbManager, and both address
                    // fields are left empty.
                    UsbManager usbManager = (UsbManager) mContext.getApplicationContext().getSystemService(Context.USB_SERVICE);
                    mMyPrinter.getUsbDevice(usbManager);
                    pInfo.macAddress = "";
                    pInfo.ipAddress = "";
                    pInfo.port = PrinterInfo.Port.USB;
                }
                mMyPrinter.setPrinterInfo(pInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes one source file and fits it into the paper's printable area at the job resolution.
     * It writes the result as a PNG in cacheFolder and returns that file's absolute path. Example:
     * a printable area of width 8 and height 10.5 at resolution 300 by 300 gives a 2400 by 3150
     * pixel target. A failed decode throws IOException.
     */
    private String createPrintableData(PrintParameters prefs, File item, File cacheFolder) throws IOException, OutOfMemoryException {
        Bitmap recycleBitmap = null;
        try {
            String data;
            File tmp = File.createTempFile(FILE_PRE, FILE_TYPE, cacheFolder);
            // The larger axis is used for both dimensions, so a 300 by 600 resolution scales the
            // area by 600.
            final int resolution = Math.max(prefs.resolution.width, prefs.resolution.height);
            final MediaSize paperSize = prefs.paperSize;
            final PrintMargin.PrintableArea printableArea = prefs.margin.getPrintableArea(paperSize, PrinterModelType.PRINT_MOBILE_PJ);
            final double printableWidth = printableArea.width * resolution;
            final double printableHeight = printableArea.height * resolution;

            final PrintImageUtil.DecodedBitmap decodedBitmap = PrintImageUtil.decodeFileToDecodedBitmap(item.getPath(), prefs);
            if (decodedBitmap != null && decodedBitmap.bitmap != null) {
                final Bitmap decodedBmp = decodedBitmap.bitmap;
                // released in finally if building the printable bitmap fails
                recycleBitmap = decodedBmp;
                // When the decoder says rescaling is needed, prefs itself is updated with the
                // decoded information before the printable bitmap is built from it.
                if (decodedBitmap.needRescalingToAdjust()) {
                    decodedBitmap.updatePrintParametersWithDecodedInformation(prefs);
                }

                // From here on recycleBitmap holds the printable bitmap, so the decoded one is
                // recycled now and the printable one in finally, after it has been written.
                recycleBitmap = PrintImageUtil.createPrintableBitmap(decodedBmp, (int) printableWidth, (int) printableHeight, new PrintImageUtil.PrintImageParameters(prefs));
                if (!decodedBmp.isRecycled()) {
                    decodedBmp.recycle();
                }
                FileOutputStream fos = new FileOutputStream(tmp);
                try {
                    recycleBitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                data = tmp.getAbsolutePath();
            } else {
                throw new IOException();
            }
            return data;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        } finally {
            if (recycleBitmap != null) {
                recycleBitmap.recycle();
            }
        }
    }

    /**
     * Each convert overload starts from a default and switches on the job enum, so any value
     * without a case keeps the default; a null argument throws NullPointerException at the switch.
     * Here any halftone other than ErrorDiffusion and Threshold becomes PATTERNDITHER.
     */
    @SuppressFBWarnings("UPM_UNCALLED_PRIVATE_METHOD")
    private PrinterInfo.Halftone convert(PrintHalftone halftone) {
        PrinterInfo.Halftone out = PrinterInfo.Halftone.PATTERNDITHER;
        switch (halftone) {
            case ErrorDiffusion:
                out = PrinterInfo.Halftone.ERRORDIFFUSION;
                break;
            case Threshold:
                out = PrinterInfo.Halftone.THRESHOLD;
                break;
        }
        return out;
    }

    /**
     * Any feed mode other than EndOfPage, FixedPage and Free maps to end-of-page with retract.
     */
    private PrinterInfo.PjFeedMode convert(PrintFeedMode feedMode) {
        PrinterInfo.PjFeedMode out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT;
        switch (feedMode) {
            case EndOfPage:
                out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE;
                break;
            case FixedPage:
                out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
                break;
            case Free:
                out = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE;
                break;
        }
        return out;
    }

    /**
     * Only Roll maps to roll paper; every other kind, CutSheet included, maps to cut paper.
     */
    private PrinterInfo.PjPaperKind convert(PrintPjPaperKind kind) {
        PrinterInfo.PjPaperKind out = PrinterInfo.PjPaperKind.PJ_CUT_PAPER;
        switch (kind) {
            case CutSheet:
                out = PrinterInfo.PjPaperKind.PJ_CUT_PAPER;
                break;
            case Roll:
                out = PrinterInfo.PjPaperKind.PJ_ROLL;
                break;
        }
        return out;
    }

    /**
     * Only NoScaling prints at original size; every other scale fits to the page.
     */
    private PrinterInfo.PrintMode convert(PrintScale scale) {
        PrinterInfo.PrintMode out = PrinterInfo.PrintMode.FIT_TO_PAGE;
        if (scale == PrintScale.NoScaling) {
            out = PrinterInfo.PrintMode.ORIGINAL;
        }
        return out;
    }

    /**
     * Any value other than TOP and BOTTOM, CENTER included, maps to MIDDLE.
     */
    private PrinterInfo.VAlign convert(VerticalAlignment vAlignment) {
        PrinterInfo.VAlign out = PrinterInfo.VAlign.MIDDLE;
        switch (vAlignment) {
            case TOP:
                out = PrinterInfo.VAlign.TOP;
                break;
            case BOTTOM:
                out = PrinterInfo.VAlign.BOTTOM;
                break;
        }
        return out;
    }

    /**
     * Only LEFT and RIGHT map directly; every other value centers.
     */
    private PrinterInfo.Align convert(HorizontalAlignment hAlignment) {
        PrinterInfo.Align out = PrinterInfo.Align.CENTER;
        switch (hAlignment) {
            case LEFT:
                out = PrinterInfo.Align.LEFT;
                break;
            case RIGHT:
                out = PrinterInfo.Align.RIGHT;
                break;
        }
        return out;
    }

    /**
     * Any size other than Letter and A4 is sent as LEGAL.
     */
    private PrinterInfo.PaperSize convert(MediaSize papersize) {
        PrinterInfo.PaperSize out = PrinterInfo.PaperSize.LEGAL;
        switch (papersize) {
            case Letter:
                out = PrinterInfo.PaperSize.LETTER;
                break;
            case A4:
                out = PrinterInfo.PaperSize.A4;
                break;
        }
        return out;
    }

    /**
     * RollCaseOn and RollCaseOnWithAnticurl map to their roll-case modes; any other case turns the
     * roll case off.
     */
    private PrinterInfo.PjRollCase convert(PrinterCase rollcase) {
        PrinterInfo.PjRollCase out = PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF;
        switch (rollcase) {
            case RollCaseOn:
                out = PrinterInfo.PjRollCase.PJ_ROLLCASE_ON;
                break;
            case RollCaseOnWithAnticurl:
                out = PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL;
                break;
        }
        return out;
    }
}
